/*
 * Decodes a teleport point: 2-byte id, a name with a 1-byte length, then a 4-byte value; parse
 * returns the bytes used, which is 7 plus the name length.
 */
package BaseFunc;

public class TP_point
{
	short teleportId;	// teleport point id
	int pointValue;
	String pointName;	// name
	final int parse(byte[] src, int offset)
	{
		int oldOffset=offset;
		teleportId=(short)Basic.readUnsignedInt(src,offset,2);
		offset+=2;
		int	size=(src[offset++]) & 0xFF;
		pointName=Basic.decodeUtf8(src,offset,size);
		offset+=size;
		pointValue=Basic.readUnsignedInt(src,offset,4);
		return offset+4-oldOffset;
	}
}
