package BaseFunc;

public class Hero$trade {
   final Hero owner;
   boolean hasTrade;
   byte stage;
   boolean hasReturn;
   boolean canAccept;
   boolean fromSelf;
   boolean notifyFlag;
   int npcId;
   int tradeNpcId;
   String tradeName;
   short[] slotRefs;
   byte[] offerSlots;
   int rewardExp;
   Item[] offerItems;
   Item[] pledgedItems;

   public Hero$trade(Hero hero) {
      this.owner = hero;
      this.slotRefs = new short[8];
      this.offerSlots = new byte[8];
      this.offerItems = new Item[8];
      this.pledgedItems = new Item[8];
   }

   public final void releaseItems(boolean discard) {
      for(int i = 0; i < 8; ++i) {
         if (this.pledgedItems[i] != null) {
            int page = this.slotRefs[i] >> 10;
            int slot = this.slotRefs[i] & 1023;
            if (this.owner.itemSlots[page][slot] != null) {
               this.owner.itemSlots[page][slot].reserved = false;
               if (this.pledgedItems[i].quantity > 0 && !discard) {
                  this.owner.itemSlots[page][slot].quantity += this.pledgedItems[i].quantity;
               }
            }

            this.pledgedItems[i] = null;
         }
      }

   }

   private boolean hasSlot(int page, int slot) {
      return page >= 0 && page < this.owner.itemSlots.length && this.owner.itemSlots[page] != null
         && slot >= 0 && slot < this.owner.itemSlots[page].length && this.owner.itemSlots[page][slot] != null;
   }

   public final boolean readTrade(byte[] data, int offset) {
      int pos = offset + 1;
      this.hasTrade = data[offset] == 1;
      if (this.hasTrade) {
         this.stage = data[pos];
         ++pos;
         byte flags = data[pos];
         ++pos;
         this.hasReturn = (flags & 1) != 0;
         this.canAccept = (flags & 2) != 0;
         this.fromSelf = (flags & 4) != 0;
         this.notifyFlag = (flags & 8) != 0;
         this.tradeNpcId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         int length = data[pos] & 255;
         ++pos;
         this.tradeName = Basic.decodeUtf8(data, pos, length);
         pos += length;
         this.npcId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         int count = data[pos] & 255;
         ++pos;
         if (count > 0) {
            for(int i = 0; i < count; ++i) {
               byte index = data[pos];
               ++pos;
               byte page = data[pos];
               ++pos;
               byte slot = data[pos];
               ++pos;
               if (index >= 0 && index < this.pledgedItems.length && this.hasSlot(page, slot)) {
                  this.pledgedItems[index] = new Item(this.owner.itemSlots[page][slot]);
                  this.owner.itemSlots[page][slot].reserved = true;
                  this.slotRefs[index] = (short)(slot | page << 10);
               }
            }
         }

         this.rewardExp = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         count = data[pos] & 255;
         ++pos;
         if (count > 0) {
            this.offerItems = new Item[count];
            this.offerSlots = new byte[count];

            for(int i = 0; i < count; ++i) {
               byte index = data[pos];
               ++pos;
               Item item = new Item();
               pos += item.readFrom(data, pos, (byte)6, 0);
               if (index >= 0 && index < this.offerItems.length) {
                  this.offerItems[index] = item;
               }
            }
         }
      }

      return this.hasTrade;
   }

   public final void readFlags(byte[] data, int offset) {
      this.stage = data[offset];
      byte flags = data[offset + 1];
      this.hasReturn = (flags & 1) != 0;
      this.canAccept = (flags & 2) != 0;
      this.fromSelf = (flags & 4) != 0;
      this.notifyFlag = (flags & 8) != 0;
   }

   public final void applyItemChange(byte[] data, int offset) {
      int pos = offset + 1;
      this.stage = data[offset];
      byte index = data[pos];
      ++pos;
      byte page = data[pos];
      ++pos;
      byte slot = data[pos];
      ++pos;
      short count = (short)Basic.readUnsignedInt(data, pos, 2);
      if (index < 0 || index >= this.pledgedItems.length || !this.hasSlot(page, slot)) {
         return;
      }

      if (this.pledgedItems[index] == null) {
         this.pledgedItems[index] = new Item(this.owner.itemSlots[page][slot]);
         this.pledgedItems[index].quantity = count;
         this.owner.itemSlots[page][slot].reserved = true;
         this.slotRefs[index] = (short)(slot | page << 10);
         this.owner.itemSlots[page][slot].quantity -= count;
      } else {
         this.owner.itemSlots[page][slot].quantity += this.pledgedItems[index].quantity - count;
      }

      if (count == 0) {
         this.pledgedItems[index] = null;
         this.slotRefs[index] = 0;
         this.owner.itemSlots[page][slot].reserved = false;
      } else {
         this.pledgedItems[index].quantity = count;
      }

   }

   public final void readOffer(byte[] data, int offset) {
      int pos = offset + 1;
      this.stage = data[offset];
      byte index = data[pos];
      if (index < 0 || index >= this.offerItems.length) {
         return;
      }

      this.offerItems[index] = new Item();
      this.offerItems[index].readFrom(data, pos + 1, (byte)6, 0);
   }

   public final void readTimes(byte[] data, int offset) {
      int pos = offset + 1;
      this.stage = data[offset];
      this.npcId = Basic.readUnsignedInt(data, pos, 4);
      pos += 4;
      this.rewardExp = Basic.readUnsignedInt(data, pos, 4);
   }

   public final void applyOfferChange(byte[] data, int offset) {
      int pos = offset + 1;
      this.stage = data[offset];
      byte index = data[pos];
      short count = (short)Basic.readUnsignedInt(data, pos + 1, 2);
      if (index < 0 || index >= this.offerItems.length) {
         return;
      }

      if (count == 0) {
         this.offerItems[index] = null;
      } else if (this.offerItems[index] != null) {
         this.offerItems[index].quantity = count;
      }

   }
}
