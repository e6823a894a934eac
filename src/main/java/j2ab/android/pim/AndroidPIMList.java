package j2ab.android.pim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.microedition.pim.PIMItem;

/**
 * Base for PIM lists backed by a content provider. Subclasses turn the current cursor row into an
 * item.
 */
public abstract class AndroidPIMList {

	private String listName;
	private Collection items;
	private Uri uri;
	private String[] columns;
	protected ContentResolver resolver;
	
	/**
	 * @param listName name of the list
	 * @param resolver resolver used to query the items
	 * @param uri content URI of the items
	 * @param columns columns to fetch
	 */
	protected AndroidPIMList(String listName, ContentResolver resolver, Uri uri, String[] columns){
		this.listName = listName;
		this.resolver = resolver;
		this.uri = uri;
		this.columns = columns;
		items = new ArrayList();
	}
	
	public static final String[] appendColumns(Collection names, String[] alwaysFetch){
		// Always-fetched columns come first, then names in iteration order, with duplicates kept.
		// E.g. {a,b} plus {x} gives {a,b,x}.
		String[] res = new String[alwaysFetch.length+names.size()];
		System.arraycopy(alwaysFetch, 0, res, 0, alwaysFetch.length);
		int offset = alwaysFetch.length;
		for(Iterator i=names.iterator(); i.hasNext(); offset++){
			String field = (String)i.next();
			res[offset] = field;
		}
		return res;
	}
	
	/**
	 * creates the item for the cursor's current row
	 */
	protected abstract PIMItem createItem(Cursor c);
}
