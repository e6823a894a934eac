package BaseFunc;

import IxviLix.MainCanvas;

public final class PacketDispatcher {

   GameSystem game;
   byte state;

   /**
    * Reads eight tables in a fixed order, each prefixed by an unsigned count byte from 0 to 255. A
    * zero count leaves that table's previous arrays in place. The position advances by the byte
    * count that readStrings returns.
    */
   private void readStringTables(byte[] bs, int pos) {
      int next = pos + 1;
      int count = bs[pos] & 255;
      if (count != 0) {
         GameSystem.firstTableIds = new byte[count];
         GameSystem.firstTableNames = new String[count];
         next += readStrings(bs, next, count, GameSystem.firstTableIds, GameSystem.firstTableNames);
      }

      int next2 = next + 1;
      count = bs[next] & 255;
      if (count != 0) {
         GameSystem.secondTableIds = new byte[count];
         GameSystem.secondTableNames = new String[count];
         next2 += readStrings(bs, next2, count, GameSystem.secondTableIds, GameSystem.secondTableNames);
      }

      int next3 = next2 + 1;
      count = bs[next2] & 255;
      if (count != 0) {
         GameSystem.thirdTableIds = new byte[count];
         GameSystem.thirdTableNames = new String[count];
         next3 += readStrings(bs, next3, count, GameSystem.thirdTableIds, GameSystem.thirdTableNames);
      }

      int next4 = next3 + 1;
      count = bs[next3] & 255;
      if (count != 0) {
         GameSystem.fourthTableIds = new byte[count];
         GameSystem.fourthTableNames = new String[count];
         next4 += readStrings(bs, next4, count, GameSystem.fourthTableIds, GameSystem.fourthTableNames);
      }

      int next5 = next4 + 1;
      count = bs[next4] & 255;
      if (count != 0) {
         GameSystem.fifthTableIds = new byte[count];
         GameSystem.fifthTableNames = new String[count];
         next5 += readStrings(bs, next5, count, GameSystem.fifthTableIds, GameSystem.fifthTableNames);
      }

      int next6 = next5 + 1;
      count = bs[next5] & 255;
      if (count != 0) {
         GameSystem.sixthTableIds = new byte[count];
         GameSystem.sixthTableNames = new String[count];
         next6 += readStrings(bs, next6, count, GameSystem.sixthTableIds, GameSystem.sixthTableNames);
      }

      int next7 = next6 + 1;
      count = bs[next6] & 255;
      if (count != 0) {
         GameSystem.seventhTableIds = new byte[count];
         GameSystem.seventhTableNames = new String[count];
         next7 += readStrings(bs, next7, count, GameSystem.seventhTableIds, GameSystem.seventhTableNames);
      }

      int next8 = next7 + 1;
      count = bs[next7] & 255;
      if (count != 0) {
         GameSystem.eighthTableIds = new byte[count];
         GameSystem.eighthTableNames = new String[count];
         GameSystem.eighthTableTexts = new String[count];

         // Each eighth-table entry is an id byte, a one-byte name length, the name, a two-byte
         // text length and the text.
         for(int i = 0; count > 0 && i < count; ++i) {
            GameSystem.eighthTableIds[i] = bs[next8++];
            byte len = bs[next8++];
            GameSystem.eighthTableNames[i] = Basic.readString(bs, next8, len);
            next8 += len;
            // the text length is a two-byte value
            int textLen = Basic.readInt(bs, next8, 2);
            next8 += 2;
            GameSystem.eighthTableTexts[i] = Basic.readString(bs, next8, textLen);
            next8 += textLen;
         }

      }
   }

