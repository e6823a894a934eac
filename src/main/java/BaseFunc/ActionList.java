/*
 * Parses an NPC's list of actions from a byte buffer and keeps them in three parallel arrays: raw
 * argument bytes, a type byte and a record whose layout depends on the type. readFrom walks the
 * buffer once, sizing each record by its type, and then calls sortActions. sortActions reorders
 * the type-1 entries and, when the first entry is type 1, takes mainType and subType from it. The
 * three arrays are indexed together, so any reorder must swap them in step.
 */
package BaseFunc;

public final class ActionList {
   public byte[][] actionArgs;
   public String npcName;
   public int targetId;
   public byte[] types;
   public int actionCount;
   public byte[][] actionRecords;
   public byte mainType = -1;
   public byte subType = 10;
   public int npcId;
   public String npcTitle;
   public short width;
   public short height;

   /**
    * Copies the NPC's id, name and x/y into npcId, npcTitle, width and height; a null NPC leaves
    * the defaults.
    */
   ActionList(NPC npc) {
      if (npc != null) {
         this.npcId = npc.id;
         this.npcTitle = npc.name;
         this.width = npc.x;
         this.height = npc.y;
      }

   }

   /**
    * Reads a 4-byte npcId, a 4-byte targetId, a name with a 1-byte length, then a count byte and
    * that many actions, and returns the number of bytes consumed.
    */
   public final int readFrom(byte[] data, int offset) {
      this.npcId = Basic.readUnsignedInt(data, offset, 4);
      int pos = offset + 4;
      this.targetId = Basic.readUnsignedInt(data, pos, 4);
      pos += 4;
      int length = data[pos++] & 255;
      this.npcName = Basic.decodeUtf8(data, pos, length);
      pos += length;
      // The count byte is not masked, so a value of 128 or more reads as negative and no action is
      // parsed.
      this.actionCount = data[pos++];
      if (this.actionCount > 0) {
         this.actionArgs = new byte[this.actionCount][];
         this.types = new byte[this.actionCount];
         this.actionRecords = new byte[this.actionCount][];
      }

      if (this.actionCount == 0) {
         this.mainType = -1;
         this.actionArgs = null;
         this.types = null;
         this.actionRecords = null;
      }

      // These are reset here; sortActions sets them again from the sorted records.
      this.mainType = -1;
      this.subType = 10;

      for(int index = 0; index < this.actionCount; ++index) {
         // Each action is a 1-byte argument length, the argument bytes, a type byte, and then the
         // record beginning at start.
         int argLength = data[pos++] & 255;
         this.actionArgs[index] = new byte[argLength];
         System.arraycopy(data, pos, this.actionArgs[index], 0, argLength);
         pos += argLength;
         this.types[index] = data[pos++];
         int start = pos;
         switch(this.types[index]) {
         case 1: {
            byte main = data[start + 2];
            byte sub = data[start + 4];
            // The record size defaults to 5. When byte 2 is 2 and byte 4 is 3, it grows to 15, and
            // if byte 6 is at least byte 5 (for example 4 against 3), byte 2 of the copied record
            // becomes 6 while the input is left as is.
            int size = 5;
            if (main == 2) {
               if (sub == 3) {
                  byte required = data[start + 5];
                  if (data[start + 6] >= required) {
                     main = 6;
                  }

                  size = 15;
               } else if (sub == 3) {
                  size = 13;
               }
            }

            this.actionRecords[index] = new byte[size];
            System.arraycopy(data, start, this.actionRecords[index], 0, this.actionRecords[index].length);
            pos = this.actionRecords[index].length + start;
            if (main == 6) {
               this.actionRecords[index][2] = 6;
            }
            break;
         }
         case 2:
         case 3:
         case 9:
         case 10:
         case 12:
         case 13:
         case 14:
         case 15:
         case 21:
         case 32:
         case 38:
            this.actionRecords[index] = new byte[2];
            System.arraycopy(data, start, this.actionRecords[index], 0, 2);
            pos = start + 2;
            break;
         case 33: {
            // Byte 2 of the record is a flag. When it is 1, a length byte L follows, then L
            // skipped bytes, then a 2-byte length M and M more bytes. Example: start 10, flag 1 at
            // 12 and data[13] = 3 give tail 17, so the record ends at 19 + M.
            int flagPos = start + 2;
            pos = flagPos + 1;
            if (data[flagPos] == 1) {
               int tail = (data[pos] & 255) + (pos + 1);
               pos = tail + 2 + Basic.readUnsignedInt(data, tail, 2);
            }

            this.actionRecords[index] = new byte[pos - start];
            System.arraycopy(data, start, this.actionRecords[index], 0, this.actionRecords[index].length);
            break;
         }
         case 37: {
            int vectorPos = start + 2;
            SkyVector vector = new SkyVector();
            // readVector returns the number of bytes it used from vectorPos; an empty vector
            // leaves actionRecords[index] null, though pos still moves past it.
            pos = vectorPos + GameSystem.readVector(data, vectorPos, vector, true, 0);
            if (vector.size > 0) {
               int recordLength = pos - start;
               this.actionRecords[index] = new byte[recordLength];
               System.arraycopy(data, start, this.actionRecords[index], 0, recordLength);
            }
            break;
         }
         default:
            // Unknown types consume nothing past the type byte, so the next action is read from
            // start.
            pos = start;
         }
      }

      // Sorting runs after parsing so that mainType and subType reflect the ordered records.
      this.sortActions();
      return pos - offset;
   }

