/*
 * Decodes a shop record from a byte array into its fields and two item lists. parse returns how
 * many bytes it consumed so the caller can step to the next record, and read only forwards to
 * parse.
 */
package BaseFunc;

public class SpecialShop
{
	public int shopId;
	public String shopName;
	public String shopDescription;
	public int reserve;
	public int discount;
	public byte category;
	public int flags;
	public byte shopType;
	public Item[] shopItems;
	public Item[] items;
	public final int read(byte[] src, int offset)
	{
		return parse(src, offset);
	}

	/**
	 * Layout: 2-byte id, name with a 1-byte length, description with a 2-byte length, type,
	 * reserve, discount, category, 4-byte flags, then the two lists.
	 */
	public final int parse(byte[] src, int offset)
	{
		int oldOffset=offset;
		shopId=Basic.readUnsignedInt(src,offset,2);
		offset+=2;
		int size=src[offset++]&0xFF;	
		shopName=Basic.decodeUtf8(src,offset,size);
		offset+=size;

		size=Basic.readUnsignedInt(src,offset,2);
		offset+=2;
		shopDescription=Basic.decodeUtf8(src,offset,size);
		offset+=size;

		shopType=src[offset++];
		reserve=Basic.readUnsignedInt(src,offset,2);
		offset+=2;
		discount=Basic.readUnsignedInt(src,offset,2);
		offset+=2;
		category=src[offset++];
		flags=Basic.readUnsignedInt(src,offset,4);
		offset+=4;
		
		// The count byte is read signed, so a count of 0 or above 127 leaves the list as it was;
		// entries fill from the last index down.
		int count=src[offset++];
		if(count>0)
		{
			shopItems=new Item[count];
			for(count--;count>=0;count--)
			{
				shopItems[count]=new Item();
				shopItems[count].itemId=Basic.readUnsignedInt(src,offset,4);
				offset+=4;
				int s=src[offset++]&0xFF;
				shopItems[count].itemName=Basic.decodeUtf8(src,offset,s);
				offset+=s;

				shopItems[count].iconCode=(short)Basic.readUnsignedInt(src,offset,2);
				offset+=2;
				shopItems[count].quantity=(short)Basic.readUnsignedInt(src,offset,2);
				offset+=2;
			}
		}
		
		count=src[offset++];
		if(count>0)
		{
			items=new Item[count];
			for(int i=0;i<count;i++)
			{
				items[i]=new Item();
				// Each readFrom call returns its own length, here for a 4-byte and then a 2-byte
				// field, before a 4-byte alternate price.
				int t=items[i].readFrom(src,offset,(byte)4,0);
				offset+=t;
				t=items[i].readFrom(src,offset,(byte)2,0);
				offset+=t;
				
				items[i].altPrice=Basic.readUnsignedInt(src,offset,4);
				offset+=4;
			}
		}
		return offset-oldOffset;
	}
}