   /**
    * Reads count key/value byte pairs. Keys 0, 1 and 3 are reduced to 0 or 1, and key 10 is scaled
    * by 100, so 255 gives 25500, which still fits a short.
    */
   private static void applyBasicSettings(byte[] bs, int pos) {
      int next = pos + 1;
      int count = bs[pos] & 255;
      boolean changed = false;

      for(int i = 0; i < count; ++i) {
         int key = bs[next++] & 255;
         // key 9 alone does not require the options to be reapplied
         if (key != 9) {
            changed = true;
         }

         byte val = bs[next++];
         switch(key) {
         case 0:
            Basic.option0Enabled = (byte)(val == 0 ? 0 : 1);
            break;
         case 1:
            Basic.option1Enabled = (byte)(val == 0 ? 0 : 1);
            break;
         case 2:
            Basic.option2Value = val;
            break;
         case 3:
            Basic.option3Enabled = (byte)(val == 0 ? 0 : 1);
            break;
         case 4:
            Basic.option4Value = val;
            break;
         case 6:
            Basic.option6Value = val;
            break;
         case 7:
            Basic.option7Value = val;
            break;
         case 8:
            Basic.option8Value = val;
            break;
         case 10:
            Basic.option10Value = (short)((val & 255) * 100);
         }

         // While settings screen 1209 is open, its controls follow the new values.
         if (GameSystem.screenId == 1209 && GameSystem.settings != null) {
            for(int j = 0; j < GameSystem.settings.length; ++j) {
               if (GameSystem.settings[j].type == key) {
                  GameSystem.settings[j].selectByValue(val);
                  GameSystem.settingSelections[j] = GameSystem.settings[j].selectedIndex;
               }
            }
         }
      }

      // Applied once, after all pairs have been read.
      if (changed) {
         Basic.applyOptions();
      }

   }

   /**
    * The layout is a 4-byte owner id, a 2-byte slot index and a 2-byte quantity. Only the first
    * slot with that index is changed, and a quantity of 0 empties the slot.
    */
   private static void updateSlotValue(byte[] bs, int pos) {
      int id = Basic.readInt(bs, pos, 4);
      pos += 4;
      int index = Basic.readInt(bs, pos, 2);
      pos += 2;
      short quantity = (short)Basic.readInt(bs, pos, 2);
      if (id == GameSystem.hero.slotOwnerId) {
         for(int i = 0; GameSystem.hero.slots != null && i < GameSystem.hero.slots.length; ++i) {
            if (GameSystem.hero.slots[i] != null && GameSystem.hero.slots[i].index == index) {
               GameSystem.hero.slots[i].quantity = quantity;
               if (GameSystem.hero.slots[i].quantity == 0) {
                  GameSystem.hero.slots[i] = null;
               }
               break;
            }
         }
      }
   }

   private static void updateSkillSleep(byte[] bs, int pos) {
      int count = Basic.readInt(bs, pos, 2);
      pos += 2;

      // Each entry is 4 bytes and is consumed even when the hero has no such skill.
      for(int i = 0; i < count; ++i) {
         int index = Basic.readInt(bs, pos, 2);
         pos += 2;
         short cooldown = (short)Basic.readInt(bs, pos, 2);
         pos += 2;
         Skill skill = GameSystem.hero.findSkill(index);
         if (skill != null) {
            skill.cooldown = cooldown;
         }
      }

   }

   private void readItemList2(byte[] bs, int pos) {
      GameSystem.hero.inStall = bs[pos++] == 1;
      // The stall name is set only when the stall opens with no bag. The bag is rebuilt at
      // slotCounts[0] entries on every update.
      if (GameSystem.hero.inStall) {
         if (GameSystem.hero.bagItems == null) {
            GameSystem.hero.nameText = GameSystem.hero.name + "的旺铺";
         }

         GameSystem.hero.bagItems = new Item[GameSystem.hero.slotCounts[0]];
         GameSystem.hero.level2 = 0;
         GameSystem.hero.scrollOffset = 0;
         int count = bs[pos++] & 255;

         for(int i = 0; i < count; ++i) {
            pos += readItemSlot(bs, pos, GameSystem.hero.bagItems, i);
         }

      } else {
         if (GameSystem.hero.bagItems != null) {
            this.game.leaveStall(true);
         }

      }
   }

   private static void readSettingTable(byte[] bs, int pos) {
      int key = Basic.readInt(bs, pos, 2);
      GameSystem.settingPageId = key;
      pos += 2;
      int nameLen = bs[pos++] & 255;
      GameSystem.settingPageTitle = Basic.readString(bs, pos, nameLen);
      pos += nameLen;
      int optionCount = bs[pos++] & 255;
      // Skips 16 bytes that are not used here. An option count of 0 keeps the previous settings.
      pos += 16;
      if (optionCount > 0) {
         GameSystem.settings = new Setting[optionCount];

         for(int i = 0; i < optionCount; ++i) {
            GameSystem.settings[i] = new Setting();
            pos += GameSystem.settings[i].readFrom(bs, pos);
         }

      }
   }

