/*
 * Three int colour identifiers from 2130968576 to 2130968578, with BLUE the lowest.
 */
package sky.qixia.app.mi;

public final class R$color {
    public static final int BLACK = 2130968578;
    public static final int BLUE = 2130968576;
    public static final int WHIHT = 2130968577;
}
