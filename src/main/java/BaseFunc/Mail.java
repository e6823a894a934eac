/*
 * Decodes one mail record from a byte array into fields grouped by bit flags. parse reads an
 * optional 4-byte key and then up to three sections, one each for the status, header and body
 * bits. It returns how many bytes it consumed so a caller can step to the next record.
 */
package BaseFunc;

public final class Mail {
	int key;
	byte flags;
	String description;
	String code;
	int money;
	int timestamp;
	String content;
	short level;
	short rank;
	Item primaryItem;
	int total;
	int paidFee;
	byte kind;
	byte transferLevel;
	boolean parsed;
	boolean timed;


	/**
	 * When mask is 0 or less, a 4-byte key is read first.
	 */
	public final int parse(byte[] data, int offset, int mask) {
		int start=offset; 
		byte fields; 
		int length,quantity;
		if(mask <= 0) {
		    this.key = Basic.readUnsignedInt(data, offset, 4);
		    offset+=4;
		}
		// A negative low byte means the section bits come from the data itself; otherwise mask's
		// low byte supplies them.
		if((byte)mask < 0) { 
		    fields = data[offset++];
		} else { 
		    fields = (byte)mask;
		}
		if((fields & 1) != 0) { 
		    this.flags = data[offset++];
		    this.timed = (this.flags & 2) != 0;
		    if((this.flags&2) == 0){
		    	this.money=0;
		    	this.primaryItem=null;
		    	this.total=0;
			}
		} 
		if((fields & 2) != 0) {
		    this.timestamp = Basic.readUnsignedInt(data, offset, 4);
		    offset+=4;
		    length=data[offset++]&255;
		    this.code = Basic.decodeUtf8(data, offset, length);
		    offset+=length;
		    this.transferLevel = data[offset++];
		    this.kind = data[offset++];
		    length=data[offset++]&255;
		    this.description = Basic.decodeUtf8(data, offset, length);
		    offset+=length;
		    this.level = (short)Basic.readUnsignedInt(data, offset, 2);
		    offset+=2;
		}
		
		if((fields & 4) != 0) {
		    this.money=0;
		    this.primaryItem=null;
		    this.total=0;
		    this.rank = (short)Basic.readUnsignedInt(data, offset, 2);
		    offset+=2;
		    length=Basic.readUnsignedInt(data, offset, 2); 
		    offset+=2;
		    this.content=Basic.decodeUtf8(data, offset, length); 
		    offset+=length;
		    this.money=Basic.readUnsignedInt(data, offset, 4); 
		    offset+=4;
		    length=data[offset++]&255;
		    // A counter of 3 still reads two entries (3, 1). primaryItem keeps the last entry with
		    // a non-zero quantity.
		    while(length>0) {
		    	// the counter drops by two per entry
		    	length-=2;
		    	quantity=data[offset++]&255;
		    	if(quantity!=0) {
		    		this.primaryItem = new Item();
		    		offset+=this.primaryItem.readFrom(data, offset, (byte)4, 0);
		        	this.primaryItem.quantity = (short)quantity;
		    	}
		    }
		    this.total=Basic.readUnsignedInt(data, offset, 4);
		    offset+=4;
		    this.parsed = true;
		    // paidFee is read only when four more bytes remain.
		    if(data.length>=offset+4) {
		    	paidFee = Basic.readUnsignedInt(data, offset, 4);
		    	offset+=4;
		    }
	   } 
	   return offset-start;
	}
}
