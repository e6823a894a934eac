/*
 * Parses one relationship entry from a byte buffer; readFrom and read both return the number of
 * bytes consumed.
 */
package BaseFunc;

public final class relationShip {
   byte type;
   byte flag1;
   byte rank;
   int extraA;
   String name;
   int id;
   boolean active;
   byte grade;
   int extraB;

   public final int readFrom(byte[] data, int offset) {
      int pos;
      // The type byte is read only while type is still 0, so a preset type makes parsing start at
      // the 4-byte id.
      if (this.type == 0) {
         pos = offset + 1;
         this.type = data[offset];
      } else {
         pos = offset;
      }

      this.id = Basic.readUnsignedInt(data, pos, 4);
      pos += 4;
      int length = data[pos++] & 255;
      // An empty name leaves any earlier name in place.
      if (length > 0) {
         this.name = Basic.decodeUtf8(data, pos, length);
      }

      pos += length;
      this.rank = data[pos++];
      this.grade = data[pos++];
      this.flag1 = data[pos++];
      this.active = data[pos++] == 1;
      // Type 3 entries carry two extra 4-byte values.
      if (this.type == 3) {
         this.extraB = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         this.extraA = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
      }

      return pos - offset;
   }

   public final int read(byte[] data, int offset) {
      return this.readFrom(data, offset);
   }

   public final void clearName() {
      this.name = null;
   }
}
