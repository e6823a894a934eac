/*
 * Reads effectCount records from data starting at offset, and returns the bytes consumed so the
 * caller can go on after them. Type 2 records are attribute entries, types 14 to 16 carry four
 * skipped bytes, and every other type is a length-prefixed UTF-8 text added to descriptions.
 * commands is rebuilt on each call, while descriptions and values keep what earlier calls added.
 */
package BaseFunc;

public class EquipEffect {
	SkyVector commands;
	SkyVector descriptions;
	int[] values;
	
	public final int parseEffects(int effectCount, byte[] data, int offset)
	{
	      commands = new SkyVector();
	      int cursor = offset;

	      while (effectCount > 0)
	      {
	        int cmdType = data[cursor++];

	        if (cmdType == 2)
	        {
	          SimpleComm comm = new SimpleComm();
	          // A type 2 record is eight bytes: type, apply flag, code, a four-byte value and a
	          // count. Only flagged records reach setAttribute, but all are kept in commands, and
	          // codes 0 to 5 also store their value.
	          boolean isValid = data[cursor++] == 1;
	          comm.code = (data[cursor++] & 0xFF);
	          comm.extraLength = Basic.readUnsignedInt(data, cursor, 4); cursor += 4;
	          comm.count = data[cursor++];

	          if (isValid)
	          {
	            GameSystem.hero.setAttribute(comm.code, comm.extraLength, false);
	          }

	          commands.add(comm);

	          if (values == null) {
	            values = new int[6];
	          }
	          if (comm.code < 6) {
	            values[comm.code] = comm.extraLength;
	          }
	        }
	        else if ((cmdType == 7) || (cmdType == 10) || (cmdType == 12))
	        {
	          // The length is one unsigned byte, so a text holds at most 255 bytes; a text that
	          // decodes to null is skipped but its bytes are still consumed.
	          int textLen = data[cursor++] & 0xFF;
	          String text = Basic.decodeUtf8(data, cursor, textLen);
	          cursor += textLen;

	          if (text != null) {
	            if (descriptions == null) {
	              descriptions = new SkyVector();
	            }
	            descriptions.add(text);
	          }

	        }
	        else if ((cmdType == 14) || (cmdType == 15) || (cmdType == 16))
	        {
	          cursor += 4;
	        }
	        else
	        {
	          int textLen = data[cursor++] & 0xFF;
	          String text = Basic.decodeUtf8(data, cursor, textLen);
	          cursor += textLen;

	          if (text != null) {
	            if (descriptions == null) {
	              descriptions = new SkyVector();
	            }
	            descriptions.add(text);
	          }

	        }

	        effectCount--;
	      }

	      return cursor - offset;
	}
}
