/*
 * Holds one phone number's text together with its PIM attribute bit flags, both set once at
 * construction.
 */
package j2ab.android.pim;

class AndroidContactList$PhoneNumber {
	
	private int flags;
	private String number;

	public AndroidContactList$PhoneNumber(String number, int flags){
		this.number = number;
		this.flags = flags;
	}

	public final String getNumber() {
		return number;
	}
}
