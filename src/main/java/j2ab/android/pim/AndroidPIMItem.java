/*
 * Reads PIM fields straight from a shared cursor's current row by column name, translating integer
 * field ids through the supplied id-to-column map. Nothing is copied, so the values reflect
 * wherever the cursor has moved since the item was made.
 */
package j2ab.android.pim;

import android.database.Cursor;

import java.util.Map;

import javax.microedition.pim.PIMItem;

public class AndroidPIMItem implements PIMItem {

	private Cursor cursor;
	private Map columnNames;

	public AndroidPIMItem(Cursor cursor, Map columnNames){
		this.cursor = cursor;
		this.columnNames = columnNames;
	}

	public final long getLong(String field){
		return cursor.getLong(cursor.getColumnIndex(field));
	}

	protected final String getColumnName(int field){
		return (String)columnNames.get(new Integer(field));
	}
	
    public String getField(int id, int index) {
		return getString(getColumnName(id));
	}

	/**
	 * Wraps the single string value in a one-element array.
	 */
	public final String[] getStringArray(String field){
		return new String[]{getString(field)};
	}
	
	public final String getString(String field){
		return cursor.getString(cursor.getColumnIndex(field));
	}
}
