/*
 * An empty, final holder class that declares no members.
 */
package sky.qixia.app.mi;

public final class R$attr {
}
