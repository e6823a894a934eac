/*
 * Reads a reply header: a 2-byte code, a skipped block, then a 2-byte extra length.
 */
package BaseFunc;

public class SimpleComm
{
    int code;                                  //response code
    byte count;
    int extraLength;

	public final int readHeader(byte[] buf, int p) {
		final int start = p;
		// The short cast makes codes above 0x7FFF negative.
		this.code = (short)Basic.readUnsignedInt(buf, p, 2);
		p += 2;
		// 跳过带长度前缀的数据及其后的2个字节
		int last = buf[p ++] & 0xff;
		p += last + 2;
		this.extraLength = Basic.readUnsignedInt(buf, p, 2);
		p += 2;
		return p - start;
	}
}