   private void readPurchaseRecords(byte[] bs, int pos) {
      this.game.currentPage = Basic.readInt(bs, pos, 2);
      pos += 2;
      this.game.totalCount = Basic.readInt(bs, pos, 4);
      pos += 4;
      this.game.listReady = true;
      int count = bs[pos++] & 255;
      this.game.clearChatRecords();

      // Each record takes 25 bytes plus the lengths of both names. The list is cleared first, so
      // these records replace the old ones.
      for(; count > 0; --count) {
         ChatRecord info = new ChatRecord();
         long time = Basic.readLong(bs, pos, 8);
         pos += 8;
         int senderId = Basic.readInt(bs, pos, 4);
         pos += 4;
         int len = bs[pos++] & 255;
         String senderName = Basic.readString(bs, pos, len);
         pos += len;
         int itemTypeId = Basic.readInt(bs, pos, 4);
         pos += 4;
         len = bs[pos++] & 255;
         String itemName = Basic.readString(bs, pos, len);
         pos += len;
         String msg = "";
         msg = msg + "购买了 " + itemName;
         int quantity = Basic.readInt(bs, pos, 2);
         pos += 2;
         msg = msg + " X" + quantity + ",";
         byte moneyType = bs[pos++];
         int price = Basic.readInt(bs, pos, 4);
         pos += 4;
         msg = msg + "价格 %G(" + moneyType + "," + price + ")";
         info.setContent(msg, time, senderId, senderName);
         this.game.addChatRecord(info);
      }

   }

   /**
    * Each title entry fills one of three slots, with two colours per slot. Index 2 fills titles[1]
    * and titleColors[2] and [3]. The arrays are rebuilt, so slots missing from the packet are
    * emptied.
    */
   private static void readNpcTitles(byte[] bs, int pos) {
      int npcId = Basic.readInt(bs, pos, 4);
      pos += 4;
      NPC npc = GameSystem.npcs.findNpc(npcId);
      if (npc != null) {
         int titleCount = bs[pos++] & 255;
         if (titleCount > 0) {
            npc.titles = new String[3];
            npc.titleColors = new int[6];
            if (npcId == GameSystem.hero.id) {
               GameSystem.hero.titleValues = new short[3];
            }
         } else {
            npc.titles = null;
            npc.titleColors = null;
            if (npcId == GameSystem.hero.id) {
               for(int i = 0; i < GameSystem.hero.titleValues.length; ++i) {
                  GameSystem.hero.titleValues[i] = 0;
               }
            }
         }

         while(titleCount > 0) {
            int titleIndex = bs[pos++];
            int extra = Basic.readInt(bs, pos, 2);
            pos += 2;
            // An entry with an out-of-range index is still consumed but discarded.
            boolean validIndex = titleIndex >= 1 && titleIndex <= npc.titles.length;
            if (validIndex && npcId == GameSystem.hero.id && titleIndex <= GameSystem.hero.titleValues.length) {
               GameSystem.hero.titleValues[titleIndex - 1] = (short)extra;
            }

            int len = bs[pos++] & 255;
            String title = Basic.readString(bs, pos, len);
            pos += len;
            int color1 = Basic.readInt(bs, pos, 4);
            pos += 4;
            int color2 = Basic.readInt(bs, pos, 4);
            pos += 4;
            if (validIndex) {
               npc.titles[titleIndex - 1] = title;
               npc.titleColors[(titleIndex - 1) * 2] = color1;
               npc.titleColors[(titleIndex - 1) * 2 + 1] = color2;
            }
            --titleCount;
         }

         // On screen 1131 the hero's values are copied, so later edits do not change the copy.
         if (GameSystem.screenId == 1131 && npcId == GameSystem.hero.id) {
            if (GameSystem.hero.titleValues == null) {
               GameSystem.hero.savedTitleValues = null;
               return;
            }

            GameSystem.hero.savedTitleValues = new short[GameSystem.hero.titleValues.length];
            System.arraycopy(GameSystem.hero.titleValues, 0, GameSystem.hero.savedTitleValues, 0, GameSystem.hero.titleValues.length);
         }

      }
   }

