/*
 * Copies the listed columns out of the cursor's current row once, at construction, so later
 * getField calls no longer depend on the cursor's position. Each column's Class in columnTypes
 * decides how that column is read.
 */
package j2ab.android.pim;

import android.database.Cursor;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreloadingAndroidPIMItem extends AndroidPIMItem {

	private Map values;

	public PreloadingAndroidPIMItem(Cursor c, Map columnNames, Map columnTypes) {
		super(c, columnNames);
		values = new HashMap(columnTypes.size());
		loadValues(columnTypes);
	}
	
	private void loadValues(Map columnTypes){
		for(Iterator column = columnTypes.keySet().iterator(); column.hasNext(); ){
			String field = (String)column.next();
			Class type = (Class)columnTypes.get(field);
			Object value = null;
			// String uses getString, String[] gives a one-element array, and Date gives a Long
			// from getLong. Any other type is stored as null.
			if(type == String.class)
				value = super.getString(field);
			else if(type == String[].class)
				value = super.getStringArray(field);
			else if(type == Date.class)
				value = new Long(super.getLong(field));
			values.put(field, value);
		}
	}

	/**
	 * simply returns pre-fetched values, returning values for String, String[] and long/Date fields
	 */
	@Override
	public String getField(int id, int index) {
		// An id with no mapped column looks up a null key and returns null.
		return (String)values.get(getColumnName(id));
	}
}
