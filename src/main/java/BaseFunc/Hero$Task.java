package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class Hero$Task {
   final Hero hero;
   public int taskId;
   public int level;
   public byte category;
   public int targetId;
   public int rewardId;
   public int textWidth;
   public byte[] rawText;
   public SkyVector parsedText;
   public String title;
   public String description;
   public String objective;
   public String rewardText;
   public byte kind;
   public byte state;
   public short timeLimit;
   public long timeStamp;
   public String[] choiceTexts;
   public String[] choiceHints;
   public Item focusItem;
   public byte needCount;
   public byte curCount;
   public int[] rewardPairs;
   public byte rewardFlags;
   public long rewardExp;
   public long timeLimitMs;
   public Item[] rewardItems;
   public Item[] choiceItems;
   public byte[] conditionTypes;
   public byte[][] conditions;
   public short[] maxProgress;
   public short[] progress;
   public byte changedIndex;
   int extraValue;
   byte extraMode;
   byte extraFlag;
   int[] conditionWidths;

   public Hero$Task(Hero hero) {
      this.hero = hero;
      this.changedIndex = -1;
      this.conditionWidths = null;
   }

   // Splits the decoded text into the parts separated by "||"
   private static String[] splitSections(byte[] data) {
      int start = 0;
      String[] parts = null;
      if (data != null) {
         String text = Basic.decodeUtf8(data, 0, -1);
         int count = 1;

         for(int pos = text.indexOf("||"); pos > 0; pos = text.indexOf("||", pos)) {
            count++;
            pos += 2;
         }

         parts = new String[count];
         int pos = text.indexOf("||");
         int index = 0;

         while (pos > 0) {
            parts[index] = text.substring(start, pos);
            start = pos + 2;
            pos = text.indexOf("||", start);
            index++;
         }

         parts[index] = text.substring(start);
      }

      return parts;
   }

   public final int drawSummary(Graphics g, int x, int y, int width, boolean scrolling, boolean expanded, boolean showMark) {
      int height = 0;
      if (this.title != null) {
         String text = this.title;
         int diff = this.level - this.hero.level;
         if (diff >= 5) {
            g.setColor(15663104);
         } else if (diff >= 2 && diff <= 4) {
            g.setColor(16737280);
         } else if (diff >= -1 && diff <= 1) {
            g.setColor(15257344);
         } else if (diff >= -4 && diff <= -2) {
            g.setColor(65280);
         } else if (diff <= -5) {
            g.setColor(10329501);
         }

         byte icon = -1;
         switch(this.state) {
         case 0:
         case 2:
            icon = (byte)(this.kind == 1 ? 8 : 6);
            break;
         case 1:
            icon = 4;
            break;
         case 3:
            icon = (byte)(this.kind == 1 ? 2 : 0);
            break;
         case 5:
            icon = 4;
         case 4:
         default:
            break;
         }

         int textX;
         int iconWidth;
         if (icon != -1) {
            GameSystem.taskIcons.drawFrame(g, icon, x, y, 0);
            iconWidth = GameSystem.taskIcons.frames[icon].getWidth();
            textX = x + iconWidth;
         } else {
            iconWidth = 0;
            textX = x;
         }

         width -= iconWidth;
         if (showMark) {
            int mark = 0;
            if (this.state == 1) {
               mark = 158;
            } else if (this.state == 3) {
               mark = 159;
            } else if (this.state == 5) {
               mark = 163;
            }

            if (mark != 0) {
               GameSystem.markIcons.drawAnchored(g, mark, x + width + iconWidth, y, 24, 0);
               width -= GameSystem.markIcons.frames[mark].getWidth();
            }
         }

         Basic.counter = Basic.drawTextLimited(g, text, textX, y - 1, Basic.counter, width, scrolling);
         height = GameSystem.lineHeight;
      }

      return height;
   }

   public final int drawDetail(Graphics g, int top, boolean locked, int focus) {
      int startY = top + 40;
      int areaWidth = GameSystem.screenWidth - 50;
      g.setColor(16777215);
      int y;
      if (this.title != null) {
         g.drawString(this.title, 20, startY, 0);
         y = startY + GameSystem.lineHeight;
         String status = "\u5b8c\u6210\u72b6\u6001\uff1a";
         if (this.state == 1) {
            status = status + " \u672a\u5b8c\u6210";
         } else if (this.state == 3) {
            status = status + " \u5df2\u5b8c\u6210";
         } else if (this.state == 5) {
            status = status + " \u5df2\u5931\u8d25";
         }

         g.drawString(status, 20, y, 0);
         y += GameSystem.lineHeight;
      } else {
         y = startY;
      }

      if (GameSystem.screenHeight >= 240) {
         g.drawString("\u4efb\u52a1\u63cf\u8ff0\uff1a", 20, y, 0);
         y += GameSystem.lineHeight;
      }

      if (this.rawText != null) {
         y += Basic.drawText(g, Basic.decodeUtf8(this.rawText, 0, -1), 20, y, areaWidth);
      }

      g.setColor(16777215);
      int boxWidth = areaWidth + 10;
      int extra = GameSystem.lineHeight * 2;
      int boxHeight = this.conditions != null && this.conditions.length > 0 ? (this.conditions.length + 1) * GameSystem.lineHeight : 2 * GameSystem.lineHeight;
      boxHeight += extra;
      if (this.rewardItems != null) {
         extra = GameSystem.itemCells.frames[0].getHeight();
         boxHeight += extra;
      }

      if (this.choiceItems != null) {
         extra = GameSystem.itemCells.frames[0].getHeight();
         if (GameSystem.lineHeight > extra) {
            extra = GameSystem.lineHeight;
         }

         boxHeight += extra;
      }

      if (y < GameSystem.screenHeight - 40 - boxHeight) {
         y = GameSystem.screenHeight - 40 - boxHeight;
      }

      int shift = y + boxHeight - startY;
      GameSystem.fillPanel(g, 20, y, boxWidth, boxHeight, 2121805);
      BigUIGame game = MainCanvas.game;
      GameSystem.drawPanelBorder(g, GameSystem.panelStyle, y, boxWidth, boxHeight, 17, 7);
      y += 5;
      if (MainCanvas.pointerDown) {
         focus = -1;
      }

      int labelHeight = Basic.drawText(g, "\u6761\u4ef6\uff1a", 30, y, -1);
      int textX = 30 + Basic.measureWidth("\u6761\u4ef6\uff1a");
      if (this.conditions != null && this.conditions.length > 0) {
         if (this.conditionWidths == null) {
            this.conditionWidths = new int[this.conditions.length];
         }

         for(int i = 0; i < this.conditions.length; ++i) {
            String condition = Basic.decodeUtf8(this.conditions[i], 0, -1);
            this.conditionWidths[i] = Basic.drawTextLimited(g, condition + " " + this.progress[i] + "/" + this.maxProgress[i], textX, y, this.conditionWidths[i], boxWidth - textX, true);
            y += GameSystem.lineHeight;
         }
      } else {
         Basic.drawText(g, "\u65e0", textX, y, -1);
         y = y + labelHeight;
      }

      int rewardX = 30 + Basic.measureWidth("\u5956\u52b1\uff1a");
      if (this.rewardExp % 10000L == 0L && this.rewardExp != 0L) {
         y += Basic.drawText(g, "\u5956\u52b1\uff1a" + this.rewardExp / 10000L + "\u4e07\u7ecf\u9a8c", 30, y, -1) + 3;
      } else {
         y += Basic.drawText(g, "\u5956\u52b1\uff1a" + this.rewardExp + "\u7ecf\u9a8c", 30, y, -1) + 3;
      }

      Basic.counter = Basic.drawTextLimited(g, this.rewardText, rewardX, y, Basic.counter, boxWidth - rewardX, true);
      y += GameSystem.lineHeight;
      int itemX = 30 + Basic.measureWidth("\u5956\u52b1\uff1a");
      // bit 1: reward items pending, bit 2: choice items pending
      byte groups = 0;
      if (this.rewardItems != null) {
         groups = 1;
      }

      if (this.choiceItems != null) {
         groups = (byte)(groups | 2);
      }

      while (groups > 0) {
         int row;
         Item[] items;
         if ((groups & 1) != 0) {
            items = this.rewardItems;
            row = 0;
            groups &= 0xfe;
         } else if ((groups & 2) != 0) {
            Basic.drawText(g, "\u9009\u62e9\uff1a", 30, y, -1);
            items = this.choiceItems;
            row = 1;
            groups &= 0xfd;
         } else {
            row = 0;
            items = null;
         }

         if (items != null) {
            for(int i = 0; i < items.length; ++i) {
               if (items[i] != null) {
                  int cellX = itemX + i * 40;
                  items[i].drawIcon(g, cellX, y, 0, true, false);
                  if (!locked && focus < 0 && MainCanvas.isTappedIn(cellX, y, cellX + 38, y + 38)) {
                     if (this.hero.gameSystem.selectedIndex == i) {
                        MainCanvas.setHeldKeys(131072);
                     }

                     focus = i;
                  }

                  if (!locked && focus == i && MainCanvas.releasedIn(cellX, y, cellX + 38, y + 38)) {
                     MainCanvas.setHeldKeys(131072);
                  }

                  if (this.hero.gameSystem.selectedRow == row && focus == i && y < GameSystem.screenHeight - 58) {
                     GameSystem.cursorSprite.drawAnimated(g, 13, GameSystem.animTick, cellX - 2, y - 2, null);
                     GameSystem.setTipAnchor(cellX + 19, y + 38 + 2);
                     this.hero.gameSystem.drawItemDetail(g, items, i, itemX, 0, boxWidth, y, (byte)0, (byte)0, true, false);
                  }
               }
            }

            y += GameSystem.itemCells.frames[0].getHeight() + 5;
         }
      }

      return focus & 255 | shift << 8;
   }

   // Reads the sections selected by the mask byte and returns the number of bytes consumed
   public final int readFrom(byte[] data, int offset) {
      this.taskId = Basic.readUnsignedInt(data, offset, 2);
      int pos = offset + 2;
      byte mask = data[pos];
      ++pos;
      this.changedIndex = -1;
      if ((mask & 2) != 0) {
         int length = data[pos] & 255;
         ++pos;
         this.title = null;
         byte[] bytes = new byte[length];
         System.arraycopy(data, pos, bytes, 0, length);
         this.title = Basic.decodeUtf8(bytes, 0, -1);
         pos += length;
         this.level = data[pos] & 255;
         ++pos;
         this.category = data[pos];
         ++pos;
         this.targetId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         length = data[pos] & 255;
         ++pos;
         this.description = Basic.decodeUtf8(data, pos, length);
         pos += length;
         this.rewardId = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
         length = data[pos] & 255;
         ++pos;
         this.objective = Basic.decodeUtf8(data, pos, length);
         pos += length;
         this.kind = data[pos];
         ++pos;
         this.timeLimit = (short)Basic.readUnsignedInt(data, pos, 2);
         pos += 2;
         String prefix = "[" + this.level + "]";
         String tag;
         String shownTag;
         if (this.category <= 0) {
            tag = "";
         } else {
            tag = Hero.categoryTags[this.category - 1];
         }

         shownTag = tag;
         if (this.category == 12 && this.kind == 1) {
            shownTag = Hero.categoryTags[1];
         }

         this.title = prefix + shownTag + this.title;
      }

      if ((mask & 4) != 0) {
         int length = Basic.readUnsignedInt(data, pos, 2);
         pos += 2;
         byte[] bytes = new byte[length];
         System.arraycopy(data, pos, bytes, 0, length);
         pos += length;
         this.choiceTexts = splitSections(bytes);
         length = Basic.readUnsignedInt(data, pos, 2);
         pos += 2;
         bytes = new byte[length];
         System.arraycopy(data, pos, bytes, 0, length);
         pos += length;
         this.choiceHints = splitSections(bytes);
         length = Basic.readUnsignedInt(data, pos, 2);
         pos += 2;
         this.rawText = null;
         this.rawText = new byte[length];
         System.arraycopy(data, pos, this.rawText, 0, length);
         pos += length;
         if (this.rawText != null) {
            String text = Basic.decodeUtf8(this.rawText, 0, -1);
            this.parsedText = TextFunction.parseTags(text);
         }

         if (this.kind == 3) {
            this.needCount = data[pos];
            ++pos;
            this.curCount = data[pos];
            ++pos;
            this.timeStamp = Basic.readLongBE(data, pos, 8);
            pos += 8;
         } else if (this.kind == 4) {
            this.timeStamp = Basic.readLongBE(data, pos, 8);
            pos += 8;
         }
      }

      if ((mask & 8) != 0) {
         int count = data[pos] & 255;
         ++pos;
         this.conditionTypes = null;
         this.maxProgress = null;
         if (this.conditions != null) {
            for(int i = 0; i < this.conditions.length && this.conditions[i] != null; ++i) {
               this.conditions[i] = null;
            }

            this.conditions = null;
         }

         this.conditionTypes = new byte[count];
         this.maxProgress = new short[count];
         this.conditions = new byte[count][];
         if (this.progress == null) {
            this.progress = new short[count];

            for(int i = 0; i < count; ++i) {
               this.progress[i] = 0;
            }
         }

         for(int i = 0; i < count; ++i) {
            this.conditionTypes[i] = data[pos];
            ++pos;
            int length = data[pos] & 255;
            ++pos;
            if (this.conditions[i] == null) {
               this.conditions[i] = new byte[length];
            }

            System.arraycopy(data, pos, this.conditions[i], 0, length);
            pos += length;
            this.maxProgress[i] = (short)Basic.readUnsignedInt(data, pos, 2);
            pos += 2;
         }
      }

      if ((mask & 16) != 0) {
         this.rewardFlags = data[pos];
         ++pos;
         if ((this.rewardFlags & 1) != 0) {
            this.rewardExp = Basic.readLongBE(data, pos, 8);
            pos += 8;
         }

         int money = 0;
         if ((this.rewardFlags & 2) != 0) {
            money = Basic.readUnsignedInt(data, pos, 4);
            pos += 4;
         }

         if ((this.rewardFlags & 4) != 0) {
            int count = data[pos] & 255;
            ++pos;
            if (count > 0) {
               this.rewardItems = new Item[count];
            }

            for(int i = 0; i < count; ++i) {
               this.rewardItems[i] = new Item();
               pos += this.rewardItems[i].readFrom(data, pos, (byte)4, 0);
               this.rewardItems[i].quantity = (short)Basic.readUnsignedInt(data, pos, 2);
               this.rewardItems[i].refresh();
               pos += 2;
            }
         }

         if ((this.rewardFlags & 8) != 0) {
            int count = data[pos] & 255;
            this.rewardPairs = new int[(count + 1) * 2];
            ++pos;

            for(int i = 1; i <= count; ++i) {
               this.rewardPairs[i * 2] = data[pos];
               ++pos;
               this.rewardPairs[i * 2 + 1] = Basic.readUnsignedInt(data, pos, 4);
               pos += 4;
            }
         }

         if ((this.rewardFlags & 16) != 0) {
            int count = data[pos] & 255;
            ++pos;
            if (count > 0) {
               this.choiceItems = new Item[count];
            }

            for(int i = 0; i < count; ++i) {
               this.choiceItems[i] = new Item();
               pos += this.choiceItems[i].readFrom(data, pos, (byte)4, 0);
               this.choiceItems[i].quantity = (short)Basic.readUnsignedInt(data, pos, 2);
               this.choiceItems[i].refresh();
               pos += 2;
            }
         }

         if (this.rewardPairs == null) {
            this.rewardPairs = new int[2];
         }

         this.rewardPairs[0] = 0;
         this.rewardPairs[1] = money;
         this.textWidth = 0;
         this.rewardText = "";

         for(int i = 0; i < this.rewardPairs.length / 2; ++i) {
            if (this.rewardPairs[i * 2 + 1] != 0) {
               this.textWidth += GameSystem.measureCurrency((long)this.rewardPairs[i * 2 + 1], (byte)this.rewardPairs[i * 2 + 0]) + Basic.measureWidth(",") + 3;
               this.rewardText += "%G(" + this.rewardPairs[i * 2 + 0] + "," + this.rewardPairs[i * 2 + 1] + ")";
               if (i != this.rewardPairs.length / 2 - 1) {
                  this.rewardText += ", ";
               }
            }
         }
      }

      if ((mask & 1) != 0) {
         this.state = data[pos];
         ++pos;
         if (this.state == 2) {
            if (this.kind == 3) {
               if (this.timeStamp > GameSystem.serverTime && this.curCount >= this.needCount) {
                  this.state = 6;
               }
            } else if (this.kind == 4 && this.timeStamp < GameSystem.serverTime) {
               this.state = 6;
            }
         }

         MAP map = NPC.currentMap();
         if (map != null) {
            for(int i = map.sprites.size - 1; i >= 0; --i) {
               ActionList list = (ActionList)map.sprites.items[i];

               for(int j = 0; j < list.actionCount && list.actions[j] != null; ++j) {
                  if (Basic.readUnsignedInt(list.actions[j], 0, 2) == this.taskId) {
                     list.actions[j][2] = this.state;
                  }
               }

               list.sortActions();
            }
         }

         if (this.state == 1 || this.state == 3) {
            int count = data[pos] & 255;
            ++pos;
            if (this.progress == null) {
               this.progress = new short[count];
            }

            for(int i = 0; i < count; ++i) {
               short value = (short)((int)Basic.readLongBE(data, pos, 2) & '\uffff');
               pos += 2;
               if (this.progress[i] != value) {
                  this.progress[i] = value;
                  this.changedIndex = (byte)i;
               }
            }

            if (this.timeLimit > 0) {
               this.timeLimitMs = (long)(Basic.readUnsignedInt(data, pos, 4) * 1000);
               pos += 4;
            }
         }
      }

      if ((mask & 32) != 0) {
         this.extraFlag = data[pos];
         ++pos;
         this.extraMode = data[pos];
         ++pos;
         this.extraValue = Basic.readUnsignedInt(data, pos, 4);
         pos += 4;
      }

      return pos - offset;
   }

   public final boolean precedes(Hero$Task other) {
      boolean result = true;
      if (this.state <= other.state) {
         if (this.state < other.state) {
            result = false;
         } else if (this.category < other.category) {
            if (other.kind == 3 && this.kind != 3 && this.category != 1) {
               result = false;
            }
         } else if (this.category <= other.category) {
            if (this.kind != 3 || other.kind == 3) {
               if (this.kind != 3 && other.kind == 3) {
                  result = false;
               } else if (this.level <= other.level) {
                  result = false;
               }
            }
         } else if (this.kind != 3 || other.kind == 3 || other.category == 1) {
            result = false;
         }
      }

      return result;
   }
}
