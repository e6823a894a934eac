/*
 * Turns a cursor into an Enumeration of PIM items. Each nextElement builds an item from the
 * current row through the list's createItem and then advances the cursor, so an item must read
 * what it needs while it is being created.
 */
package j2ab.android.pim;

import android.database.Cursor;

import java.util.Enumeration;

import javax.microedition.pim.PIMItem;

class AndroidPIMList$AndroidPIMListEnumeration implements Enumeration {

	final AndroidPIMList list;
	private Cursor cursor;

	public AndroidPIMList$AndroidPIMListEnumeration(AndroidPIMList m, Cursor cursor){
		this.list = m;
		this.cursor = cursor;
		cursor.moveToFirst();
	}

	@Override
	public boolean hasMoreElements() {
		return !cursor.isAfterLast();
	}

	@Override
	public Object nextElement() {
	    PIMItem item = list.createItem(cursor);
		cursor.moveToNext();
		return item;
	}
}