   private void readSkillList(byte[] bs, int pos) {
      this.game.currentPage = Basic.readInt(bs, pos, 2);
      pos += 2;
      this.game.totalCount = Basic.readInt(bs, pos, 2);
      pos += 2;
      if (this.game.totalCount == 0) {
         this.game.pageCount = 1;
      } else {
         // Rounds up, so 25 records at a page size of 10 gives (24 / 10) + 1 = 3 pages. An empty
         // list still counts as one page.
         this.game.pageCount = (this.game.totalCount - 1) / this.game.pageSize + 1;
      }

      int count = bs[pos++] & 255;
      this.game.listReady = true;
      if (count > 0) {
         this.game.skillList = new SkyVector();

         while(count > 0) {
            Skill skill = new Skill();
            pos += skill.load(bs, pos, (byte)17);
            // Peeks at the id without advancing, because readHeader reads from the same position.
            int comCount = Basic.readInt(bs, pos, 2);
            SimpleComm com = GameSystem.hero.findCommById(comCount);
            if (com == null) {
               com = new SimpleComm();
               GameSystem.hero.commands.add(com);
            }

            pos += com.readHeader(bs, pos);
            skill.cooldown = (short)com.extraLength;
            // Skips one byte. The second load, in mode 4, is present only for enabled skills.
            ++pos;
            if (skill.enabled) {
               pos += skill.load(bs, pos, (byte)4);
            }

            this.game.skillList.add(skill);
            if (this.game.markedSkillIds.get(new Integer(skill.uniqueId)) != null) {
               skill.active = true;
            } else {
               skill.active = false;
            }

            --count;
         }

      }
   }

   /**
    * The layout is a 2-byte id, one skipped byte, a named label and a value with a 2-byte length.
    * The search runs from the end, only the first match is updated, and an unknown id is ignored.
    */
   private void setNameById(byte[] bs, int pos) {
      int id = Basic.readInt(bs, pos, 2);
      pos += 2;
      ++pos;
      int nameLen = bs[pos++] & 255;
      String optionName = Basic.readString(bs, pos, nameLen);
      pos += nameLen;
      int optionCount = Basic.readInt(bs, pos, 2);
      pos += 2;
      String optionValue = Basic.readString(bs, pos, optionCount);

      for(int i = this.game.optionIds.length; --i >= 0; ) {
         if (this.game.optionIds[i] == id) {
            this.game.optionValues[i] = optionValue;
            break;
         }
      }

   }

