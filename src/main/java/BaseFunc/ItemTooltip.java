/*
 * A full-screen panel that draws one rich-text tooltip, either for its own content or for the
 * selected entry of an attached list view. paint builds a markup string and hands it to
 * GameSystem.drawRichText at tooltipX and tooltipY inside the panel's insets. For an Item, the
 * string carries the name colored by quality and, unless compact is set, lines for level, state,
 * upgrades and price, chosen by mode and slotType. Clip and color are saved first and restored
 * after drawing.
 */
package BaseFunc;

import javax.microedition.lcdui.Graphics;

public final class ItemTooltip extends Panel {
   /**
    * Caches the Item class so that Class.forName runs only on the first Item check.
    */
   static Class itemClass;
   byte mode;
   int tooltipY;
   byte slotType;
   ListView listView;
   int tooltipX;
   Object content;
   boolean dirty;
   boolean compact;

   ItemTooltip() {
      // Both the bounds and the insets cover the whole screen.
      this.setBounds(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
      this.setInsets(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
      this.dirty = false;
      this.compact = false;
   }

   @Override
   public final void paint(Graphics graphics, boolean focused) {
      // Paints only when visible and, if a list view is attached, only while that view is also
      // visible.
      if ((!this.visible || this.listView == null || this.listView.visible) && this.visible) {
         this.savedClipX = graphics.getClipX();
         this.savedClipY = graphics.getClipY();
         this.savedClipWidth = graphics.getClipWidth();
         this.savedClipHeight = graphics.getClipHeight();
         int color = graphics.getColor();
         ListItem selected;
         if (this.listView != null) {
            if ((selected = this.listView.getSelected()) != null) {
               // Follows the selected entry, offset 20 to the right and 40 down; with no
               // selection, the previous position is kept.
               this.tooltipX = selected.drawX + 20;
               this.tooltipY = selected.drawY + 40;
            }
         } else {
            selected = null;
         }

         String text;
         // With neither a selection nor content, the panel caption is shown; content takes
         // precedence over the selected entry's payload.
         if (selected == null && this.content == null) {
            text = this.caption;
         } else {
            Object target = this.content;
            if (target == null) {
               target = selected.payload;
            }

            if (target != null) {
               Class type;
               if ((type = itemClass) == null) {
                  try {
                     type = Class.forName("BaseFunc.Item");
                  } catch (ClassNotFoundException e) {
                     throw new NoClassDefFoundError(e.getMessage());
                  }

                  itemClass = type;
               }

               // Targets that are not Items produce no text, so nothing is drawn.
               if (type.isInstance(target)) {
                  Item item = (Item)target;
                  // Colors are written as hexadecimal inside wcl tags; here the color comes from
                  // the quality palette.
                  String header = "<wcl=\"0x" + ((Integer)null).toHexString(Basic.getPaletteColor(item.quality)) + "\" >";
                  text = (new StringBuffer(String.valueOf(header))).append(item.itemName).append("</w>").toString();
                  if (!this.compact) {
                     // The level line uses one color when hero.camp reaches the required level and
                     // another otherwise; requiredLevel is read as unsigned.
                     int levelColor = GameSystem.hero.camp >= (item.requiredLevel & 255) ? 16777215 : 13238552;
                     text = (new StringBuffer(String.valueOf(text))).append("\n<wcl=\"0x").append(((Integer)null).toHexString(levelColor)).append("\" >").append(item.requiredLevel & 255).append("级 </w>").toString();
                     // Only mode 0 shows the state line for unusable items.
                     if (this.mode == 0 && !item.usable) {
                        String state = "不可用";
                        if (item.broken) {
                           state = "已碎裂";
                        } else if (item.broken) {
                           state = "0耐久";
                        }

                        text = (new StringBuffer(String.valueOf(text))).append("\n<wcl=\"0x").append(((Integer)null).toHexString(13238552)).append("\" >").append(state).append("</w>").toString();
                     }

                     String upgrade;
                     // Enhance and refine levels share one line, for example 强3炼2 when both are
                     // set.
                     if (item.enhanceCurrent != 0) {
                        upgrade = (new StringBuffer("强")).append(item.enhanceCurrent).toString();
                     } else {
                        upgrade = null;
                     }

                     if (item.refineCurrent != 0) {
                        if (upgrade != null) {
                           upgrade = (new StringBuffer(String.valueOf(upgrade))).append("炼").append(item.refineCurrent).toString();
                        } else {
                           upgrade = (new StringBuffer("炼")).append(item.refineCurrent).toString();
                        }
                     }

                     if (upgrade != null) {
                        text = (new StringBuffer(String.valueOf(text))).append("\n<wcl=\"0x").append(((Integer)null).toHexString(59091)).append("\" >").append(upgrade).append("</w>").toString();
                     }

                     // Mode 1 shows the sell price or a not-sellable note. Any higher mode shows
                     // altPrice, with slotType, in the %G token. Negative modes add no price line.
                     if (this.mode > 0) {
                        if (this.mode == 1) {
                           if (!item.sellable) {
                              text = (new StringBuffer(String.valueOf(text))).append("\n<wcl=\"0x").append(((Integer)null).toHexString(16777215)).append("\" >不可卖店").append("</w>").toString();
                           } else {
                              text = (new StringBuffer(String.valueOf(text))).append("\n%G(0,").append(item.sellPrice).append(")").toString();
                           }
                        } else {
                           text = (new StringBuffer(String.valueOf(text))).append("\n%G(").append(this.slotType).append(",").append(item.altPrice).append(")").toString();
                        }
                     }
                  }
               } else {
                  text = null;
               }
            } else {
               // With no payload, the selected entry's plain label is shown.
               text = selected.label;
            }
         }

         if (text != null) {
            GameSystem.drawRichText(graphics, text, this.tooltipX, this.tooltipY, this.insetLeft + this.posX, this.insetTop + this.posY, this.innerWidth, this.innerHeight);
         }

         this.isPointerOver();
         graphics.setColor(color);
         // Restores the clip saved at the start, after the color.
         graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
      }

   }
}
