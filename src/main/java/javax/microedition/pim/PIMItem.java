package javax.microedition.pim;

/**
 * An item of a PIM list, implemented by j2ab.android.pim.AndroidPIMItem.
 */
public interface PIMItem {
}