   /**
    * Entry point for one received packet. The first two bytes hold the declared length and bytes 3
    * and 4 the command; a packet whose declared length exceeds the buffer is dropped silently. Any
    * exception is caught and reported with the command, the connection status and a dump of the
    * packet, so one bad packet never reaches the caller.
    */
   public final void handlePacket(byte[] bs) {
      int cmd = 0;

      try {
         if (Basic.readInt(bs, 0, 2) > bs.length) {
            return;
         }

         cmd = Basic.readInt(bs, 3, 2);
         // commands up to 1600 and those above go to separate dispatchers
         if (cmd <= 1600) {
            this.handlePacket2(cmd, bs);
         } else {
            this.handleExtendedPacket(cmd, bs);
         }

         // This wait logic only runs while screen 30 is shown. A reply other than the expected
         // command leaves the wait in place, except that 1650 also counts as a reply to 1503, and
         // 1303 cancels the wait and returns to the previous screen.
         if (GameSystem.awaitingResponse && GameSystem.screenId == 30) {
            if (cmd != GameSystem.expectedCommand && (GameSystem.expectedCommand != 1503 || cmd != 1650)) {
               if (cmd == 1303) {
                  GameSystem.awaitingResponse = false;
                  GameSystem.expectedCommand = 0;
                  GameSystem.openFlag = false;
                  if (GameSystem.previousScreen == 12) {
                     this.game.resetView();
                     this.game.enterScreen(12);
                  } else {
                     this.game.goBack();
                  }
               }

               return;
            }

            if (cmd == 1615) {
               this.game.lastSelection = null;
            }

            if (cmd != 1503) {
               if (cmd == 1606) {
                  this.game.closeDialog();
                  this.game.openPanel(GameSystem.targetScreen);
               } else if (GameSystem.targetScreen != 0) {
                  if (cmd == 1520 && (GameSystem.previousScreen == 1122 || GameSystem.previousScreen == 1124)) {
                     this.game.closeWindow();
                     GameSystem.hero.removeTaskByIdAlt(Basic.readInt(GameSystem.requestData, 0, 2));
                     this.game.goBack();
                     this.game.closeWindow();
                     if (GameSystem.previousScreen == 1124) {
                        this.game.goBack();
                     }

                     this.game.openScreen(1122);
                  } else {
                     this.game.goBack();
                     this.game.closeWindow();
                     if (GameSystem.targetScreen != 1143 && GameSystem.targetScreen != 1229) {
                        if (cmd == 1662 && GameSystem.hero.currentEvent != null && GameSystem.hero.currentEvent.params[0] == 100) {
                           this.game.showScreen(1231, GameSystem.openFlag);
                        } else {
                           this.game.showScreen(GameSystem.targetScreen, GameSystem.openFlag);
                        }
                     } else {
                        this.game.showScreenWithOptions(GameSystem.targetScreen, GameSystem.openFlag, 0, 0, 0, false, true, false);
                     }
                  }
               } else if (cmd == 1650) {
                  this.game.goBack();
               }
            }

            // Reached only for an accepted reply. The wait state is cleared and input is
            // re-enabled, so a reply that never arrives leaves input disabled.
            GameSystem.expectedCommand = 0;
            GameSystem.awaitingResponse = false;
            GameSystem.openFlag = false;
            this.game.waitingText = null;
            MainCanvas.enableInput();
         }

      } catch (Exception e) {
         Basic.reportError(100, cmd + ":" + GameSystem.connection.status + ":" + Basic.dumpBytes(bs, 100) + ":" + e.toString());
      }
   }

   public final void readMenuTree(byte[] bs, int pos) {
      this.game.menuVersion = Basic.readLong(bs, pos, 8);
      pos += 8;
      int count = Basic.readInt(bs, pos, 2);
      pos += 2;
      SkyVector list = new SkyVector();

      while(count > 0) {
         // Each menu is linked both ways against every menu read so far, so a parent may arrive
         // before or after its children.
         Menu root = new Menu(0, 0, "", 0, 0);
         pos += root.load(bs, pos);

         for(int i = 0; i < list.size; ++i) {
            Menu ancestor = (Menu)list.items[i];
            if (root.parentType == ancestor.type) {
               root.parent = ancestor;
               if (ancestor.children == null) {
                  ancestor.children = new SkyVector();
               }

               Menu last = null;

               // insert keeping the children sorted by order
               for(int j = ancestor.children.size; j >= 0; --j) {
                  if (j > 0) {
                     last = (Menu)ancestor.children.items[j - 1];
                  } else {
                     last = null;
                  }

                  if (last == null || last.order < root.order) {
                     ancestor.children.insert(root, j);
                     break;
                  }
               }
            }

            if (ancestor.parentType == root.type) {
               ancestor.parent = root;
               if (root.children == null) {
                  root.children = new SkyVector();
               }

               Menu last = null;

               for(int j = root.children.size; j >= 0; --j) {
                  if (j > 0) {
                     last = (Menu)root.children.items[j - 1];
                  } else {
                     last = null;
                  }

                  if (last == null || last.order < ancestor.order) {
                     root.children.insert(ancestor, j);
                     break;
                  }
               }
            }
         }

         list.add(root);
         if (root.type == 1) {
            GameSystem.mainMenu = root;
         }

         if (root.type == 1000) {
            GameSystem.secondaryMenu = root;
         }

         --count;
      }

      // Runs only after the whole tree is linked.
      BigUIGame.initMenus();
   }
}
