/*
 * Holds one character's data as an NPC subclass and fills it from byte messages. read parses the
 * header; readItem, readAttributes and readSkills each parse one section and return how many bytes
 * they consumed. readStatus applies keyed numeric updates through setAttribute. setAttribute
 * routes each key to a field or array, recomputes the experience percentage when exp or maxValue
 * changes, and passes keys above 40, other than 95, to NPC's version. drawCharacter renders the
 * name in a color chosen by runState.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public final class CharacterRecord extends NPC {
   public static final String[] qualityNames = new String[]{"白", "绿", "紫", "金", "红"};
   public static RewardData cache;
   public static int maxLevel = 198;
   public int tier;
   public int maxValue;
   public long expireTime;
   Item item;
   public boolean locked;
   public int slotPos;
   byte flags;
   Item[] equipment;
   public SkyVector skillList;
   public boolean active;
   public int rank;
   public long goldValue;
   public byte layer;
   public int percent;
   public byte level3;
   public int exp;
   public Skill[] skills;
   public int modelId;
   public byte runState;
   public long bindValue;
   public byte quality;
   public short appearance;
   public int[] attrValues;
   public boolean updated;
   public byte equipCount;

   CharacterRecord(String name, int kind) {
      // Passes the name up with zeroed coordinates; kind is not used here. attrValues has 9 slots,
      // one for each key from 32 to 40.
      super(name, 0, (short)0, (short)0, (byte)0, (byte)0, (byte)1, (byte)1);
      this.initArrays();
      this.attrValues = new int[9];
   }

   /**
    * Layout: 4-byte id, a name with a 1-byte length, job, 2-byte appearance, layer, level3,
    * quality, a 4-byte modelId, then optional extra data. Returns the number of bytes consumed.
    */
   public final int read(byte[] data, int offset) {
      this.id = Basic.readUnsignedInt(data, offset, 4);
      int pos = offset + 4;
      int length = data[pos++] & 255;
      this.name = Basic.decodeUtf8(data, pos, length);
      pos += length;
      this.job = data[pos++];
      this.appearance = (short)Basic.readUnsignedInt(data, pos, 2);
      pos += 2;
      this.layer = data[pos++];
      this.level3 = data[pos++];
      this.quality = data[pos++];
      this.modelId = Basic.readUnsignedInt(data, pos, 4);
      pos += 4;
      // loadModel only runs for a nonzero model id.
      if (this.modelId != 0) {
         this.loadModel(this.modelId);
      }

      // The check is against the whole array's length, so any bytes left after the header are
      // taken as an attribute list.
      if (pos < data.length) {
         pos += this.readAttributeList(data, pos);
      }

      return pos - offset;
   }

   public final Skill findSkill(int uniqueId) {
      if (this.skills != null) {
         // Scans from the last slot back and skips empty slots; returns null when skills is null
         // or no id matches.
         for(int i = this.skills.length; --i >= 0; ) {
            Skill skill = this.skills[i];
            if (skill != null && uniqueId == skill.id) {
               return skill;
            }
         }
      }

      return null;
   }

   @Override
   public final void setAttribute(int key, long value, boolean relative) {
      // With relative set, the current value from getAttrValue is added first, so the stored value
      // is the old value plus the delta.
      if (relative) {
         value += (long)this.getAttrValue(key);
      }

      // Keys 0 to 8 go to attributes and keys 32 to 40 go to attrValues. These ranges then reach
      // the default branch, which does nothing for them because they are at most 40.
      if (key <= 8) {
         this.attributes[key] = (int)value;
      }

      if (key >= 32 && key <= 40) {
         this.attrValues[key - 32] = (int)value;
      }

      switch(key) {
      case 10:
         this.hpStore = (int)value;
         break;
      case 11:
         this.mpStore = (int)value;
         break;
      case 12:
      case 13:
      case 14:
      case 15:
         // Keys 12 to 15 map to elementValues indexes 0 to 3.
         this.elementValues[key - 12] = (int)value;
         break;
      case 16:
         this.accuracy = (int)value;
         break;
      case 17:
         this.evasion = (int)value;
         break;
      case 18:
         this.critRate = (int)value;
         break;
      case 19:
         this.moveMode = (short)((int)value);
         break;
      case 20:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      default:
         // Only keys above 40 are passed on to NPC; keys 9 and 20 are stored nowhere.
         if (key > 40) {
            super.setAttribute(key, value, relative);
         }
         break;
      case 21:
         this.exp = (int)value;
         this.percent = 0;
         // The percentage uses long arithmetic, so exp times 100 cannot overflow an int; a zero
         // maxValue leaves it at 0. Example: exp 250 and max 1000 give 25.
         if (this.maxValue != 0) {
            this.percent = (int)((long)this.exp * 100 / this.maxValue);
         }

         // A nonzero exp below 1 percent shows as 1: exp 5 over 1000 gives 0, which is raised to
         // 1.
         if (this.percent == 0 && this.exp != 0) {
            this.percent = 1;
         }
         break;
      case 22:
         this.maxValue = (int)value;
         this.percent = 0;
         // Same computation as key 21, now using the new maximum.
         if (this.maxValue != 0) {
            this.percent = (int)((long)this.exp * 100 / this.maxValue);
         }

         if (this.percent == 0 && this.exp != 0) {
            this.percent = 1;
         }
         break;
      case 23:
         this.camp = (byte)((int)value);
         break;
      case 24:
         this.goldValue = value;
         break;
      case 25:
         this.bindValue = value;
         break;
      case 26:
         this.runState = (byte)((int)value);
         break;
      case 27:
         this.rank = (int)value;
         break;
      case 28:
         this.slotPos = (int)value;
         break;
      case 29:
         // Any nonzero value counts as active.
         this.active = value != 0L;
         break;
      case 30:
         this.expireTime = value;
         break;
      case 31:
         this.tier = (int)value;
         break;
      case 95:
         this.resistance = (int)value;
      }

   }

   public final int readItem(byte[] data, int offset) {
      // A leading presence byte decides the layout. A nonzero byte is followed by a 4-byte id, a
      // name with a 1-byte length, a quality byte and a 2-byte icon code; a zero byte clears item,
      // and only that byte is consumed.
      int pos = offset + 1;
      if (data[offset] != 0) {
         this.item = new Item();
         this.item.itemId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         int length = data[pos++] & 255;
         this.item.itemName = Basic.decodeUtf8(data, pos, length);
         pos += length;
         this.item.quality = data[pos++];
         this.item.iconCode = (short)Basic.readUnsignedInt(data, pos, 2);
         pos += 2;
      } else {
         this.item = null;
      }

      return pos - offset;
   }

   public final int readAttributes(byte[] data, int offset) {
      int pos = offset + 1;
      // Layout: a flags byte, an equipment capacity byte and an entry count byte, then for each
      // entry a slot byte and an item body read by Item.readFrom.
      this.flags = data[offset];
      this.equipment = new Item[data[pos++] & 255];
      int count = data[pos++] & 255;

      while(count > 0) {
         int slot = data[pos++] & 255;
         Item entry;
         // With zero capacity, the item is parsed into a throwaway Item so that its bytes are
         // still consumed.
         if (this.equipment.length == 0) {
            entry = new Item();
         } else {
            // Slots past the capacity are clamped to the last slot, so they overwrite it.
            if (slot >= this.equipment.length) {
               slot = this.equipment.length - 1;
            }

            // Existing items are reused and refilled in place.
            if (this.equipment[slot] == null) {
               this.equipment[slot] = new Item();
            }

            entry = this.equipment[slot];
         }

         pos += entry.readFrom(data, pos, (byte)4, (byte)slot);
         --count;
      }

      return pos - offset;
   }

   public final int drawCharacter(Graphics graphics, int x, int y, int width, int height) {
      int color = graphics.getColor();
      int nameColor = Basic.getPaletteColor(this.runState);
      // The name is drawn in the palette color for runState, and Basic.counter takes the call's
      // result; the caller's color is restored afterwards.
      Basic.counter = Basic.drawClippedText(graphics, this.name, x, y, Basic.counter, height, true, width, nameColor, (byte)0, 0);
      graphics.setColor(color);
      return GameSystem.lineHeight;
   }

   // Layout: a count byte, then (key byte, 8-byte value) per changed attribute.
   public final void readStatus(byte[] data, int offset) {
      int pos = offset + 1;

      // Values are applied with relative set to false, so each one replaces the old value.
      for(int count = data[offset] & 255; count > 0; --count) {
         int key = data[pos++] & 255;
         this.setAttribute(key, Basic.readLongBE(data, pos, 8), false);
         pos += 8;
      }

      // updated is set even when the count is zero.
      this.updated = true;
   }

   public final int readSkills(byte[] data, int offset) {
      // Layout: a count byte, then for each entry a slot byte and a presence byte; a present entry
      // in range adds a 4-byte id and a body read by Skill.load. A count of 0 keeps the previous
      // skills array.
      int pos = offset + 1;
      int count = data[offset] & 255;
      if (count > 0) {
         this.skills = new Skill[count];

         while(count > 0) {
            int slot = data[pos++] & 255;
            // Entries whose presence byte is 0 take only their two header bytes; because the array
            // is rebuilt, slots not listed stay null.
            if (data[pos++] != 0 && slot < this.skills.length) {
               this.skills[slot] = new Skill();
               this.skills[slot].id = Basic.readUnsignedInt(data, pos, 4);
               pos += 4;
               pos += this.skills[slot].load(data, pos, (byte)3);
            }

            --count;
         }
      }

      return pos - offset;
   }
}
