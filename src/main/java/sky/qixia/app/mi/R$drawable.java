/*
 * Five int image identifiers whose values rise by one in the same order as their names.
 */
package sky.qixia.app.mi;

public final class R$drawable {
    public static final int face = 2130837504;
    public static final int icon = 2130837505;
    public static final int item = 2130837506;
    public static final int logo = 2130837507;
    public static final int quest = 2130837508;
}
