/*
 * Binds one quick-use slot of a hero to a function, a skill or an item stack, and draws it. For
 * skills, kind is 3 when the skill is the hero's primary skill and 1 otherwise. findSkillByType
 * sets kind 2 for items, and loadFunction copies the function's own kind. For items, slotIndices
 * lists the matching positions within one group of hero.itemSlots and slotIndex is how many were
 * found, so drawing uses the last one together with the summed count.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class SkillSlot {
   byte kind;
   int group;
   String name;
   int count;
   int frame;
   int keyCode;
   Skill skill;
   int itemId;
   final Hero hero;
   int slotIndex;
   byte[] slotIndices;

   SkillSlot(Hero hero) {
      this.hero = hero;
      this.slotIndex = -1;
      // One entry per bag slot, with -1 marking unused entries; slotIndex starts at -1 until an
      // item is matched.
      this.slotIndices = new byte[hero.bagSize];

      for(int i = 0; i < this.slotIndices.length; ++i) {
         this.slotIndices[i] = -1;
      }

   }

   public final void loadFunctionAt(int id) {
      Function function;
      // An unknown id leaves the slot as it was.
      if ((function = this.hero.findFunctionById(id)) != null) {
         this.loadFunction(function);
      }

   }

   public final void loadFunction(Function function) {
      this.kind = function.kind;
      this.keyCode = function.index;
      this.frame = function.code;
      this.name = function.name;
   }

   public final void loadSkill(Skill skill) {
      if (skill != null) {
         this.keyCode = skill.overallGroup;
         this.frame = skill.statusCode;
         this.name = skill.name;
         this.skill = skill;
         // Kind 3 marks the hero's primary skill and 1 marks any other; a null skill changes
         // nothing.
         if (skill.id == this.hero.primarySkillId) {
            this.kind = 3;
         } else {
            this.kind = 1;
         }

      }
   }

   public final void drawIcon(Graphics graphics, int x, int y, int width, int height) {
      if (this.kind == 2) {
         // Uses the last matched position, slotIndex - 1, and draws only when that item still
         // exists and has a skill.
         if (this.slotIndex > 0 && this.slotIndices != null && this.hero.itemSlots[this.group][this.slotIndices[this.slotIndex - 1]] != null && this.hero.itemSlots[this.group][this.slotIndices[this.slotIndex - 1]].skill != null) {
            this.hero.itemSlots[this.group][this.slotIndices[this.slotIndex - 1]].skill.drawCooldown(graphics, x, y, width, height);
         }
      } else if ((this.kind == 1 || this.kind == 3) && this.skill != null) {
         this.skill.drawCooldown(graphics, x, y, width, height);
      }

   }

   public final void drawSlot(Graphics graphics, int x, int y, int width, int height, boolean selected) {
      if (this.kind == 2) {
         // slotIndex is 0 or less when no stack has been matched; in that case the stored frame is
         // drawn with the count and overlay frame 7.
         if (this.slotIndex > 0) {
            if (this.slotIndices != null && this.hero.itemSlots[this.group][this.slotIndices[this.slotIndex - 1]] != null) {
               if (selected) {
                  GameSystem.highlightSprite.drawFrame(graphics, 33, x, y, 0);
               }

               this.hero.itemSlots[this.group][this.slotIndices[this.slotIndex - 1]].drawIcon(graphics, x + 1, y + 1, 0, false, false);
               // The count is drawn near the bottom-right corner of the slot.
               Basic.drawBitmapText(graphics, String.valueOf(this.count), (short)21, x + width - 10, y + height - 5, 40);
            } else {
               GameSystem.drawIcon(graphics, this.frame, x, y, 0, selected);
            }
         } else {
            GameSystem.drawIcon(graphics, this.frame, x, y, 0, selected);
            Basic.drawBitmapText(graphics, String.valueOf(this.count), (short)21, x + width, y + height, 40);
            GameSystem.overlaySprite.drawFrame(graphics, 7, x, y, 0);
         }
      } else if ((this.kind == 1 || this.kind == 3) && this.skill != null) {
         this.skill.drawSkillIcon(graphics, x, y, false, selected);
      } else {
         GameSystem.drawIcon(graphics, this.frame, x, y, 0, selected);
      }

   }

   public final void findSkillByType(int itemId) {
      int slot = 0;
      int foundSlot = -1;
      int foundGroup = -1;

      // Groups are searched in order, and the first column holding the item with a positive
      // quantity wins; the outer loop stops once a group matches.
      for(int group = 0; group < this.hero.itemSlots.length && foundGroup == -1; ++group) {
         for(int column = 0; column < this.hero.itemSlots[group].length; ++column) {
            if (this.hero.itemSlots[group][column] != null && this.hero.itemSlots[group][column].itemId == itemId && this.hero.itemSlots[group][column].quantity > 0) {
               foundSlot = column;
               foundGroup = group;
               break;
            }
         }
      }

      // kind becomes 2 even when nothing matches; the other fields then keep their earlier values.
      this.kind = 2;
      if (foundGroup != -1 && foundSlot != -1) {
         this.slotIndex = 0;
         this.count = 0;
         this.name = this.hero.itemSlots[foundGroup][foundSlot].itemName;
         this.frame = this.hero.itemSlots[foundGroup][foundSlot].iconCode;
         this.group = foundGroup;
         this.itemId = this.hero.itemSlots[foundGroup][foundSlot].itemId;
         this.skill = this.hero.itemSlots[foundGroup][foundSlot].skill;

         // collect every slot of the group holding the same item and sum their quantities
         for(; slot < this.hero.itemSlots[foundGroup].length; ++slot) {
            // Matches include slots with zero quantity. Example: the item in slots 2 and 5 with
            // quantities 3 and 4 gives slotIndices 2 and 5, slotIndex 2 and count 7, and drawing
            // then uses slot 5.
            if (this.hero.itemSlots[foundGroup][slot] != null && this.hero.itemSlots[foundGroup][slot].itemId == this.hero.itemSlots[foundGroup][foundSlot].itemId) {
               this.slotIndices[this.slotIndex++] = (byte)slot;
               this.count += this.hero.itemSlots[foundGroup][slot].quantity;
            }
         }

      }
   }

   public final void loadSkillAt(int id) {
      // Looks the skill up with a fixed type argument of 1; a missing skill leaves the slot
      // unchanged.
      this.loadSkill(this.hero.findSkillById(id, (byte)1));
   }
}
