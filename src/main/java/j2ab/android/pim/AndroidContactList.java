/*
 * Describes the contact list: which PIM field ids map to which People columns (all typed String),
 * and how each cursor row becomes an AndroidContact.
 */
package j2ab.android.pim;

import android.database.Cursor;
import android.provider.Contacts.People;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.PIMItem;

public class AndroidContactList extends AndroidPIMList {

    /**
     * Keys are Integer field ids, and AndroidPIMItem looks them up with new Integer objects, which
     * match by equals.
     */
    static final Map columnNames = new HashMap();
	
	static final Map columnTypes = new HashMap();
    
    // PIM field ids mapped to the contact columns they are read from
    static{
		columnNames.put(new Integer(17), People._ID);
		columnTypes.put(People._ID, String.class);
		
		columnNames.put(new Integer(6), People.NAME);
		columnTypes.put(People.NAME, String.class);
		
		columnNames.put(new Integer(15), People.NUMBER);
		columnTypes.put(People.NUMBER, String.class);
	}
	
	public AndroidContactList() {
		// The projection starts with the primary email and phone ids, followed by the three mapped
		// columns in HashMap iteration order. Column positions are therefore not fixed, and the
		// items look every column up by name.
		super("Contacts", MIDlet.instance.getContext().getContentResolver(), People.CONTENT_URI, appendColumns(columnNames.values(), new String[]{People.PRIMARY_EMAIL_ID, People.PRIMARY_PHONE_ID}));
    }

	@Override
	protected final PIMItem createItem(Cursor cursor) {
		return new AndroidContactList$AndroidContact(this, cursor);
    }
}
