package javax.microedition.pim;

/**
 * A contact, implemented by j2ab.android.pim.AndroidContactList$AndroidContact.
 */
public interface Contact extends PIMItem {
}