   // Orders type-1 records by descending byte 2 (value 6 last), then ascending byte 4, then leading id.
   public final void sortActions() {
      // Counts the type-1 actions. The pairwise loops below only visit positions below that count,
      // and they leave alone any pair in which either entry is not type 1.
      int count = 0;

      int i;
      for(i = 0; i < this.actionCount; ++i) {
         if (this.types[i] == 1) {
            ++count;
         }
      }

      this.mainType = -1;
      this.subType = 10;

      boolean swap;
      for(i = 0; i < count; ++i) {
         for(int j = i + 1; j < count; ++j) {
            if (this.types[i] == 1 && this.types[j] == 1) {
               if (this.actionRecords[j][2] == this.actionRecords[i][2]) {
                  if (this.actionRecords[j][4] < this.actionRecords[i][4]) {
                     swap = true;
                  } else if (this.actionRecords[j][4] == this.actionRecords[i][4] && Basic.readUnsignedInt(this.actionRecords[j], 0, 2) < Basic.readUnsignedInt(this.actionRecords[i], 0, 2)) {
                     swap = true;
                  } else {
                     swap = false;
                  }
               } else if (this.actionRecords[j][2] > this.actionRecords[i][2]) {
                  swap = this.actionRecords[j][2] == 6;
                  swap ^= true;
               } else if (this.actionRecords[j][2] < this.actionRecords[i][2] && this.actionRecords[i][2] == 6) {
                  swap = true;
               } else {
                  swap = false;
               }
            } else {
               swap = false;
            }

            // Swapping all three parallel arrays keeps each action's args, type and record
            // together.
            if (swap) {
               byte type = this.types[j];
               this.types[j] = this.types[i];
               this.types[i] = type;
               byte[] record = this.actionRecords[j];
               this.actionRecords[j] = this.actionRecords[i];
               this.actionRecords[i] = record;
               record = this.actionArgs[j];
               this.actionArgs[j] = this.actionArgs[i];
               this.actionArgs[i] = record;
            }
         }
      }

      // When the first entry is not type 1, mainType stays -1 and subType stays 10.
      if (count > 0 && this.types[0] == 1) {
         this.mainType = this.actionRecords[0][2];
         this.subType = this.actionRecords[0][4];
      }

   }
}
