/*
 * Builds one contact from the current row of the contact cursor. The superclass first preloads the
 * mapped columns, then the constructor runs two more queries keyed on the person id: one picks a
 * single email address and the other collects every phone number with attribute flags. getField
 * then answers field 15 from the phone list, field 4 from the email, and every other id from the
 * preloaded values. Both side cursors are closed once they have been read.
 */
package j2ab.android.pim;

import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

import javax.microedition.pim.Contact;

class AndroidContactList$AndroidContact extends PreloadingAndroidPIMItem implements Contact {

	final AndroidContactList contactList;
    private ArrayList phoneNumbers;
	private String email;

    public AndroidContactList$AndroidContact(AndroidContactList m, Cursor cursor) {
		super(cursor, AndroidContactList.columnNames, AndroidContactList.columnTypes);
		contactList = m;
		
		// This call runs during construction, before email and phoneNumbers are set. It works only
		// because id 17 falls through to the preloaded People._ID value.
		String personId = getField(17, 0);
		String primaryPhoneId = getString(Contacts.People.PRIMARY_PHONE_ID);
		String primaryEmailId = getString(Contacts.People.PRIMARY_EMAIL_ID);
		
		Cursor emailCursor = m.resolver.query(
				Contacts.ContactMethods.CONTENT_URI,
				new String[]{
						Contacts.ContactMethods._ID,
						Contacts.ContactMethods.TYPE,
						Contacts.ContactMethods.DATA
				},
				"person=? AND " + Contacts.ContactMethods.KIND + "=?",
				new String[]{personId, String.valueOf(Contacts.KIND_EMAIL)},
				null);
		int emailColumn = emailCursor.getColumnIndex(Contacts.ContactMethods.DATA);
		int typeColumn = emailCursor.getColumnIndex(Contacts.ContactMethods.TYPE);
		int idColumn = emailCursor.getColumnIndex(Contacts.ContactMethods._ID);
		email = null;
		// Order of preference: the first row is taken, a row whose type equals the dir/email
		// string replaces it, and a row whose id matches the primary email id wins and ends the
		// loop. With no rows, email stays null.
		while(emailCursor.moveToNext()){
			String emailAddress = emailCursor.getString(emailColumn);
			String type = emailCursor.getString(typeColumn);
			String id = emailCursor.getString(idColumn);
			if(email == null || "vnd.android.cursor.dir/email".equals(type))
				email = emailAddress;
			if(id != null && id.equals(primaryEmailId)){
				email = emailAddress;
				break;
			}
		}
		emailCursor.close();
		
		Cursor phoneCursor = m.resolver.query(
				Contacts.Phones.CONTENT_URI,
				new String[]{
						Contacts.Phones._ID,
						Contacts.Phones.NUMBER,
						Contacts.Phones.TYPE,
						Contacts.Phones.PERSON_ID
				},
				"person=?",
				new String[]{personId},
				null);
		int phoneColumn = phoneCursor.getColumnIndex(Contacts.Phones.NUMBER);
		typeColumn = phoneCursor.getColumnIndex(Contacts.Phones.TYPE);
		idColumn = phoneCursor.getColumnIndex(Contacts.Phones._ID);
		phoneNumbers = new ArrayList();
		while(phoneCursor.moveToNext()){
			String number = phoneCursor.getString(phoneColumn);
			int type = phoneCursor.getInt(typeColumn);
			String id = phoneCursor.getString(idColumn);
			// PIM attribute flags: mobile 16, work 0x200, home 8, preferred 0x80
			int attr = 0;
			if(type == Contacts.Phones.TYPE_MOBILE)
				attr = 16;
			if(type == Contacts.Phones.TYPE_WORK)
				attr |= 0x200;
			if(type == Contacts.Phones.TYPE_HOME)
				attr |= 8;
			if(id != null && id.equals(primaryPhoneId))
				attr |= 0x80;
			phoneNumbers.add(new AndroidContactList$PhoneNumber(number, attr));
		}
		phoneCursor.close();
	}

	/**
	 * phone numbers and the email address come from their own tables
	 */
    @Override
    public final String getField(int id, int index) {
    	// The index selects phone rows in the order the cursor returned them; an index outside the
    	// list makes ArrayList.get throw.
    	if(id == 15)
    		return ((AndroidContactList$PhoneNumber)phoneNumbers.get(index)).getNumber();
    	if(id == 4)
    		return email;
        return super.getField(id, index);
    }
}
