/*
 * Decodes one received packet and applies its payload to game state. handlePacket checks the
 * declared length, reads the command number and sends commands up to 1600 to handlePacket2 and
 * higher ones to handleExtendedPacket. Both dispatchers read the same header: byte 2 picks the
 * payload offset, and a non-zero two-byte value at bytes 5 and 6 goes to the connection instead of
 * to a case. Each case, and each private reader it calls, moves a cursor through the payload, and
 * many readers return the number of bytes they consumed. The results land in GameSystem's static
 * fields (hero, npcs, lists) and in the game instance, and after dispatch handlePacket clears a
 * pending wait on screen 30 when the awaited reply arrives.
 */
package BaseFunc;

import IxviLix.MainCanvas;
import javax.microedition.rms.RecordStore;

public final class PacketDispatcher {
    /**
     * Request id taken from byte 5 of the last packet whose byte 2 was 1. It persists between
     * packets, and case 1662 compares it with the hero's three pending request ids to pick the
     * auction page slot.
     */
    byte state;
    /**
     * The game instance that the cases write to; it is set once, in the constructor.
     */
    GameSystem game;

    /**
     * Almost every case dereferences game, so the system passed here must not be null.
     */
    PacketDispatcher(GameSystem system) {
        game = system;
    }

    // Reads count pairs of (code byte, length-prefixed text); returns the bytes consumed.
    private static int readStrings(byte[] data, int pos, int count, byte[] codes, String[] texts) {
        // Each entry is a code byte, a length byte and that many bytes of text decoded by
        // Basic.decodeUtf8. Starting at pos 10 with two entries of text lengths 3 and 0, the
        // cursor ends at 10 + (2 + 3) + (2 + 0) = 17, so 7 is returned. codes and texts need room
        // for count entries.
        int cursor = pos;
        for (int k = 0; count > 0 && k < count; k++) {
            int next = cursor + 1;
            codes[k] = data[cursor];
            int lenPos = next + 1;
            // The length byte is used without masking, so only values 0 to 127 give a non-negative
            // length.
            byte len = data[next];
            texts[k] = Basic.decodeUtf8(data, lenPos, len);
            cursor = lenPos + len;
        }
        return cursor - pos;
    }

    // Updates the bag item and its copy in the given slot array (slot -1 searches for it); returns the bytes consumed.
    private static int readItemSlot(byte[] data, int pos, Item[] items, int slot) {
        // The record is a bag index, an item index, a two-byte quantity for the bag item, a
        // two-byte quantity for the slot copy, a bind-state byte and a four-byte expiry time.
        // setIndex stays a signed byte, while itemIndex is masked to 0-255 before the lookup in
        // hero.itemSlots.
        int p2 = pos + 1;
        byte setIndex = data[pos];
        int p3 = p2 + 1;
        int itemIndex = data[p2] & 0xff;
        Item item = GameSystem.hero.itemSlots[setIndex][itemIndex];
        // An explicit slot that is still empty gets its own Item built from the bag item. A slot
        // that is already filled keeps its copy, and only that copy's fields are overwritten
        // below.
        if (slot != -1 && items[slot] == null) {
            items[slot] = new Item(item);
        } else if (slot == -1) {
            for (int k = 0; k < items.length; k++) {
                if (items[k] != null && items[k].bagIndex == setIndex && items[k].slotIndex == itemIndex) {
                    slot = k;
                    break;
                }
            }
        }
        int result;
        // The update needs both a slot and a bag item. The bag item and the slot copy take
        // separate quantities, so the two can differ.
        if (slot != -1 && item != null) {
            int quantityValue = Basic.readUnsignedInt(data, p3, 2);
            int p7 = p3 + 2;
            item.quantity = (short) quantityValue;
            items[slot].quantity = (short) Basic.readUnsignedInt(data, p7, 2);
            int p8 = p7 + 2;
            Item slotItem = items[slot];
            int p9 = p8 + 1;
            slotItem.bindState = data[p8];
            items[slot].expireTime = Basic.readUnsignedInt(data, p9, 4);
            int p10 = p9 + 4;
            // inShortcut on the bag item records that a slot refers to it. It is cleared again
            // just below when the slot copy drops to quantity 0 and the slot is emptied.
            item.inShortcut = true;
            if (items[slot].quantity == 0) {
                items[slot] = null;
                item.inShortcut = false;
            }
            // pos + 2 + 2 + 2 + 1 + 4 - pos, which is always 11.
            result = p10 - pos;
        } else {
            if (slot != -1) {
                items[slot] = null;
            }
            // This branch also reports 2 + 9 = 11 bytes, so a loop such as readItemSlot's caller
            // in readItemList2 stays aligned on the next record whether or not the item was found.
            result = p3 + 9 - pos;
        }
        return result;
    }

    /**
     * Handles commands above 1600. After the header, start is where the payload begins, and each
     * case reads its fields from there in a fixed order. Results go to hero, npcs, the game
     * instance or other static lists, and commands without a case go to the default branch and are
     * ignored.
     */
    private void handleExtendedPacket(int type, byte[] data) {
        int start;
        int value;

        // Byte 2 selects the header layout: 1 carries a request id at byte 5, 0 carries an error code at bytes 5-6.
        if (data[2] == 1) {
            this.state = data[5];
            start = 6;
            value = 0;
        } else if (data[2] == 0) {
            value = Basic.readUnsignedInt(data, 5, 2);
            start = 7;
        } else {
            // Any other layout value leaves start at 0, so the case would read its payload from
            // the packet's first byte.
            start = 0;
            value = 0;
        }

        // A non-zero value goes to connection.onWaitTimeout and the payload is not parsed. With no
        // connection, the packet is dropped silently.
        if (value != 0) {
            if (GameSystem.connection != null) {
                GameSystem.connection.onWaitTimeout(value);
            }
            return;
        }

        switch (type) {
            // The first payload byte picks a sub-operation. Sub-operations 1 and 2 set one
            // durability, in storage or in bag 0. Sub-operations 5 and 6 do the same for a counted
            // list of 3-byte entries, each an index byte and a two-byte durability.
            case 1603: {
                int p3 = start + 1;
                switch (data[start]) {
                    // The index is masked to 0-255 and checked against the array length and for a
                    // null entry, so an unknown slot is skipped rather than created.
                    case 1: {
                        int p4 = p3 + 1;
                        int idx = data[p3] & 0xff;
                        if (idx < GameSystem.hero.storage.length && GameSystem.hero.storage[idx] != null) {
                            GameSystem.hero.storage[idx].durability = (short) Basic.readUnsignedInt(data, p4, 2);
                        }
                        break;
                    }
                    case 2: {
                        int p4 = data[p3] & 0xff;
                        if (p4 < GameSystem.hero.itemSlots[0].length && GameSystem.hero.itemSlots[0][p4] != null) {
                            GameSystem.hero.itemSlots[0][p4].durability = (short) Basic.readUnsignedInt(data, p3 + 1, 2);
                        }
                        break;
                    }
                    // Sub-operations 3 and 4 take no further payload and call into hero directly.
                    case 3:
                        GameSystem.hero.resetSlots();
                        break;
                    case 4:
                        GameSystem.hero.sortStorage();
                        break;
                    case 5: {
                        int p4 = p3 + 1;
                        for (int k = data[p3] & 0xff; k > 0; k--) {
                            int p6 = p4 + 1;
                            int idx = data[p4] & 0xff;
                            if (idx < GameSystem.hero.storage.length && GameSystem.hero.storage[idx] != null) {
                                GameSystem.hero.storage[idx].durability = (short) Basic.readUnsignedInt(data, p6, 2);
                            }
                            // Each list entry moves the cursor by 3 even when its slot is skipped,
                            // so later entries stay aligned.
                            p4 = p6 + 2;
                        }
                        break;
                    }
                    case 6: {
                        int p4 = p3 + 1;
                        for (int k = data[p3] & 0xff; k > 0; k--) {
                            int p6 = p4 + 1;
                            int idx = data[p4] & 0xff;
                            if (idx < GameSystem.hero.itemSlots[0].length && GameSystem.hero.itemSlots[0][idx] != null) {
                                GameSystem.hero.itemSlots[0][idx].durability = (short) Basic.readUnsignedInt(data, p6, 2);
                            }
                            p4 = p6 + 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // refreshBags runs after every sub-operation, including unknown ones that changed
                // nothing.
                GameSystem.hero.refreshBags();
                break;
            }
            // Replaces the character list. Every slot is cleared first, so characters missing from
            // this packet disappear.
            case 1606: {
                for (int k = 0; game.characters != null && k < game.characters.length; k++) {
                    game.characters[k] = null;
                }
                game.characterCount = 0;
                game.charactersLoaded = false;
                // The first 16 payload bytes are skipped unread; the character count is the byte
                // after them.
                int p3 = start + 16;
                game.characterCount = 0;
                int p4 = p3 + 1;
                int count = data[p3] & 0xff;
                // charactersLoaded becomes true even when the count is 0, which marks an empty
                // list as received.
                game.charactersLoaded = true;
                if (count > 0) {
                    // A count larger than the array is clipped to its length. readSummary returns
                    // the bytes it consumed, which moves p4 to the next summary. When the count is
                    // above 0, the characters array must already exist, because the loop reads its
                    // length.
                    for (int k = 0; k < count && k < game.characters.length; k++) {
                        game.characters[k] = new Hero(0);
                        p4 += game.characters[k].readSummary(data, p4);
                        game.characterCount++;
                    }
                }
                break;
            }
            // Cases 1609, 1613 and 1647 pass the payload to hero.readPartial with selector bytes
            // 16, 2 and 64.
            case 1609:
                GameSystem.hero.readPartial(data, start, (byte) 16);
                break;
            // Level-up packet: a new level byte, then count pairs of an attribute index and a
            // two-byte value. Each pair appends a name from Const.attributeNames, then "+" and the
            // value, to text, which starts as a single space. Pairs (0, 5) and (2, 10) give " " +
            // name0 + "+5" + name2 + "+10". attrIdx must be a valid index into attributeNames.
            case 1611: {
                NPC hero = GameSystem.hero;
                int p3 = start + 1;
                hero.level = data[start];
                int p4 = p3 + 1;
                int count = data[p3] & 0xff;
                String text = " ";
                for (; count > 0; count--) {
                    int p6 = p4 + 1;
                    int attrIdx = data[p4] & 0xff;
                    String text1 = new StringBuffer(String.valueOf(text)).append(Const.attributeNames[attrIdx]).toString();
                    int attrValue = Basic.readUnsignedInt(data, p6, 2);
                    text = new StringBuffer(String.valueOf(text1)).append("+").append(attrValue).toString();
                    p4 = p6 + 2;
                }
                (new byte[1])[0] = 0;
                (new byte[1])[0] = 5;
                short[] shorts = {3};
                // Masking with 0xfffffff keeps the low 28 bits, so the time is still a
                // non-negative int after the cast.
                int timeValue = (int) (GameSystem.currentTime & 0xfffffffL);
                GameSystem.hero.sendEffect(shorts, 2, false, timeValue, 0);
                ChatRecord record = new ChatRecord();
                // The chat line combines the new level and the attribute text, with type 9, the
                // same type the fixed success lines elsewhere in this file use.
                record.set(new StringBuffer("\u606d\u559c\u4f60\u5347\u7ea7\u4e86\uff01\u5347\u5230\u4e86")
                        .append(GameSystem.hero.level).append("\u7ea7\uff01").append(text).toString(),
                        (byte) 9, 0, (byte) 0, "\u7cfb\u7edf", null);
                game.showChatRecord(record);
                break;
            }
            case 1613:
                GameSystem.hero.readPartial(data, start, (byte) 2);
                break;
            // The newly created character is written into slot characterCount, so that index must
            // be below the array length. Its id is sent back as command 1607 with a 300000 ms
            // timeout. The hero is created from it only when none exists yet.
            case 1615: {
                game.characters[game.characterCount] = new Hero(0);
                game.characters[game.characterCount].readSummary(data, start);
                byte[] packet = GameSystem.connection.buildPacket(1607, game.characters[game.characterCount].id);
                GameSystem.connection.sendPacket(1607, packet[5], packet, 300000);
                if (GameSystem.hero == null) {
                    GameSystem.hero = new Hero(game.characters[game.characterCount].id, game);
                    GameSystem.npcs.addNpc(GameSystem.hero);
                }
                game.loginStep = 0;
                game.lastActionTime = 0L;
                GameSystem.gameState = 2;
                game.changeScreen(15);
                // characterCount then moves past the new slot and any filled slots after it,
                // stopping at 4. With slots 0 and 1 filled and slot 2 empty, a count of 1 becomes
                // 2.
                do {
                    game.characterCount++;
                } while (game.characterCount < 4 && game.characters[game.characterCount] != null);
                break;
            }
            // Deletes the character whose id is in the first four payload bytes; every slot
            // holding that id is cleared.
            case 1618: {
                int targetId = Basic.readUnsignedInt(data, start, 4);
                for (int k = 0; k < game.characters.length; k++, k = (byte) k) {
                    if (game.characters[k] != null && game.characters[k].id == targetId) {
                        game.characters[k] = null;
                        // Lowering characterCount to the freed index makes the next creation, in
                        // 1615, fill the gap. With a count of 3 and slot 1 deleted, the count
                        // becomes 1.
                        if (game.characterCount > k) {
                            game.characterCount = (byte) k;
                        }
                    }
                }
                break;
            }
            // Properties are read through hero.readProperties with selector 2.
            case 1622:
                GameSystem.hero.readProperties(data, start, 2);
                break;
            case 1625:
                readSkillList(data, start);
                break;
            case 1628:
                swapSlotItems(data, start);
                break;
            case 1632:
                readSortList(data, start);
                break;
            case 1634:
                applyCraftResult(data, start, game.buildFormula);
                break;
            case 1638:
                readPointList(data, start);
                break;
            case 1642:
                readStringTables(data, start);
                break;
            // Each of these preview commands replaces producePreview with a fresh object, so
            // nothing from an earlier preview survives.
            case 1645:
            case 1652:
            case 1656:
                game.producePreview = new Produce_preview_data();
                game.producePreview.read(data, start);
                break;
            // After the partial hero read, game.sendCommand(1122) is called.
            case 1647:
                GameSystem.hero.readPartial(data, start, (byte) 64);
                game.sendCommand(1122);
                break;
            // Position update: a two-byte x, a two-byte y, then an optional byte. While riding,
            // the current mount model and effect are kept; otherwise both are passed as 0.
            case 1650: {
                short sx = (short) Basic.readUnsignedInt(data, start, 2);
                int p3 = start + 2;
                short sy = (short) Basic.readUnsignedInt(data, p3, 2);
                int p4 = p3 + 2;
                if (GameSystem.hero.riding) {
                    GameSystem.hero.setPosition(sx, sy, (byte) GameSystem.hero.mountModel, GameSystem.hero.mountEffect);
                } else {
                    GameSystem.hero.setPosition(sx, sy, (byte) 0, (byte) 0);
                }
                // posHash is recomputed after setPosition so it matches the new coordinates.
                GameSystem.hero.posHash = GameSystem.hero.computePosHash();
                // resetOnDeath is skipped only when a trailing byte is present and is at most 0. A
                // packet that ends right after y, or whose trailing byte is positive, calls it.
                if (data.length > p4 && data[p4] <= 0) {
                    break;
                }
                GameSystem.hero.resetOnDeath();
                break;
            }
            // For craft results, 1654 queues action 1158 and stores the enabled flag as
            // composeResult; 1658 queues 1154 and stores it as refineResult.
            case 1654:
            case 1658:
                game.produceResult = new Produce_preview_data();
                game.produceResult.readResult(data, start);
                if (type == 1654) {
                    game.queueAction(1158);
                    game.produceScreen.composeResult = game.produceResult.isEnabled;
                } else if (type == 1658) {
                    game.queueAction(1154);
                    game.produceScreen.refineResult = game.produceResult.isEnabled;
                }
                // needsRefresh is cleared before refresh, so each setting of the flag causes one
                // refresh.
                if (game.produceScreen.needsRefresh) {
                    game.produceScreen.needsRefresh = false;
                    game.produceScreen.refresh();
                    break;
                }
                break;
            // An auction page is accepted only when the header's request id, kept in state, equals
            // one of the three pending ids. The matching index, 0 to 2, becomes the page slot, and
            // a reply that matches none is ignored.
            case 1662: {
                int slotIdx = -1;
                if (this.state == GameSystem.hero.pendingRequestIds[0]) {
                    slotIdx = 0;
                } else if (this.state == GameSystem.hero.pendingRequestIds[1]) {
                    slotIdx = 1;
                } else if (this.state == GameSystem.hero.pendingRequestIds[2]) {
                    slotIdx = 2;
                }
                if (slotIdx != -1) {
                    // Resetting the pending id to -1 makes a repeat of the same reply match
                    // nothing.
                    GameSystem.hero.pendingRequestIds[slotIdx] = -1;
                    game.dataReady = true;
                    // The auction object is created on first use, here and in 1670 alike.
                    if (GameSystem.hero.auction == null) {
                        GameSystem.hero.auction = new Hero.Auction(GameSystem.hero);
                    }
                    GameSystem.hero.auction.readPage(data, start, slotIdx);
                }
                break;
            }
            // Bid update: a flag byte, a four-byte auction id and a four-byte price. The auction
            // object must exist, since findItem is called on it directly.
            case 1666: {
                int p3 = start + 1;
                int flagOn = data[start] == 1 ? 1 : 0;
                int auctionId = Basic.readUnsignedInt(data, p3, 4);
                p3 += 4;
                AuctionItem auction = GameSystem.hero.auction.findItem(auctionId, 0);
                if (auction != null) {
                    auction.currentPrice = Basic.readUnsignedInt(data, p3, 4);
                    // A flag of 1 sets status 2. When bidList exists, it also adds the item there
                    // and counts it in counts[1].
                    if (flagOn != 0) {
                        auction.status = 2;
                        if (GameSystem.hero.auction.bidList != null) {
                            GameSystem.hero.auction.bidList.add(auction);
                            GameSystem.hero.auction.counts[1]++;
                        }
                    }
                }
                break;
            }
            // Removal by auction id; the auction object must already exist.
            case 1668: {
                int auctionId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.auction.removeItem(auctionId);
                break;
            }
            case 1670:
                game.dataReady = true;
                if (GameSystem.hero.auction == null) {
                    GameSystem.hero.auction = new Hero.Auction(GameSystem.hero);
                }
                GameSystem.hero.auction.readList(data, start);
                break;
            // A newly listed sale is read into a fresh AuctionItem, appended to sellList (created
            // if needed) and counted in counts[2]. The auction object must exist.
            case 1671: {
                AuctionItem auction = new AuctionItem();
                auction.read(data, start);
                if (GameSystem.hero.auction.sellList == null) {
                    GameSystem.hero.auction.sellList = new SkyVector();
                }
                GameSystem.hero.auction.sellList.add(auction);
                GameSystem.hero.auction.counts[2]++;
                game.showTip("\u6dfb\u52a0\u62cd\u5356\u7269\u54c1\u6210\u529f!", (byte) 2, 0);
                // Tabs 0 and 2 are refreshed at their current pages so the new item appears.
                GameSystem.hero.auction.refreshTab(0, GameSystem.hero.auction.tabPages[0]);
                GameSystem.hero.auction.refreshTab(2, GameSystem.hero.auction.tabPages[2]);
                break;
            }
            case 1677:
                readVectorTables(data, start);
                break;
            // Lock change: a kind, a bag used count, a slot index, a lock flag and a bag kind.
            // Kind 1 addresses hero.itemSlots[slotKind] and kind 3 the storage array; other kinds
            // leave item null.
            case 1680: {
                int p3 = start + 1;
                byte kind = data[start];
                int p4 = p3 + 1;
                byte byteB = data[p3];
                int p5 = p4 + 1;
                byte byteC = data[p4];
                int p6 = p5 + 1;
                boolean lockFlag;
                if (data[p5] != 0) {
                    lockFlag = true;
                } else {
                    lockFlag = false;
                }
                byte slotKind = data[p6];
                Item item = null;
                if (kind == 1) {
                    GameSystem.hero.bagUsed[slotKind] = byteB;
                    GameSystem.hero.itemSlots[slotKind][byteC].locked = lockFlag;
                    item = GameSystem.hero.itemSlots[slotKind][byteC];
                } else if (kind == 3) {
                    GameSystem.hero.storageUsed = byteB;
                    GameSystem.hero.storage[byteC].locked = lockFlag;
                    item = GameSystem.hero.storage[byteC];
                }
                boolean hasTarget = false;
                byte targetPage = 0;
                // With an item target present, its page is sent one lower, so page 1 becomes 0.
                if (game.itemTarget != null) {
                    hasTarget = true;
                    targetPage = (byte) (game.itemTarget.page - 1);
                }
                // On screen 1154 an unlocked item is sent at once with operation 1655 and the
                // dialog is closed. This path needs item, which only kinds 1 and 3 supply.
                if (GameSystem.currentScreen.id == 1154 && !item.locked) {
                    // In quick mode the used count sent is 0; otherwise it is the current used
                    // count of that bag.
                    byte bagUsedCount = !game.quickMode ? GameSystem.hero.bagUsed[slotKind] : (byte) 0;
                    GameSystem.connection.sendItemOp(GameSystem.hero.serverId, bagUsedCount, item,
                            game.quickMode, true, hasTarget, (byte) 0, targetPage, game.itemTarget, 1655);
                    game.closeDialog();
                }
                // updateStats runs for every lock change.
                GameSystem.hero.updateStats();
                break;
            }
            // Storage slot update: a used count, a slot index, a two-byte count, two skipped
            // bytes, then a flag byte and optional item data.
            case 1681: {
                Hero hero = GameSystem.hero;
                int p3 = start + 1;
                hero.storageUsed = data[start];
                int p4 = p3 + 1;
                int idx = data[p3] & 0xff;
                short itemCount = (short) Basic.readUnsignedInt(data, p4, 2);
                int p6 = p4 + 2 + 2;
                // A count of 0 empties the slot and ends the case before the flag byte is read.
                if (itemCount == 0) {
                    GameSystem.hero.storage[idx] = null;
                    break;
                }
                int p7 = p6 + 1;
                // A non-zero flag reads the item from the following bytes, creating it if the slot
                // was empty. A zero flag leaves any existing item unchanged. The count itself is
                // not stored on the item in this case.
                if (data[p6] != 0) {
                    if (GameSystem.hero.storage[idx] == null) {
                        GameSystem.hero.storage[idx] = new Item();
                    }
                    Item item = GameSystem.hero.storage[idx];
                    item.read(data, p7, (byte) 4, 0);
                    break;
                }
                break;
            }
            // Relation values: a two-byte count, then per entry a four-byte NPC id and, for an NPC
            // that is known, one relation byte.
            case 1682: {
                int count = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                for (int k = 0; k < count; k++) {
                    int npcId = Basic.readUnsignedInt(data, p4, 4);
                    int p7 = p4 + 4;
                    NPC npc = GameSystem.npcs.findNpc(npcId);
                    if (npc != null) {
                        p4 = p7 + 1;
                        npc.relation = data[p7];
                    } else {
                        p4 = p7;
                    }
                }
                break;
            }
            // Notice: a two-byte id, a title with a one-byte length, then a count of raw blocks,
            // which are stored as byte arrays without decoding.
            case 1687: {
                game.noticeId = Basic.readUnsignedInt(data, start, 2);
                int p3 = start + 2;
                int p4 = p3 + 1;
                int len = data[p3] & 0xff;
                game.noticeTitle = Basic.decodeUtf8(data, p4, len);
                int p6 = len + p4;
                int p7 = p6 + 1;
                int count = data[p6] & 0xff;
                game.noticeBlocks = new SkyVector();
                for (; count > 0; count--) {
                    // A block is one leading byte, a two-byte body length and the body, so a
                    // stored length of 10 gives a 13-byte block.
                    int blockLen = Basic.readUnsignedInt(data, p7 + 1, 2) + 3;
                    // A block that would run past the end of the packet stops the loop, and the
                    // blocks already copied are kept.
                    if (p7 + blockLen > data.length) {
                        break;
                    }
                    byte[] block = new byte[blockLen];
                    System.arraycopy(data, p7, block, 0, blockLen);
                    p7 += blockLen;
                    game.noticeBlocks.add(block);
                }
                break;
            }
            // The four-byte value replaces the hero's setting value, and a fixed success tip is
            // shown.
            case 1694:
                GameSystem.hero.settingValue = Basic.readUnsignedInt(data, start, 4);
                game.showTip("\u8bbe\u7f6e\u6210\u529f\uff01", (byte) 2, 0);
                break;
            // Bag resize: a count of 3-byte entries, each a bag index, a used count and a new
            // size. Each bag gets a new array of the new size holding the first items of the old
            // one. Growing from 20 to 30 slots keeps all 20; shrinking to 10 drops slots 10 and
            // up.
            case 1697: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                for (int k = 0; k < count; k++) {
                    int p6 = p3 + 1;
                    int setIdx = data[p3] & 0xff;
                    int p8 = p6 + 1;
                    byte usedCount = data[p6];
                    // The cursor moves past the entry before the index check, so an out-of-range
                    // bag is skipped without breaking alignment.
                    p3 = p8 + 1;
                    int size = data[p8] & 0xff;
                    if (setIdx >= GameSystem.hero.itemSlots.length) {
                        continue;
                    }
                    Item[] items = new Item[size];
                    System.arraycopy(GameSystem.hero.itemSlots[setIdx], 0, items, 0, Math.min(GameSystem.hero.itemSlots[setIdx].length, size));
                    GameSystem.hero.itemSlots[setIdx] = items;
                    GameSystem.hero.bagUsed[setIdx] = usedCount;
                    GameSystem.hero.bagCapacity[setIdx] = size;
                    // maxBagCapacity only grows here; shrinking a bag in this case does not lower
                    // it.
                    if (size > GameSystem.hero.maxBagCapacity) {
                        GameSystem.hero.maxBagCapacity = size;
                    }
                }
                // game.sendCommand(1127) is called once, after all bags are resized.
                game.sendCommand(1127);
                break;
            }
            // Same layout as 1697, for the extra bags. Entries are applied only when extraBags
            // exists, and maxBagCapacity is not touched.
            case 1698: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                if (GameSystem.hero.extraBags != null) {
                    for (int k = 0; k < count; k++) {
                        int p6 = p3 + 1;
                        int setIdx = data[p3] & 0xff;
                        int p8 = p6 + 1;
                        byte usedCount = data[p6];
                        p3 = p8 + 1;
                        int size = data[p8] & 0xff;
                        if (setIdx >= GameSystem.hero.extraBags.length) {
                            continue;
                        }
                        Item[] items = new Item[size];
                        System.arraycopy(GameSystem.hero.extraBags[setIdx], 0, items, 0, Math.min(GameSystem.hero.extraBags[setIdx].length, size));
                        GameSystem.hero.extraBags[setIdx] = items;
                        GameSystem.hero.extraBagUsed[setIdx] = usedCount;
                        GameSystem.hero.extraBagCapacity[setIdx] = size;
                    }
                }
                break;
            }
            // Announcement: two skipped bytes, a two-byte length and the text.
            case 1702:
            case 1704: {
                int p3 = start + 2;
                int len = Basic.readUnsignedInt(data, p3, 2);
                game.announcement = Basic.decodeUtf8(data, p3 + 2, len);
                break;
            }
            // Battle info: a two-byte score, a title with a one-byte length, then a count of
            // fields. A count of 0 keeps the previous battleFields array.
            case 1717: {
                GameSystem.hero.battleScore = (short) Basic.readUnsignedInt(data, start, 2);
                int p3 = start + 2;
                int p4 = p3 + 1;
                int nameLen = data[p3] & 0xff;
                GameSystem.hero.battleTitle = Basic.decodeUtf8(data, p4, nameLen);
                int p6 = nameLen + p4;
                int p7 = p6 + 1;
                int count = data[p6] & 0xff;
                if (count > 0) {
                    GameSystem.hero.battleFields = new BattleField[count];
                }
                // Each field takes 16 bytes plus its name. In order: a two-byte id, a name with a
                // one-byte length, an open flag (true only for 1), two-byte min and max level, a
                // four-byte reward, and two-byte current and max counts.
                for (int k = 0; k < count; k++) {
                    GameSystem.hero.battleFields[k] = new BattleField();
                    GameSystem.hero.battleFields[k].id = Basic.readUnsignedInt(data, p7, 2);
                    p7 += 2;
                    int p10 = p7 + 1;
                    int labelLen = data[p7] & 0xff;
                    GameSystem.hero.battleFields[k].name = Basic.decodeUtf8(data, p10, labelLen);
                    int p12 = labelLen + p10;
                    BattleField field = GameSystem.hero.battleFields[k];
                    int p13 = p12 + 1;
                    field.open = data[p12] == 1;
                    GameSystem.hero.battleFields[k].minLevel = (short) Basic.readUnsignedInt(data, p13, 2);
                    int p14 = p13 + 2;
                    GameSystem.hero.battleFields[k].maxLevel = (short) Basic.readUnsignedInt(data, p14, 2);
                    int p15 = p14 + 2;
                    GameSystem.hero.battleFields[k].reward = Basic.readUnsignedInt(data, p15, 4);
                    int p16 = p15 + 4;
                    GameSystem.hero.battleFields[k].currentCount = (short) Basic.readUnsignedInt(data, p16, 2);
                    int p17 = p16 + 2;
                    GameSystem.hero.battleFields[k].maxCount = (short) Basic.readUnsignedInt(data, p17, 2);
                    p7 = p17 + 2;
                }
                break;
            }
            // Title text: two skipped bytes, a two-byte length and the text. It is stored on both
            // the hero and game.profile, which must exist, so both hold the same value.
            case 1719: {
                int p3 = start + 2;
                String text = Basic.decodeUtf8(data, p3 + 2, Basic.readUnsignedInt(data, p3, 2));
                GameSystem.hero.titleText = text;
                game.profile.titleText = text;
                break;
            }
            // Same layout as 1719, for the motto text.
            case 1727: {
                int p3 = start + 2;
                String text = Basic.decodeUtf8(data, p3 + 2, Basic.readUnsignedInt(data, p3, 2));
                GameSystem.hero.mottoText = text;
                game.profile.mottoText = text;
                break;
            }
            // Partner: a flag byte of 1 is followed by a four-byte id and a name with a one-byte
            // length.
            case 1731: {
                int p3 = start + 1;
                if (data[start] == 1) {
                    GameSystem.hero.partnerId = Basic.readUnsignedInt(data, p3, 4);
                    p3 += 4;
                    int len = data[p3] & 0xff;
                    GameSystem.hero.partnerName = Basic.decodeUtf8(data, p3 + 1, len);
                    break;
                } else {
                    // Any other flag value clears the partner id to 0 and stores a fixed
                    // placeholder name.
                    GameSystem.hero.partnerId = 0;
                    GameSystem.hero.partnerName = "\u65e0";
                    break;
                }
            }
            case 1735:
                GameSystem.hero.readTextBlock(data, start);
                break;
            case 1739:
                GameSystem.hero.readFlagBlock(data, start);
                break;
            // Replaces both activity lists. The payload is a title with a two-byte length, then a
            // count of activities, each read by Activity.read, which returns the bytes it used.
            case 1741: {
                GameSystem.activityList = new SkyVector();
                GameSystem.eventList = new SkyVector();
                int nameLen = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                GameSystem.activityTitle = Basic.decodeUtf8(data, p4, nameLen);
                int p5 = p4 + nameLen;
                int p6 = p5 + 1;
                for (int count = data[p5] & 0xff; count > 0; count--) {
                    Activity activity = new Activity();
                    p6 += activity.read(data, p6);
                    // An activity whose extraData gives a negative measureLength is consumed but
                    // not stored.
                    if (Basic.measureLength(activity.extraData, 0) < 0) {
                        continue;
                    }
                    if (activity.category == 1) {
                        GameSystem.activityList.add(activity);
                    } else if (activity.category == 2) {
                        GameSystem.eventList.add(activity);
                        // Event titles are prefixed with their 1-based position, so the third
                        // stored event "X" becomes "3.X". Categories other than 1 and 2 are
                        // dropped.
                        activity.title = new StringBuffer(String.valueOf(GameSystem.eventList.size)).append(".").append(activity.title).toString();
                    }
                }
                // refreshCounter counts these list packets; when it passes 30 it falls back to 8,
                // so after this case it is never above 30.
                game.refreshCounter++;
                if (game.refreshCounter > 30) {
                    game.refreshCounter = 8;
                    break;
                }
                break;
            }
            // Single activity update: it replaces the entry with the same id in its category list,
            // in place, or appends it. Unlike 1741, no position prefix is added to the title.
            case 1742: {
                Activity activity = new Activity();
                activity.read(data, start);
                SkyVector list;
                if (activity.category == 1) {
                    list = GameSystem.activityList;
                } else if (activity.category == 2) {
                    list = GameSystem.eventList;
                } else {
                    list = null;
                }
                // An activity of any other category is not stored in either list.
                if (list == null) {
                    new SkyVector().add(activity);
                    break;
                } else {
                    int k = 0;
                    int found;
                    while (true) {
                        if (k >= list.size) {
                            found = 0;
                            break;
                        }
                        if (((Activity) list.items[k]).id == activity.id) {
                            list.set(activity, k);
                            found = 1;
                            break;
                        }
                        k++;
                    }
                    if (found == 0) {
                        list.add(activity);
                    }
                    break;
                }
            }
            // Removes the first activity with the two-byte id from activityList. Only when none is
            // found there is the first match removed from eventList.
            case 1743: {
                int typeId = Basic.readUnsignedInt(data, start, 2);
                int removed = 0;
                if (GameSystem.activityList != null && GameSystem.activityList.size > 0) {
                    for (int k = 0; k < GameSystem.activityList.size; k++) {
                        if (((Activity) GameSystem.activityList.items[k]).id == typeId) {
                            removed = 1;
                            GameSystem.activityList.remove(k);
                            break;
                        }
                    }
                }
                if (removed == 0 && GameSystem.eventList != null && GameSystem.eventList.size > 0) {
                    for (int k = 0; k < GameSystem.eventList.size; k++) {
                        if (((Activity) GameSystem.eventList.items[k]).id == typeId) {
                            GameSystem.eventList.remove(k);
                            break;
                        }
                    }
                }
                break;
            }
            // Same per-activity rules as 1741, without the title header. Both lists must already
            // exist, since clear is called on them.
            case 1744: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                GameSystem.activityList.clear();
                GameSystem.eventList.clear();
                for (; count > 0; count--) {
                    Activity activity = new Activity();
                    p3 += activity.read(data, p3);
                    if (Basic.measureLength(activity.extraData, 0) < 0) {
                        continue;
                    } else if (activity.category == 1) {
                        GameSystem.activityList.add(activity);
                    } else if (activity.category == 2) {
                        GameSystem.eventList.add(activity);
                        activity.title = new StringBuffer(String.valueOf(GameSystem.eventList.size)).append(".").append(activity.title).toString();
                    }
                }
                break;
            }
            // Replaces the task list: a count byte, then tasks read by Task.read, which returns
            // the bytes used.
            case 1747: {
                GameSystem.hero.taskList.clear();
                int p3 = start + 1;
                int count = data[start] & 0xff;
                // --count >= 0 runs the body exactly count times, and a count of 0 leaves the list
                // empty.
                while (--count >= 0) {
                    Hero.Task task = new Hero.Task(GameSystem.hero);
                    p3 += task.read(data, p3);
                    GameSystem.hero.taskList.add(task);
                }
                break;
            }
            case 1749:
                GameSystem.hero.readTaskUpdate(data, start);
                break;
            case 1751:
                game.resetView();
                break;
            // NPC data: a four-byte id and a mode byte. Mode 1 reads appearance, and mode 2 reads
            // info and calls game.sendCommand(1131). Unknown NPCs and other modes change nothing.
            case 1752: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                int p5 = p4 + 1;
                byte mode = data[p4];
                NPC npc = GameSystem.npcs.findNpc(npcId);
                if (npc != null) {
                    if (mode == 1) {
                        npc.readAppearance(data, p5);
                        break;
                    } else if (mode == 2) {
                        npc.readInfo(data, p5, false);
                        game.sendCommand(1131);
                        break;
                    }
                }
                break;
            }
            // Detail for an NPC. When the id is unknown, a new NPC is built and read into, but it
            // is not added to npcs.
            case 1753: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                NPC npc = GameSystem.npcs.findNpc(npcId);
                (npc == null ? new NPC(null, npcId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0) : npc).readDetail(data, start + 4);
                break;
            }
            // Part change: an id, a part number, then a flag. A flag of 1 passes the following
            // bytes to setPart; anything else clears that part. As in 1753, an unknown id is
            // handled on an NPC that is not added to npcs.
            case 1754: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                NPC npc = GameSystem.npcs.findNpc(npcId);
                if (npc == null) {
                    npc = new NPC(null, npcId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                }
                int p5 = p4 + 1;
                byte part = data[p4];
                int p6 = p5 + 1;
                if (data[p5] == 1) {
                    npc.setPart(part, data, p6);
                    break;
                } else {
                    npc.setPart(part, null, 0);
                    break;
                }
            }
            // Buff list: count buffs, each read by Buff.read (which returns bytes used), then
            // compacted so entries with id -1 are dropped. Ids 5, -1 and 7 leave a two-element
            // array holding 5 and 7.
            case 1756: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                Buff[] buffs = new Buff[count];
                GameSystem.hero.buffs = buffs;
                if (count > 0) {
                    int kept = 0;
                    for (int k = 0; k < count; k++) {
                        buffs[k] = new Buff();
                        p3 += buffs[k].read(data, p3);
                        if (buffs[k].id != -1) {
                            kept++;
                        }
                    }
                    // The final array is sized by the kept count. With a count of 0, the empty
                    // array assigned above stays.
                    GameSystem.hero.buffs = new Buff[kept];
                    int k = 0;
                    int m = 0;
                    while (m < count) {
                        int next;
                        if (buffs[m].id != -1) {
                            Buff[] heroBuffs = GameSystem.hero.buffs;
                            next = k + 1;
                            heroBuffs[k] = buffs[m];
                        } else {
                            next = k;
                        }
                        m++;
                        k = next;
                    }
                }
                game.sendCommand(1131);
                break;
            }
            // Inspected player. Detail, equipment, an optional mount, an optional union, skills,
            // an optional fabao and the rest (via readExtra) follow one another, so each reader's
            // return value moves the cursor. Nothing is read while viewedHero is null.
            case 1758:
                if (game.viewedHero != null) {
                    game.viewedHero.id = Basic.readUnsignedInt(data, start, 4);
                    int p3 = start + 4;
                    int p4 = p3 + game.viewedHero.readDetail(data, p3);
                    int p5 = game.viewedHero.readEquipment(data, p4) + p4;
                    int p6 = p5 + 1;
                    // With a mount flag of 1, viewedMount must already exist; it is read and its
                    // look is copied to the viewed hero. Any other flag clears viewedMount.
                    if (data[p5] == 1) {
                        p6 += game.viewedMount.read(data, p6);
                        game.viewedHero.setMountAppearance(game.viewedMount.modelId, game.viewedMount.appearance);
                        game.sendCommand(1178);
                    } else {
                        game.viewedMount = null;
                    }
                    int p7 = p6 + 1;
                    if (data[p6] == 1) {
                        game.viewedHero.union = new Union();
                        game.viewedHero.union.id = Basic.readUnsignedInt(data, p7, 4);
                        int p8 = p7 + 4;
                        int p9 = p8 + 1;
                        int textLen = data[p8] & 0xff;
                        game.viewedHero.union.name = Basic.decodeUtf8(data, p9, textLen);
                        p7 = textLen + p9;
                    } else {
                        // Without a union the skill list is cleared too. It is rebuilt below only
                        // when the skill count is above 0.
                        game.viewedHero.union = null;
                        game.viewedHero.skills = null;
                    }
                    int p8 = p7 + 1;
                    int skillCount = data[p7] & 0xff;
                    if (skillCount > 0) {
                        game.viewedHero.skills = new SkyVector();
                        for (; skillCount > 0; skillCount--) {
                            Skill skill = new Skill();
                            // Each skill is read twice from consecutive bytes, first with selector
                            // 16 and then with selector 1.
                            int p10 = p8 + skill.read(data, p8, (byte) 16);
                            p8 = skill.read(data, p10, (byte) 1) + p10;
                            game.viewedHero.skills.add(skill);
                        }
                    }
                    int p10 = p8 + 1;
                    // Only a flag of 1 installs a one-element fabao array; otherwise the previous
                    // fabaos stay.
                    if (data[p8] == 1) {
                        game.viewedHero.fabaos = new Fabao[1];
                        game.viewedHero.fabaos[0] = new Fabao();
                        p10 = game.viewedHero.fabaos[0].read(data, p10, true) + p10;
                    }
                    game.viewedHero.readExtra(data, p10);
                }
                break;
            case 1761: {
                short titleId = (short) Basic.readUnsignedInt(data, start, 2);
                GameSystem.hero.updateTitle(titleId, true);
                break;
            }
            // Mount list: the first byte sizes the array and the second is how many mounts follow,
            // so the second must not exceed the first.
            case 1763: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                Hero hero = GameSystem.hero;
                int p5 = p3 + 1;
                hero.mountCount = data[p3];
                GameSystem.hero.mounts = new CharacterRecord[count];
                for (int k = 0; k < GameSystem.hero.mountCount; k++) {
                    GameSystem.hero.mounts[k] = new CharacterRecord(null, 0);
                    int p7 = p5 + GameSystem.hero.mounts[k].read(data, p5);
                    p5 = p7 + GameSystem.hero.mounts[k].readSkills(data, p7);
                    // An active mount sets the hero's mount look and sets activeMount to its
                    // index. If several mounts are active, the last one wins.
                    if (GameSystem.hero.mounts[k].active) {
                        GameSystem.hero.setMountAppearance(GameSystem.hero.mounts[k].modelId, GameSystem.hero.mounts[k].appearance);
                        GameSystem.hero.activeMount = (byte) k;
                    }
                    int modelId = GameSystem.hero.mounts[k].modelId;
                    // A mount with model 0 gets flag 16 instead of a model load.
                    if (modelId == 0) {
                        GameSystem.hero.mounts[k].flags |= 16;
                    } else {
                        GameSystem.hero.mounts[k].loadModel(modelId);
                    }
                }
                game.sendCommand(1178);
                break;
            }
            // Mount attributes. record.read starts at the id itself, and readAttributes continues
            // right after what it consumed. An unknown id changes nothing.
            case 1765: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                CharacterRecord record = GameSystem.hero.findMount(recordId);
                if (record != null) {
                    record.readAttributes(data, record.read(data, start) + start);
                    record.updated = true;
                    game.sendCommand(1178);
                }
                break;
            }
            case 1770: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                CharacterRecord record = GameSystem.hero.findMount(recordId);
                if (record != null) {
                    record.readStatus(data, p4);
                }
                break;
            }
            // Mount equipment swap: a four-byte id, a bag kind, a bag used count, a bag index, an
            // equipment count, an equipment index and a bound byte. The mount must exist.
            case 1773: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                CharacterRecord record = GameSystem.hero.findMount(recordId);
                int p5 = p4 + 1;
                byte slotKind = data[p4];
                byte[] bagUsed = GameSystem.hero.bagUsed;
                int p6 = p5 + 1;
                bagUsed[slotKind] = data[p5];
                int p7 = p6 + 1;
                int srcIdx = data[p6] & 0xff;
                int p9 = p7 + 1;
                record.equipCount = data[p7];
                int p10 = p9 + 1;
                int dstIdx = data[p9] & 0xff;
                // The bag slot and the equipment slot exchange items, and either side may be
                // empty.
                Item item = record.equipment[dstIdx];
                record.equipment[dstIdx] = GameSystem.hero.itemSlots[slotKind][srcIdx];
                GameSystem.hero.itemSlots[slotKind][srcIdx] = item;
                // The item that lands in the bag takes that bag's slot and bag index. The item
                // that lands on the mount takes the equipment index and the bound flag, which is
                // true only for 1.
                if (GameSystem.hero.itemSlots[slotKind][srcIdx] != null) {
                    GameSystem.hero.itemSlots[slotKind][srcIdx].slotIndex = (short) srcIdx;
                    GameSystem.hero.itemSlots[slotKind][srcIdx].bagIndex = (byte) slotKind;
                }
                if (record.equipment[dstIdx] != null) {
                    record.equipment[dstIdx].slotIndex = (short) dstIdx;
                    record.equipment[dstIdx].bound = data[p10] == 1;
                }
                ChatRecord record2 = new ChatRecord();
                record2.set("\u66f4\u6362\u5750\u9a91\u7075\u73e0\u6210\u529f", (byte) 9, 0, (byte) 0, null, null);
                game.showChatRecord(record2);
                break;
            }
            // Mount detail is read from the bytes after the id. activeMount is then recomputed as
            // the first active mount, or -1 when none is active or the list is missing.
            case 1777: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                NPC npc = GameSystem.hero.findMount(npcId);
                if (npc != null) {
                    npc.readDetail(data, p4);
                }
                game.sendCommand(1178);
                GameSystem.hero.activeMount = -1;
                for (int k = 0; GameSystem.hero.mounts != null && k < GameSystem.hero.mountCount; k++) {
                    if (GameSystem.hero.mounts[k].active) {
                        GameSystem.hero.activeMount = (byte) k;
                        break;
                    }
                }
                break;
            }
            // Mount skills are read from the bytes after the id; the mount must exist.
            case 1780: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.findMount(recordId).readSkills(data, start + 4);
                break;
            }
            case 1782: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.removeMount(recordId);
                game.sendCommand(1178);
                break;
            }
            // Resizes the mount array to the count byte, copying as many entries as fit.
            case 1784: {
                CharacterRecord[] records = new CharacterRecord[data[start] & 0xff];
                System.arraycopy(GameSystem.hero.mounts, 0, records, 0, Math.min(GameSystem.hero.mounts.length, records.length));
                GameSystem.hero.mounts = records;
                game.sendCommand(1178);
                break;
            }
            // Appends a mount at mountCount; the array needs a free slot there.
            case 1787: {
                CharacterRecord record = new CharacterRecord("", 0);
                record.read(data, start);
                GameSystem.hero.mounts[GameSystem.hero.mountCount++] = record;
                game.sendCommand(1178);
                break;
            }
            // Item timing: a bag kind, a bag used count, one skipped byte, a four-byte item id, a
            // time type and two eight-byte values. An id not found in that bag is ignored.
            case 1790: {
                int p3 = start + 1;
                int slotKind = data[start] & 0xff;
                GameSystem.hero.bagUsed[slotKind] = data[p3];
                int p5 = p3 + 1 + 1;
                int itemId = Basic.readUnsignedInt(data, p5, 4);
                int p7 = p5 + 4;
                Item item = GameSystem.hero.findItem(itemId, slotKind);
                if (item != null) {
                    int p8 = p7 + 1;
                    item.timeType = (byte) data[p7];
                    item.extraLong1 = Basic.readLongBE(data, p8, 8);
                    item.extraLong2 = Basic.readLongBE(data, p8 + 8, 8);
                    break;
                } else {
                    break;
                }
            }
            // Socket counts: a bag kind, a bag used count, a slot index, then hole and gem counts.
            // The slot must hold an item. That item becomes secondItem with its highlight cleared,
            // and firstItem is reset.
            case 1792: {
                int p3 = start + 1;
                int slotKind = data[start] & 0xff;
                byte[] bagUsed = GameSystem.hero.bagUsed;
                int p5 = p3 + 1;
                bagUsed[slotKind] = data[p3];
                int p6 = p5 + 1;
                int idx = data[p5] & 0xff;
                GameSystem.hero.itemSlots[slotKind][idx].holeCount = data[p6];
                GameSystem.hero.itemSlots[slotKind][idx].gemCount = data[p6 + 1];
                game.firstItem = null;
                game.secondItem = GameSystem.hero.itemSlots[slotKind][idx];
                game.secondItem.highlighted = false;
                break;
            }
            // Own union: a non-zero flag reads three consecutive blocks with selectors 19, 4 and
            // 2048, and each read's return moves the cursor to the next block.
            case 1795: {
                int p3 = start + 1;
                if (data[start] != 0) {
                    if (GameSystem.hero.union == null) {
                        GameSystem.hero.union = new Union();
                    }
                    GameSystem.hero.union.loaded = true;
                    int p4 = GameSystem.hero.union.read(data, p3, 19) + p3;
                    int p5 = p4 + GameSystem.hero.union.read(data, p4, 4);
                    GameSystem.hero.union.read(data, p5, 2048);
                    break;
                } else {
                    // A zero flag drops the union. When screen 1190, 1193 or 1194 is showing, it
                    // also returns to state 2 and screen 1100.
                    GameSystem.hero.union = null;
                    if (GameSystem.currentScreen.id == 1190 || GameSystem.currentScreen.id == 1194 || GameSystem.currentScreen.id == 1193) {
                        GameSystem.gameState = 2;
                        game.changeScreen(1100);
                        break;
                    }
                    break;
                }
            }
            // Member removal by id with list kind 2; 1809 does the same with kind 1.
            case 1799: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.union.removeMember(recordId, (byte) 2);
                break;
            }
            // Union search page: a list type, a sort byte, a filter array with a one-byte length,
            // a two-byte page, a four-byte total and a count of union records read with selector
            // 1.
            case 1802: {
                GameSystem system = game;
                int p3 = start + 1;
                system.listType = data[start];
                GameSystem system1 = game;
                int p4 = p3 + 1;
                system1.listSort = data[p3];
                int p5 = p4 + 1;
                int mapLen = data[p4] & 0xff;
                game.listFilters = new byte[mapLen];
                System.arraycopy(data, p5, game.listFilters, 0, mapLen);
                int p7 = p5 + mapLen;
                game.currentPage = Basic.readUnsignedInt(data, p7, 2);
                int p8 = p7 + 2;
                game.totalCount = Basic.readUnsignedInt(data, p8, 4);
                int p9 = p8 + 4;
                // A total of 1 gives 1 page, and a total of 20 at page size 10 gives 19 / 10 + 1 =
                // 2 pages. game.pageSize must not be 0.
                if (game.totalCount == 0) {
                    game.pageCount = 1;
                } else {
                    game.pageCount = (game.totalCount - 1) / game.pageSize + 1;
                }
                int p10 = p9 + 1;
                int unionCount = data[p9] & 0xff;
                game.dataReady = true;
                // A union count of 0 keeps the previous unionList.
                if (unionCount > 0) {
                    game.unionList = new Union[unionCount];
                    for (int k = 0; k < unionCount; k++) {
                        game.unionList[k] = new Union();
                        p10 += game.unionList[k].read(data, p10, 1);
                    }
                    break;
                }
                break;
            }
            // unionInfo must already exist; it is marked loaded before it is read.
            case 1804:
                game.unionInfo.loaded = true;
                game.unionInfo.read(data, start, 13);
                break;
            // Member state: the member's entry in members is a byte array, and its byte 3 is set
            // from the payload byte after the id. indexOf must find the member.
            case 1806: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int slot = GameSystem.hero.union.indexOf(recordId, (byte) 1);
                ((byte[]) GameSystem.hero.union.members.items[slot])[3] = data[start + 4];
                break;
            }
            case 1809: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.union.removeMember(recordId, (byte) 1);
                break;
            }
            // These paged union lists share one header: a two-byte page, then a total that is two
            // bytes for 1812 and four bytes for the others. The union read gets selector 64, 32 or
            // 4096 depending on the command.
            case 1811:
            case 1812:
            case 1926: {
                game.currentPage = Basic.readUnsignedInt(data, start, 2);
                int p3 = start + 2;
                int bits = 0;
                if (type == 1812) {
                    game.totalCount = Basic.readUnsignedInt(data, p3, 2);
                    p3 += 2;
                    bits = 64;
                } else {
                    game.totalCount = Basic.readUnsignedInt(data, p3, 4);
                    p3 += 4;
                    if (type == 1811) {
                        bits = 32;
                    } else if (type == 1926) {
                        bits = 4096;
                    }
                }
                if (game.totalCount == 0) {
                    game.pageCount = 1;
                } else {
                    game.pageCount = (game.totalCount - 1) / game.pageSize + 1;
                }
                game.dataReady = true;
                // A temporary union, when present, receives the records instead of the hero's own
                // union. With neither, the page numbers are stored but the records are not read.
                if (GameSystem.hero.tempUnion != null) {
                    GameSystem.hero.tempUnion.read(data, p3, bits);
                    break;
                } else if (GameSystem.hero.union != null) {
                    GameSystem.hero.union.read(data, p3, bits);
                    break;
                } else {
                    break;
                }
            }
            case 1814:
                GameSystem.hero.union.read(data, start, 16);
                break;
            case 1816:
                GameSystem.hero.union.read(data, start, 8);
                break;
            // Member page: the union first reads a block with selector 1024, and that read's
            // return locates the page header. The member records after the header are read with
            // selector 256.
            case 1819: {
                int p3 = GameSystem.hero.union.read(data, start, 1024) + start;
                game.currentPage = Basic.readUnsignedInt(data, p3, 2);
                int p4 = p3 + 2;
                game.totalCount = Basic.readUnsignedInt(data, p4, 2);
                int p5 = p4 + 2;
                if (game.totalCount == 0) {
                    game.pageCount = 1;
                } else {
                    game.pageCount = (game.totalCount - 1) / game.pageSize + 1;
                }
                GameSystem system = game;
                // extraPages is 4 / pageSize + 1, so a page size of 5 gives 1 and a page size of 2
                // gives 3.
                system.extraPages = (byte) (4 / game.pageSize + 1);
                // With a non-empty list, server pages after the first are shifted by extraPages,
                // and the page count grows by the same amount. A total of 12 at page size 5 gives
                // 3 + 1 = 4 pages, and server page 2 becomes 3.
                if (game.currentPage > 1 && game.totalCount > 0) {
                    game.currentPage += game.extraPages;
                }
                if (game.totalCount > 0) {
                    game.pageCount += game.extraPages;
                }
                game.dataReady = true;
                GameSystem.hero.union.read(data, p5, 256);
                break;
            }
            case 1821:
                GameSystem.hero.union.read(data, start, 128);
                break;
            case 1825:
                GameSystem.hero.union.funds = Basic.readUnsignedInt(data, start, 4);
                break;
            // Union changes go through readChange with kind 1 here and kind 2 for 1832.
            case 1831:
                GameSystem.hero.union.readChange(data, start, 1);
                break;
            case 1832:
                GameSystem.hero.union.readChange(data, start, 2);
                break;
            // Paged list: the list is created on first use. The first page that arrives while
            // dataReady is false opens screen 1210 on it, with one page mark per entry.
            case 1837:
                if (game.pendingList == null) {
                    game.pendingList = new PagedList(0);
                }
                game.pendingList.readPage(data, start);
                if (!game.dataReady) {
                    game.openScreen(1210, false, 0, 0, 0, false, false, true);
                    game.currentList = game.pendingList;
                    game.currentIndex = 0;
                    Basic.pageMarks = new int[game.currentList.getEntries().size];
                    Basic.scrollTime = 0L;
                }
                // dataReady is set after the check, so later pages update the list without
                // reopening the screen.
                game.dataReady = true;
                break;
            case 1839:
                if (game.pendingList == null) {
                    game.pendingList = new PagedList(0);
                }
                game.pendingList.readUpdate(data, start);
                game.dataReady = true;
                break;
            // Stores the four-byte value in hero.counters under key 100.
            case 1846:
                GameSystem.hero.counters.put(new Integer(100), new Integer(Basic.readUnsignedInt(data, start, 4)));
                break;
            case 1849:
                game.handleDialog(data, start, true, 0, null);
                break;
            // Option list: a count of entries, each an id byte and a name with a one-byte length.
            // A count of 0 keeps the previous arrays.
            case 1852: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                if (count > 0) {
                    game.optionIds = new byte[count];
                    game.optionNames = new String[count];
                    for (int k = 0; k < count; k++) {
                        int p6 = p3 + 1;
                        byte optionId = data[p3];
                        game.optionIds[k] = optionId;
                        int p7 = p6 + 1;
                        int textLen = data[p6] & 0xff;
                        String text = Basic.decodeUtf8(data, p7, textLen);
                        game.optionNames[k] = text;
                        p3 = p7 + textLen;
                    }
                    break;
                } else {
                    break;
                }
            }
            // The three layouts of readVersionedTable are used by different commands: layout 1 for
            // 1854, 2 for 1872 and 3 for 1896.
            case 1854:
                readVersionedTable(data, start, 1);
                break;
            case 1856:
                applyBasicSettings(data, start);
                break;
            case 1859:
                GameSystem.hero.union.readInfo(data, start);
                break;
            case 1865:
                GameSystem.hero.readHonor(data, start);
                break;
            // The menu tree is built, then the same payload is saved through Basic.saveRecord with
            // kind 2.
            case 1867:
                readMenuTree(data, start);
                Basic.saveRecord(data, start, (byte) 2);
                break;
            case 1869: {
                long oldTime = game.configVersion;
                game.readConfig(data, start);
                // The payload is saved with kind 1 only when readConfig changed configVersion, so
                // a repeat of the same config is not written again.
                if (game.configVersion != oldTime) {
                    Basic.saveRecord(data, start, (byte) 1);
                    break;
                } else {
                    break;
                }
            }
            case 1870:
                readShortList(data, start);
                break;
            case 1872:
                readVersionedTable(data, start, 2);
                break;
            // game.sendCommand(1131) is called after NPC titles (1874), and likewise after option
            // values (1878).
            case 1874:
                readNpcTitles(data, start);
                game.sendCommand(1131);
                break;
            case 1876:
                readBagSlot(data, start);
                break;
            case 1878:
                setNameById(data, start);
                game.sendCommand(1131);
                break;
            case 1882:
                updateSkillSleep(data, start);
                break;
            case 1884:
                readLongTables(data, start);
                break;
            case 1887:
                readSettingTable(data, start);
                break;
            case 1890:
                readEntryTable(data, start);
                break;
            case 1893:
                readNameTable(data, start);
                break;
            case 1896:
                readVersionedTable(data, start, 3);
                break;
            case 1897:
                GameSystem.hero.readRank(data, start);
                break;
            case 1902:
                GameSystem.hero.readAchievements(data, start);
                break;
            // Fabao data is read with true for 1906 and false for 1917. A selected fabao takes the
            // packet; otherwise every hero fabao whose id matches the first four bytes reads it.
            case 1906:
            case 1917:
                if (game.selectedFabao != null) {
                    game.selectedFabao.read(data, start, type == 1906);
                    break;
                } else if (GameSystem.hero.fabaos != null) {
                    int fabaoId = Basic.readUnsignedInt(data, start, 4);
                    for (int k = 0; k < GameSystem.hero.fabaos.length; k++) {
                        if (GameSystem.hero.fabaos[k] != null && fabaoId == GameSystem.hero.fabaos[k].id) {
                            GameSystem.hero.fabaos[k].read(data, start, type == 1906);
                        }
                    }
                    break;
                } else {
                    break;
                }
            // Fabao list: the first byte sizes the array, and 0 clears it. The second byte is how
            // many fabaos follow and becomes fabaoCount, so it must not exceed the first.
            case 1908: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                if (count > 0) {
                    GameSystem.hero.fabaos = new Fabao[count];
                } else {
                    GameSystem.hero.fabaos = null;
                }
                int p5 = p3 + 1;
                byte fabaoTotal = data[p3];
                GameSystem.hero.fabaoCount = fabaoTotal;
                for (int k = 0; k < fabaoTotal; k++) {
                    GameSystem.hero.fabaos[k] = new Fabao();
                    p5 += GameSystem.hero.fabaos[k].read(data, p5, true);
                }
                break;
            }
            // Removal searches downward from fabaoCount - 1, and an unknown id returns at once.
            case 1910: {
                int fabaoId = Basic.readUnsignedInt(data, start, 4);
                int fIdx = GameSystem.hero.fabaoCount;
                do {
                    if (--fIdx < 0) {
                        return;
                    }
                } while (GameSystem.hero.fabaos[fIdx].id != fabaoId);
                int p4;
                // Later entries shift down one place, and the last used slot is cleared. With ids
                // 4, 7 and 9 and id 7 removed, the array becomes 4, 9, null and fabaoCount drops
                // to 2.
                for (; fIdx < GameSystem.hero.fabaoCount - 1; fIdx = p4) {
                    Fabao[] fabaos = GameSystem.hero.fabaos;
                    Fabao[] fabaos1 = GameSystem.hero.fabaos;
                    p4 = fIdx + 1;
                    fabaos[fIdx] = fabaos1[p4];
                }
                GameSystem.hero.fabaos[fIdx] = null;
                GameSystem.hero.fabaoCount--;
                game.fabaoDetail = null;
                break;
            }
            // Sets enabled (true for any non-zero byte) on every fabao with that id.
            case 1912: {
                int fabaoId = Basic.readUnsignedInt(data, start, 4);
                boolean flag = data[start + 4] != 0;
                int fIdx = GameSystem.hero.fabaoCount;
                while (--fIdx >= 0) {
                    if (GameSystem.hero.fabaos[fIdx].id == fabaoId) {
                        GameSystem.hero.fabaos[fIdx].enabled = flag;
                    }
                }
                break;
            }
            // Mount skill upgrade: a four-byte mount id, a slot index, a four-byte skill id, then
            // skill data read with selector 3. The slot is replaced only when the mount, its
            // skills array and the index are all valid, but the success tip is shown in every
            // case.
            case 1919: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                CharacterRecord record = GameSystem.hero.findMount(recordId);
                int p5 = p4 + 1;
                int slotIdx = data[p4] & 0xff;
                if (record != null && record.skills != null && slotIdx < record.skills.length) {
                    record.skills[slotIdx] = new Skill();
                    record.skills[slotIdx].id = Basic.readUnsignedInt(data, p5, 4);
                    p5 += 4;
                    record.skills[slotIdx].read(data, p5, (byte) 3);
                }
                game.showTip("\u6280\u80fd\u5347\u7ea7\u6210\u529f", (byte) 2, 3000);
                break;
            }
            // Mount skill list: a count of skills, each read with selectors 16 and then 3. The
            // mount must exist, and a count of 0 sets skillList to null.
            case 1921: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                CharacterRecord record = GameSystem.hero.findMount(recordId);
                int p5 = p4 + 1;
                int count = data[p4] & 0xff;
                if (count > 0) {
                    record.skillList = new SkyVector();
                } else {
                    record.skillList = null;
                }
                for (; count > 0; count--) {
                    Skill skill = new Skill();
                    int p7 = p5 + skill.read(data, p5, (byte) 16);
                    p5 = p7 + skill.read(data, p7, (byte) 3);
                    record.skillList.add(skill);
                }
                // The same list is shared as game.skillList, and skillCount becomes its size, or
                // 0.
                game.skillList = record.skillList;
                game.skillCount = game.skillList != null ? game.skillList.size : 0;
                break;
            }
            case 1923:
                GameSystem.hero.equipSetEffect = new EquipSetEffect();
                GameSystem.hero.equipSetEffect.readSet(data, start);
                break;
            case 1928:
                game.specialShop = new SpecialShop();
                game.specialShop.read(data, start);
                break;
            // Relation list rebuild. With mode 1, a leading relation is read and added first; a
            // two-byte count of relations then follows.
            case 1936: {
                int p3 = start + 1;
                byte mode = data[start];
                relationShip ship = new relationShip();
                relationShip ship1 = new relationShip();
                GameSystem.hero.relations = new SkyVector();
                if (mode == 1) {
                    ship.type = 3;
                    p3 = ship.read(data, p3) + p3;
                    GameSystem.hero.relations.add(ship);
                } else {
                    ship = ship1;
                }
                short relationCount = (short) Basic.readUnsignedInt(data, p3, 2);
                p3 += 2;
                for (int k = relationCount; k > 0; k--, k = (short) k) {
                    relationShip ship2 = new relationShip();
                    ship2.type = 3;
                    p3 += ship2.read(data, p3);
                    // A listed relation with the same id as the leading one is skipped, so that
                    // relation appears once. Without a leading entry, the comparison is against a
                    // fresh relationShip.
                    if (ship.id != ship2.id) {
                        GameSystem.hero.relations.add(ship2);
                    }
                }
                game.sendCommand(1137);
                break;
            }
            // Removes a relation of type 3 and calls game.sendCommand(1137), as 1936 does.
            case 1938: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.removeRelation(recordId, 3);
                game.sendCommand(1137);
                break;
            }
            case 1945:
                readItemList2(data, start);
                break;
            case 1947:
                readPurchaseRecords(data, start);
                break;
            // Paged hero list: listEntries is cleared first. Then come a page, a four-byte total
            // and a count of entries, each read by hero.readListEntry, which returns the bytes
            // used.
            case 1950: {
                GameSystem.hero.listEntries = null;
                game.currentPage = Basic.readUnsignedInt(data, start, 2);
                int p3 = start + 2;
                game.totalCount = Basic.readUnsignedInt(data, p3, 4);
                int p4 = p3 + 4;
                if (game.totalCount == 0) {
                    game.pageCount = 1;
                } else {
                    game.pageCount = (game.totalCount - 1) / game.pageSize + 1;
                }
                int p5 = p4 + 1;
                int count = data[p4] & 0xff;
                game.dataReady = true;
                if (count > 0) {
                    for (int k = 0; k < count; k++) {
                        p5 += GameSystem.hero.readListEntry(data, p5);
                    }
                    break;
                } else {
                    break;
                }
            }
            case 1952:
                readItemList(data, start);
                break;
            // The shortcut update calls readItemSlot with slot -1, so the shortcut entry is found
            // by bag position rather than by index.
            case 1954:
                readItemSlot(data, start, GameSystem.hero.shortcutItems, -1);
                break;
            case 1956:
                updateSlotValue(data, start);
                break;
            case 1962:
                GameSystem.serverTime = Basic.readUnsignedInt(data, start, 4);
                break;
            case 1966:
                (BigUIGame.guide = new GuideSteps()).read(data, start);
                break;
            // 1967 replaces the recent and pending event vectors with empty ones before readExtra,
            // while 1968 reads into the existing ones.
            case 1967:
                if (GameSystem.hero != null) {
                    GameSystem.hero.recentEvents = new SkyVector();
                    GameSystem.hero.pendingEvents = new SkyVector();
                }
                // falls through
            case 1968:
                if (GameSystem.hero != null) {
                    GameSystem.hero.readExtra(data, start);
                }
                break;
            // Activity status: the status list is replaced with count entries, each read by
            // readStatus, which returns bytes used.
            case 1969: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                GameSystem.activityStatusList.clear();
                for (; count > 0; count--) {
                    Activity activity = new Activity();
                    p3 += activity.readStatus(data, p3);
                    GameSystem.activityStatusList.add(activity);
                }
                // Bytes left after the statuses carry replacements for level-bound activities:
                // those with a non-zero level are removed, and the new ones are appended.
                if (p3 < data.length) {
                    int p5 = p3 + 1;
                    int count2 = data[p3] & 0xff;
                    int idx = GameSystem.activityList.size;
                    // Walking down from the last index means a removal never shifts an entry that
                    // has yet to be checked.
                    do {
                        idx--;
                        if (idx < 0) {
                            break;
                        } else if (((Activity) GameSystem.activityList.items[idx]).level != 0) {
                            GameSystem.activityList.remove(idx);
                        }
                    } while (true);
                    for (; count2 > 0; count2--) {
                        Activity activity = new Activity();
                        p5 += activity.read(data, p5);
                        GameSystem.activityList.add(activity);
                    }
                    break;
                } else {
                    break;
                }
            }
            // NPC actions: a two-byte count; each entry is a four-byte id and a type byte,
            // followed by 2 more bytes for type 1, 1 more for type 2 and none otherwise.
            case 1972: {
                int count = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                for (int k = 0; k < count; k++) {
                    int npcId = Basic.readUnsignedInt(data, p4, 4);
                    int p7 = p4 + 4;
                    NPC npc = GameSystem.npcs.findNpc(npcId);
                    if (npc != null) {
                        int p8 = p7 + 1;
                        npc.actionType = data[p7];
                        // Type 1 adds the next byte to the type, so a next byte of 3 gives action
                        // type 4. The byte after that is stored as the value.
                        if (npc.actionType == 1) {
                            byte actionType = npc.actionType;
                            int p9 = p8 + 1;
                            npc.actionType = (byte) (actionType + data[p8]);
                            p4 = p9 + 1;
                            npc.actionValue = data[p9];
                        } else if (npc.actionType == 2) {
                            npc.actionType = 10;
                            p4 = p8 + 1;
                            npc.actionValue = data[p8];
                        } else {
                            p4 = p8;
                        }
                    } else {
                        // For an unknown NPC, the same number of bytes is skipped using the type
                        // byte alone.
                        p4 = p7 + 1;
                        byte skipType = data[p7];
                        if (skipType == 1) {
                            p4 += 2;
                        } else if (skipType == 2) {
                            p4++;
                        }
                    }
                }
                break;
            }
            // Category entries: the category and count are signed bytes, and that category's array
            // is replaced. Each entry is a name (whose length byte is used signed), a four-byte
            // id, a type byte, an enabled flag (true only for 1) and an extra count.
            case 1973: {
                int p3 = start + 1;
                byte category = data[start];
                byte count = data[p3];
                GameSystem.categoryEntries[category] = new CategoryEntry[count];
                int p4 = p3 + 1;
                for (int k = 0; k < count; k++) {
                    GameSystem.categoryEntries[category][k] = new CategoryEntry();
                    GameSystem.categoryEntries[category][k].category = (byte) category;
                    int p6 = p4 + 1;
                    byte nameLen = data[p4];
                    GameSystem.categoryEntries[category][k].name = Basic.decodeUtf8(data, p6, nameLen);
                    int p7 = nameLen + p6;
                    GameSystem.categoryEntries[category][k].id = Basic.readUnsignedInt(data, p7, 4);
                    int p8 = p7 + 4;
                    CategoryEntry typeEntry = GameSystem.categoryEntries[category][k];
                    int p9 = p8 + 1;
                    typeEntry.type = data[p8];
                    CategoryEntry enabledEntry = GameSystem.categoryEntries[category][k];
                    int p10 = p9 + 1;
                    enabledEntry.enabled = data[p9] == 1;
                    CategoryEntry countEntry = GameSystem.categoryEntries[category][k];
                    p4 = p10 + 1;
                    countEntry.extraCount = data[p10];
                    // A positive extra count adds 14 bytes: an extra id, value and limit, four
                    // bytes each, then type and state bytes.
                    if (GameSystem.categoryEntries[category][k].extraCount > 0) {
                        GameSystem.categoryEntries[category][k].extraId = Basic.readUnsignedInt(data, p4, 4);
                        p4 += 4;
                        GameSystem.categoryEntries[category][k].extraValue = Basic.readUnsignedInt(data, p4, 4);
                        int p11 = p4 + 4;
                        GameSystem.categoryEntries[category][k].extraLimit = Basic.readUnsignedInt(data, p11, 4);
                        int p12 = p11 + 4;
                        CategoryEntry extraTypeEntry = GameSystem.categoryEntries[category][k];
                        int p13 = p12 + 1;
                        extraTypeEntry.extraType = data[p12];
                        CategoryEntry extraStateEntry = GameSystem.categoryEntries[category][k];
                        p4 = p13 + 1;
                        extraStateEntry.extraState = data[p13];
                    }
                }
                break;
            }
            // Archives: a mode byte and a signed count byte that sizes the array; each
            // Archive.read returns bytes used. 1981 does the same for the extra archives.
            case 1975: {
                int p3 = start + 1;
                GameSystem.archiveMode = data[start];
                int p4 = p3 + 1;
                GameSystem.archives = new Archive[data[p3]];
                for (int k = 0; k < GameSystem.archives.length; k++) {
                    GameSystem.archives[k] = new Archive();
                    p4 += GameSystem.archives[k].read(data, p4);
                }
                break;
            }
            case 1981: {
                int p3 = start + 1;
                GameSystem.extraArchiveMode = data[start];
                int p4 = p3 + 1;
                GameSystem.extraArchives = new Archive[data[p3]];
                for (int k = 0; k < GameSystem.extraArchives.length; k++) {
                    GameSystem.extraArchives[k] = new Archive();
                    p4 += GameSystem.extraArchives[k].read(data, p4);
                }
                break;
            }
            // Artifact swap between a bag slot and an artifact slot. The layout is as in 1773,
            // with the artifact count in place of the equipment count, followed by a bound flag
            // byte.
            case 1989: {
                int p3 = start + 1;
                byte slotKind = data[start];
                byte[] bagUsed = GameSystem.hero.bagUsed;
                int p4 = p3 + 1;
                bagUsed[slotKind] = data[p3];
                int p5 = p4 + 1;
                int srcIdx = data[p4] & 0xff;
                Hero hero = GameSystem.hero;
                int p7 = p5 + 1;
                hero.artifactCount = data[p5];
                int p8 = p7 + 1;
                int dstIdx = data[p7] & 0xff;
                int p10 = p8 + 1;
                boolean flag = data[p8] != 0;
                Item item = GameSystem.hero.artifacts[dstIdx];
                GameSystem.hero.artifacts[dstIdx] = GameSystem.hero.itemSlots[slotKind][srcIdx];
                GameSystem.hero.itemSlots[slotKind][srcIdx] = item;
                if (GameSystem.hero.itemSlots[slotKind][srcIdx] != null) {
                    GameSystem.hero.itemSlots[slotKind][srcIdx].slotIndex = (short) srcIdx;
                    GameSystem.hero.itemSlots[slotKind][srcIdx].bagIndex = (byte) slotKind;
                }
                if (GameSystem.hero.artifacts[dstIdx] != null) {
                    // When slot 0 receives an item and bytes remain, part 100 of the hero is also
                    // set from those bytes.
                    if (p10 < data.length && dstIdx == 0) {
                        GameSystem.hero.setPart((byte) 100, data, p10);
                    }
                    GameSystem.hero.artifacts[dstIdx].bound = flag;
                    GameSystem.hero.artifacts[dstIdx].slotIndex = (short) dstIdx;
                } else if (dstIdx == 0) {
                    GameSystem.hero.resetWeaponLook(0, (byte) 0, 0, (byte) 0);
                }
                ChatRecord record = new ChatRecord();
                record.set("\u66f4\u6362\u795e\u5668\u6210\u529f", (byte) 9, 0, (byte) 0, null, null);
                game.showChatRecord(record);
                game.sendCommand(1254);
                break;
            }
            // These preview and result commands pass their own command number, as a short, to read
            // and readResult.
            case 1991:
            case 1995:
            case 1999:
                game.producePreview = new Produce_preview_data();
                game.producePreview.read((short) type, data, start);
                break;
            case 1993:
            case 1997:
            case 2001:
                game.produceResult = new Produce_preview_data();
                game.produceResult.readResult((short) type, data, start);
                break;
            case 2004:
                GameSystem.hero.artifactSetEffect = new EquipSetEffect();
                GameSystem.hero.artifactSetEffect.read(data, start);
                break;
            case 2005:
                GameSystem.hero.readArtifacts(data, start);
                game.sendCommand(1254);
                break;
            // Artifact slot update: an artifact count, a slot index, a two-byte count, two skipped
            // bytes, then a flag and item data.
            case 2006: {
                Hero hero = GameSystem.hero;
                int p3 = start + 1;
                hero.artifactCount = data[start];
                int p4 = p3 + 1;
                byte slotIdx = data[p3];
                short itemCount = (short) Basic.readUnsignedInt(data, p4, 2);
                int p5 = p4 + 2;
                Basic.readUnsignedInt(data, p5, 2);
                int p7 = p5 + 2;
                // With a non-zero count, a set flag builds a new item from the data. With the flag
                // clear, the existing item is kept and must exist. Either way, the count, the slot
                // index and bag index 0 are stored.
                if (itemCount != 0) {
                    int p8 = p7 + 1;
                    if ((data[p7] == 0 ? 0 : 1) != 0) {
                        GameSystem.hero.artifacts[slotIdx] = new Item();
                        Item item = GameSystem.hero.artifacts[slotIdx];
                        item.read(data, p8, (byte) 4, 0);
                    }
                    GameSystem.hero.artifacts[slotIdx].quantity = itemCount;
                    GameSystem.hero.artifacts[slotIdx].slotIndex = slotIdx;
                    GameSystem.hero.artifacts[slotIdx].bagIndex = 0;
                } else if (GameSystem.hero.artifacts[slotIdx] != null) {
                    GameSystem.hero.artifacts[slotIdx].quantity = 0;
                    GameSystem.hero.artifacts[slotIdx] = null;
                }
                // Any artifact slot left empty after the update resets the weapon look, whatever
                // its index.
                if (GameSystem.hero.artifacts[slotIdx] == null) {
                    GameSystem.hero.resetWeaponLook(0, (byte) 0, 0, (byte) 0);
                }
                game.sendCommand(1254);
                break;
            }
            // Part 100 on an NPC changes only when the first byte after the id is 0. Then a next
            // byte of 0 clears the part, and anything else sets it from the bytes after.
            case 2007: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                NPC npc = GameSystem.npcs.findNpc(npcId);
                if (npc != null) {
                    int p5 = p4 + 1;
                    if (data[p4] == 0) {
                        int p6 = p5 + 1;
                        if (data[p5] == 0) {
                            npc.setPart((byte) 100, null, 0);
                        } else {
                            npc.setPart((byte) 100, data, p6);
                        }
                    }
                }
                break;
            }
            case 2009:
                GameSystem.hero.readArtifactInfo(data, start);
                break;
            // Instance totals: a signed count of entries, each a four-byte id and a total byte,
            // and every instance with that id is updated. Nothing is read when instanceList is
            // null.
            case 2010: {
                if (GameSystem.hero.instanceList != null) {
                    byte count = data[start];
                    int p3 = start + 1;
                    int k = 0;
                    while (k < count) {
                        int buffId = Basic.readUnsignedInt(data, p3, 4);
                        p3 += 4;
                        int p6 = p3 + 1;
                        int total = data[p3] & 0xff;
                        for (int m = 0; m < GameSystem.hero.instanceList.length; m++) {
                            if (GameSystem.hero.instanceList[m].id == buffId) {
                                GameSystem.hero.instanceList[m].total = total;
                            }
                        }
                        k++;
                        p3 = p6;
                    }
                }
                break;
            }
            // The countdown starts only once: when usedCount is below maxCount and no countdown is
            // running, it is marked active and timed from now.
            case 2012:
                GameSystem.hero.readChallenge(data, start);
                if (GameSystem.hero.usedCount < GameSystem.hero.maxCount && !game.countdownActive) {
                    game.countdownActive = true;
                    game.countdownStart = GameSystem.currentTime;
                    break;
                }
                break;
            // Challenge progress: used and max counts, then, when challengeList exists, a count of
            // 6-byte entries (id, progress byte, total byte) applied to every matching challenge.
            // The countdown rule is the same as in 2012.
            case 2013: {
                Hero hero = GameSystem.hero;
                int p3 = start + 1;
                hero.usedCount = data[start] & 0xff;
                Hero hero1 = GameSystem.hero;
                int p4 = p3 + 1;
                hero1.maxCount = data[p3] & 0xff;
                if (GameSystem.hero.challengeList != null) {
                    byte count = data[p4];
                    int p5 = p4 + 1;
                    for (int k = 0; k < count; k++) {
                        int dotId = Basic.readUnsignedInt(data, p5, 4);
                        p5 += 4;
                        int p8 = p5 + 1;
                        int dotA = data[p5] & 0xff;
                        p5 = p8 + 1;
                        int dotB = data[p8] & 0xff;
                        for (int m = 0; m < GameSystem.hero.challengeList.length; m++) {
                            if (GameSystem.hero.challengeList[m].id == dotId) {
                                GameSystem.hero.challengeList[m].progress = dotA;
                                GameSystem.hero.challengeList[m].total = dotB;
                            }
                        }
                    }
                }
                if (GameSystem.hero.usedCount < GameSystem.hero.maxCount && !game.countdownActive) {
                    game.countdownActive = true;
                    game.countdownStart = GameSystem.currentTime;
                }
                break;
            }
            // Seconds are stored as milliseconds, so 30 becomes 30000.
            case 2016:
                GameSystem.hero.cooldownMillis = Basic.readUnsignedInt(data, start, 4) * 1000;
                break;
            // Reward list: a kind byte of 2 selects the daily reward and any other value the
            // weekly one. A two-byte rank goes to the matching rank field.
            case 2019: {
                int p3 = start + 1;
                RewardData reward;
                if ((data[start] & 255) == 2) {
                    if (GameSystem.hero.dailyReward == null) {
                        GameSystem.hero.dailyReward = new RewardData();
                    }
                    reward = GameSystem.hero.dailyReward;
                    GameSystem.hero.dailyRank = Basic.readUnsignedInt(data, p3, 2);
                    p3 += 2;
                } else {
                    if (GameSystem.hero.weeklyReward == null) {
                        GameSystem.hero.weeklyReward = new RewardData();
                    }
                    reward = GameSystem.hero.weeklyReward;
                    GameSystem.hero.weeklyRank = Basic.readUnsignedInt(data, p3, 2);
                    p3 += 2;
                }
                // Both arrays are rebuilt with two entries, so a slot absent from this packet
                // reads as null and 0.
                reward.items = new Item[2];
                reward.amounts = new int[2];
                int p4 = p3 + 1;
                // Each of the two slots starts with a flag byte. Only 1 is followed by a two-byte
                // amount, a four-byte item id, a name with a one-byte length, a two-byte icon and
                // a quantity byte.
                if (data[p3] == 1) {
                    reward.amounts[0] = Basic.readUnsignedInt(data, p4, 2);
                    int p5 = p4 + 2;
                    Item item = new Item();
                    item.itemId = Basic.readUnsignedInt(data, p5, 4);
                    int p6 = p5 + 4;
                    int p7 = p6 + 1;
                    int nameLen = data[p6] & 0xff;
                    item.itemName = Basic.decodeUtf8(data, p7, nameLen);
                    int p9 = nameLen + p7;
                    item.iconCode = (short) Basic.readUnsignedInt(data, p9, 2);
                    int p10 = p9 + 2;
                    p4 = p10 + 1;
                    item.quantity = (short) (data[p10] & 255);
                    reward.items[0] = item;
                }
                int p5 = p4 + 1;
                if (data[p4] == 1) {
                    reward.amounts[1] = Basic.readUnsignedInt(data, p5, 2);
                    int p6 = p5 + 2;
                    Item item = new Item();
                    item.itemId = Basic.readUnsignedInt(data, p6, 4);
                    int p7 = p6 + 4;
                    int p8 = p7 + 1;
                    int nameLen = data[p7] & 0xff;
                    item.itemName = Basic.decodeUtf8(data, p8, nameLen);
                    int p10 = nameLen + p8;
                    item.iconCode = (short) Basic.readUnsignedInt(data, p10, 2);
                    item.quantity = (short) (data[p10 + 2] & 255);
                    reward.items[1] = item;
                    break;
                } else {
                    break;
                }
            }
            // A value of 0 becomes -1 before scaling, so 0 gives -1000 and 5 gives 5000.
            case 2021:
                if ((GameSystem.refreshInterval = Basic.readUnsignedInt(data, start, 4)) == 0) {
                    GameSystem.refreshInterval = -1;
                }
                GameSystem.refreshInterval *= 1000;
                break;
            // Rank rewards: a two-byte count, then per reward a two-byte amount and an item with
            // the same fields as a 2019 slot, 10 bytes plus the name.
            case 2023: {
                int count = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                if (GameSystem.hero.rankRewards == null) {
                    GameSystem.hero.rankRewards = new RewardData();
                }
                RewardData rewards = GameSystem.hero.rankRewards;
                rewards.items = new Item[count];
                rewards.amounts = new int[count];
                for (int k = 0; k < count; k++) {
                    rewards.amounts[k] = Basic.readUnsignedInt(data, p4, 2);
                    p4 += 2;
                    Item item = new Item();
                    item.itemId = Basic.readUnsignedInt(data, p4, 4);
                    int p6 = p4 + 4;
                    int p7 = p6 + 1;
                    int nameLen = data[p6] & 0xff;
                    item.itemName = Basic.decodeUtf8(data, p7, nameLen);
                    int p9 = nameLen + p7;
                    item.iconCode = (short) Basic.readUnsignedInt(data, p9, 2);
                    int p10 = p9 + 2;
                    p4 = p10 + 1;
                    item.quantity = (short) (data[p10] & 255);
                    rewards.items[k] = item;
                }
                break;
            }
            // Two items are renamed and given a new quality and sub-index. Each is addressed by a
            // bag kind, a bag used count and a slot index, and both slots must hold items. They
            // become firstItem and secondItem.
            case 2026: {
                int p3 = start + 1;
                byte slotKind = data[start];
                byte[] bagUsed = GameSystem.hero.bagUsed;
                int p4 = p3 + 1;
                bagUsed[slotKind] = data[p3];
                int p5 = p4 + 1;
                int idx = data[p4] & 0xff;
                int p7 = p5 + 1;
                int nameLen = data[p5] & 0xff;
                GameSystem.hero.itemSlots[slotKind][idx].itemName = Basic.decodeUtf8(data, p7, nameLen);
                int p9 = nameLen + p7;
                Item item = GameSystem.hero.itemSlots[slotKind][idx];
                int p10 = p9 + 1;
                item.quality = data[p9];
                Item item1 = GameSystem.hero.itemSlots[slotKind][idx];
                int p11 = p10 + 1;
                item1.subIndex = data[p10];
                game.firstItem = GameSystem.hero.itemSlots[slotKind][idx];
                int p12 = p11 + 1;
                byte slotKind2 = data[p11];
                byte[] bagUsed1 = GameSystem.hero.bagUsed;
                int p13 = p12 + 1;
                bagUsed1[slotKind2] = data[p12];
                int p14 = p13 + 1;
                int idx2 = data[p13] & 0xff;
                int p16 = p14 + 1;
                int nameLen2 = data[p14] & 0xff;
                GameSystem.hero.itemSlots[slotKind2][idx2].itemName = Basic.decodeUtf8(data, p16, nameLen2);
                int p18 = nameLen2 + p16;
                GameSystem.hero.itemSlots[slotKind2][idx2].quality = data[p18];
                GameSystem.hero.itemSlots[slotKind2][idx2].subIndex = data[p18 + 1];
                game.secondItem = GameSystem.hero.itemSlots[slotKind2][idx2];
                game.sendCommand(1254);
                break;
            }
            case 2028:
                GameSystem.hero.readGoals(data, start);
                break;
            case 2030:
                GameSystem.hero.readGoalUpdate(data, start);
                break;
            // Goal update: a four-byte id, a two-byte progress, a two-byte total and a state byte.
            // When the goal has entries, a two-byte count of 5-byte entries (id, state) follows,
            // applied to every matching entry. Unknown goals are ignored.
            case 2033: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                int goalIndex = GameSystem.hero.indexOfGoal(recordId);
                if (goalIndex >= 0) {
                    GameSystem.hero.goals[goalIndex].progress = Basic.readUnsignedInt(data, p4, 2);
                    int p5 = p4 + 2;
                    GameSystem.hero.goals[goalIndex].total = Basic.readUnsignedInt(data, p5, 2);
                    int p6 = p5 + 2;
                    PagedList goal = GameSystem.hero.goals[goalIndex];
                    int p7 = p6 + 1;
                    goal.state = data[p6];
                    if (GameSystem.hero.goalEntries[goalIndex] != null) {
                        int count = Basic.readUnsignedInt(data, p7, 2);
                        int p9 = p7 + 2;
                        int k = 0;
                        while (k < count) {
                            int entryId = Basic.readUnsignedInt(data, p9, 4);
                            p9 += 4;
                            int p12 = p9 + 1;
                            byte entryValue = data[p9];
                            for (int m = 0; m < GameSystem.hero.goalEntries[goalIndex].length; m++) {
                                if (GameSystem.hero.goalEntries[goalIndex][m].id == entryId) {
                                    GameSystem.hero.goalEntries[goalIndex][m].state = (byte) entryValue;
                                }
                            }
                            k++;
                            p9 = p12;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            // Commands with no case here are ignored.
            default:
                return;
        }
    }


    /**
     * Reads a paged list in one of three layouts chosen by i1 (1, 2 or 3). The shared header is a
     * list type, a title, a subtype byte (layout 1 only), header and footer texts, one skipped
     * byte, a two-byte page, a four-byte total and the record count. Every record ends with an
     * eight-byte time.
     */
    private void readVersionedTable(byte[] bs, int i, int i1) {
        int i2 = 0;
        GameSystem system = this.game;
        int i3 = i + 1;
        system.listType = bs[i];
        int i4 = i3 + 1;
        int i5 = bs[i3] & 255;
        this.game.listTitle = Basic.decodeUtf8(bs, i4, i5);
        int i6 = i5 + i4;
        int i7;
        if (i1 == 1) {
            GameSystem system1 = this.game;
            i7 = i6 + 1;
            system1.listSubType = bs[i6] & 255;
        } else {
            i7 = i6;
        }
        int i8 = i7 + 1;
        int i9 = bs[i7] & 255;
        this.game.listHeader = Basic.decodeUtf8(bs, i8, i9);
        int i10 = i9 + i8;
        int i11 = i10 + 1;
        int i12 = bs[i10] & 255;
        this.game.listFooter = Basic.decodeUtf8(bs, i11, i12);
        // The + 1 skips one byte after the footer text.
        int i13 = i12 + i11 + 1;
        this.game.currentPage = Basic.readUnsignedInt(bs, i13, 2);
        int i14 = i13 + 2;
        this.game.totalCount = Basic.readUnsignedInt(bs, i14, 4);
        int i15 = i14 + 4;
        if (this.game.totalCount == 0) {
            this.game.pageCount = 1;
        } else {
            this.game.pageCount = (this.game.totalCount - 1) / this.game.pageSize + 1;
        }
        int i16 = i15 + 1;
        int i17 = bs[i15] & 255;
        this.game.listReady = true;
        // An empty list replaces only entryNames; the other entry arrays keep their previous
        // contents.
        if (i17 <= 0) {
            this.game.entryNames = new String[0];
        } else if (i1 == 1) {
            this.game.entryIds = new int[i17];
            this.game.entryNames = new String[i17];
            this.game.entryLevels = new byte[i17];
            this.game.entryClasses = new byte[i17];
            this.game.entrySexes = new byte[i17];
            this.game.entryStates = new byte[i17];
            this.game.entryRanks = new byte[i17];
            this.game.entryTimes = new long[i17];
            for (; i2 < i17; i2++) {
                this.game.entryIds[i2] = Basic.readUnsignedInt(bs, i16, 4);
                i16 += 4;
                int i18 = i16 + 1;
                int i19 = bs[i16] & 255;
                this.game.entryNames[i2] = Basic.decodeUtf8(bs, i18, i19);
                int i20 = i19 + i18;
                byte[] levels = this.game.entryLevels;
                int i21 = i20 + 1;
                levels[i2] = bs[i20];
                byte[] classes = this.game.entryClasses;
                int i22 = i21 + 1;
                classes[i2] = bs[i21];
                byte[] sexes = this.game.entrySexes;
                int i23 = i22 + 1;
                sexes[i2] = bs[i22];
                byte[] states = this.game.entryStates;
                int i24 = i23 + 1;
                states[i2] = bs[i23];
                byte[] ranks = this.game.entryRanks;
                int i25 = i24 + 1;
                ranks[i2] = bs[i24];
                this.game.entryTimes[i2] = Basic.readLongBE(bs, i25, 8);
                i16 = i25 + 8;
            }
        } else if (i1 == 2) {
            // Layout 2 records are an id and a name, then state before level, a two-byte x, a
            // two-byte y and the time: 18 bytes plus the name.
            this.game.entryIds = new int[i17];
            this.game.entryNames = new String[i17];
            this.game.entryLevels = new byte[i17];
            this.game.entryStates = new byte[i17];
            this.game.entryPosX = new short[i17];
            this.game.entryPosY = new short[i17];
            this.game.entryTimes = new long[i17];
            for (; i2 < i17; i2++) {
                this.game.entryIds[i2] = Basic.readUnsignedInt(bs, i16, 4);
                i16 += 4;
                int i18 = i16 + 1;
                int i19 = bs[i16] & 255;
                this.game.entryNames[i2] = Basic.decodeUtf8(bs, i18, i19);
                int i20 = i19 + i18;
                byte[] states = this.game.entryStates;
                int i21 = i20 + 1;
                states[i2] = bs[i20];
                byte[] levels = this.game.entryLevels;
                int i22 = i21 + 1;
                levels[i2] = bs[i21];
                this.game.entryPosX[i2] = (short) Basic.readUnsignedInt(bs, i22, 2);
                int i23 = i22 + 2;
                this.game.entryPosY[i2] = (short) Basic.readUnsignedInt(bs, i23, 2);
                int i24 = i23 + 2;
                this.game.entryTimes[i2] = Basic.readLongBE(bs, i24, 8);
                i16 = i24 + 8;
            }
        } else if (i1 == 3) {
            // Layout 3 records are an id and a name, a four-byte target id and a target name, then
            // state and flag bytes and the time.
            this.game.entryIds = new int[i17];
            this.game.entryNames = new String[i17];
            this.game.entryTargetIds = new int[i17];
            this.game.entryTargetNames = new String[i17];
            this.game.entryStates = new byte[i17];
            this.game.entryFlags = new byte[i17];
            this.game.entrySuffixNumbers = new byte[i17];
            this.game.entryTimes = new long[i17];
            for (int i18 = 0; i18 < i17; i18++) {
                this.game.entryIds[i18] = Basic.readUnsignedInt(bs, i16, 4);
                i16 += 4;
                int i19 = i16 + 1;
                int i20 = bs[i16] & 255;
                String decodeUtf8 = Basic.decodeUtf8(bs, i19, i20);
                int i21 = i20 + i19;
                // a name may end in "(n)" with a one-digit number
                int indexOf = decodeUtf8.indexOf(40);
                if (indexOf >= 0) {
                    this.game.entryNames[i18] = decodeUtf8.substring(0, indexOf);
                    byte[] suffixNumbers = this.game.entrySuffixNumbers;
                    int i22 = indexOf + 1;
                    indexOf += 2;
                    // Only the single character after "(" is parsed, so "Abc(3)" stores the name
                    // "Abc" and suffix 3. Names without "(" keep suffix 0 from the new array.
                    suffixNumbers[i18] = (byte) Integer.parseInt(decodeUtf8.substring(i22, indexOf));
                } else {
                    this.game.entryNames[i18] = decodeUtf8;
                }
                this.game.entryTargetIds[i18] = Basic.readUnsignedInt(bs, i21, 4);
                i21 += 4;
                int i22 = i21 + 1;
                int i23 = bs[i21] & 255;
                this.game.entryTargetNames[i18] = Basic.decodeUtf8(bs, i22, i23);
                int i24 = i23 + i22;
                byte[] states = this.game.entryStates;
                int i25 = i24 + 1;
                states[i18] = bs[i24];
                byte[] flags = this.game.entryFlags;
                int i26 = i25 + 1;
                flags[i18] = bs[i25];
                this.game.entryTimes[i18] = Basic.readLongBE(bs, i26, 8);
                i16 = i26 + 8;
            }
        }
    }

    /**
     * Builds a craft success text listing the materials saved, then lowers the held counts by what
     * was used. The payload is a count of entries, each a four-byte material id and a saved-amount
     * byte.
     */
    private void applyCraftResult(byte[] bs, int i, Build_formula build_formula) {
        int i1 = 0;
        int i2 = i + 1;
        int i3 = bs[i] & 255;
        this.game.craftResultText = "\u606d\u559c\u4f60\uff01\u6210\u529f\u83b7\u5f97\u8be5\u7269\u54c1\uff01\n";
        // The savings label is appended only when at least one entry follows.
        if (i3 != 0) {
            GameSystem system = this.game;
            String text = system.craftResultText;
            system.craftResultText = new StringBuffer(String.valueOf(text)).append("\u8282\u7701\u6750\u6599\uff1a").toString();
        }
        int i4 = 0;
        while (i4 < i3) {
            int readUnsignedInt = Basic.readUnsignedInt(bs, i2, 4);
            i2 += 4;
            int i6 = i2 + 1;
            int i7 = bs[i2] & 255;
            int i8 = 0;
            // Each entry is matched to the first formula material with that item id; an entry that
            // matches none is consumed and skipped.
            while (i8 < build_formula.materials.length) {
                if (build_formula.materials[i8].itemId != readUnsignedInt) {
                    i8++;
                    continue;
                }
                // The saved amount is stored for that material in ids, then the material name and
                // amount are added to the text.
                build_formula.ids[i8] = i7;
                GameSystem system = this.game;
                String text = system.craftResultText;
                system.craftResultText = new StringBuffer(String.valueOf(text)).append(build_formula.materials[i8].itemName).append(i7)
                        .append("\u4e2a ").toString();
                break;
            }
            i4++;
            i2 = i6;
        }
        // The result display is put back to its starting state, with a fresh timer, before the
        // product name is shown.
        this.game.craftResultClosing = false;
        this.game.craftResultTime = 0L;
        this.game.craftResultScroll = 0;
        this.game.craftResultVisible = true;
        this.game.craftResultTimer = GameSystem.resultDisplayTime;
        this.game.showMessage(build_formula.product.itemName, (byte) 36, 0);
        // Each count drops by the material's required quantity minus its saved amount, so a need
        // of 5 with 2 saved lowers the count by 3.
        for (; i1 < build_formula.materials.length; i1++) {
            build_formula.counts[i1] -= build_formula.materials[i1].quantity - build_formula.ids[i1];
        }
    }

    /**
     * A mode byte and a count of two-byte ids. A starting index is picked with randomInt(0, length
     * - 1), and a count of 0 keeps the previous ids and index.
     */
    private void readShortList(byte[] bs, int i) {
        GameSystem system = this.game;
        int i1 = i + 1;
        system.tipMode = bs[i] & 255;
        int i2 = i1 + 1;
        int i3 = bs[i1] & 255;
        if (i3 > 0) {
            this.game.tipIds = new short[i3];
            for (int i4 = 0; i4 < i3; i4++) {
                this.game.tipIds[i4] = (short) Basic.readUnsignedInt(bs, i2, 2);
                i2 += 2;
            }
            this.game.tipIndex = Basic.randomInt(0, this.game.tipIds.length - 1);
        }
    }

    /**
     * Stall goods: a stall name, a four-byte id, notice text, then a count of goods. A count of 0
     * keeps the previous goods.
     */
    private static void readItemList(byte[] bs, int i) {
        int i1 = i + 1;
        int i2 = bs[i] & 255;
        GameSystem.hero.stallName = Basic.decodeUtf8(bs, i1, i2);
        int i3 = i1 + i2;
        GameSystem.hero.stallId = Basic.readUnsignedInt(bs, i3, 4);
        int i4 = i3 + 4;
        int i5 = i4 + 1;
        int i6 = bs[i4] & 255;
        GameSystem.hero.stallNotice = Basic.decodeUtf8(bs, i5, i6);
        int i7 = i5 + i6;
        int i8 = i7 + 1;
        int i9 = bs[i7] & 255;
        if (i9 > 0) {
            GameSystem.hero.stallGoods = new Item[i9];
            for (int i10 = 0; i10 < i9; i10++) {
                GameSystem.hero.stallGoods[i10] = new Item();
                GameSystem.hero.stallGoods[i10].slotIndex = (short) Basic.readUnsignedInt(bs, i8, 2);
                i8 += 2;
                // Each good is a two-byte slot index, item data read with selector 4 (its return
                // moves the cursor), a two-byte quantity, a default-level byte and a four-byte
                // price.
                int i11 = i8 + GameSystem.hero.stallGoods[i10].readFrom(bs, i8, (byte) 4, 0);
                GameSystem.hero.stallGoods[i10].quantity = (short) Basic.readUnsignedInt(bs, i11, 2);
                int i12 = i11 + 2;
                Item item = GameSystem.hero.stallGoods[i10];
                int i13 = i12 + 1;
                item.defaultLevel = bs[i12];
                GameSystem.hero.stallGoods[i10].altPrice = Basic.readUnsignedInt(bs, i13, 4);
                i8 = i13 + 4;
            }
        }
    }

    /**
     * Swaps two slots in one bag: a bag index, a bag used count, then the two slot indexes. An
     * invalid bag or slot index, or two equal slots, leaves the slots unchanged.
     */
    private static void swapSlotItems(byte[] bs, int i) {
        int i1 = i + 1;
        byte b = bs[i];
        byte[] tabSizes = GameSystem.hero.bagUsed;
        if (b < 0 || b >= tabSizes.length) {
            return;
        }
        int i2 = i1 + 1;
        tabSizes[b] = bs[i1];
        int i3 = bs[i2] & 255;
        int i4 = bs[i2 + 1] & 255;
        if (i4 != i3) {
            int i5 = b;
            if (i3 >= GameSystem.hero.itemSlots[i5].length || i4 >= GameSystem.hero.itemSlots[i5].length) {
                return;
            }
            Item item;
            if (GameSystem.hero.itemSlots[i5][i4] != null) {
                item = GameSystem.hero.itemSlots[i5][i4];
            } else {
                item = null;
            }
            // Either slot may be empty; the result is a plain exchange.
            GameSystem.hero.itemSlots[i5][i4] = GameSystem.hero.itemSlots[i5][i3];
            if (item != null) {
                GameSystem.hero.itemSlots[i5][i3] = item;
            } else {
                GameSystem.hero.itemSlots[i5][i3] = null;
            }
        }
    }

    /**
     * Teleport points: a two-byte NPC id, a title whose length byte is used signed, then a signed
     * count of points, each parsed by TP_point.parse, which returns bytes used.
     */
    private void readPointList(byte[] bs, int i) {
        this.game.npcId = Basic.readUnsignedInt(bs, i, 2);
        int i1 = i + 2;
        int i2 = i1 + 1;
        byte b1 = bs[i1];
        this.game.npcTitle = Basic.decodeUtf8(bs, i2, b1);
        int i3 = b1 + i2;
        int i4 = i3 + 1;
        byte b2 = bs[i3];
        this.game.teleportPoints = new TP_point[b2];
        for (int i5 = 0; i5 < b2; i5++) {
            this.game.teleportPoints[i5] = new TP_point();
            i4 += this.game.teleportPoints[i5].parse(bs, i4);
        }
    }

    /**
     * Formula sorts: an NPC id and title, a layout byte, then a count of sorts. Each sort is a
     * sort key, a count of formulas and the formulas themselves, parsed by Build_formula.parse.
     */
    private void readSortList(byte[] bs, int i) {
        this.game.npcId = Basic.readUnsignedInt(bs, i, 2);
        int i1 = i + 2;
        int i2 = i1 + 1;
        byte b1 = bs[i1];
        this.game.npcTitle = Basic.decodeUtf8(bs, i2, b1);
        int i3 = b1 + i2;
        GameSystem system = this.game;
        int i4 = i3 + 1;
        system.formulaLayout = bs[i3];
        if (this.game.formulaLayout == 1) {
            // how many formulas fit on one page
            int i5 = GameSystem.screenHeight - 20 - 10 - Basic.measureWidth("\u5bbd") * 3;
            int i6 = GameSystem.uiIcons.frames[46].getHeight() * 2 + 5;
            // With a 320-pixel screen, a text width of 12 and an icon height of 20, the available
            // height is 320 - 30 - 36 = 254 and each formula needs 45, giving 5 formulas per page.
            this.game.formulasPerPage = (byte) (i5 / i6);
            this.game.formulaPageCount = 0;
            this.game.sortPageStarts = null;
        }
        int i5 = i4 + 1;
        int i6 = bs[i4] & 255;
        if (i6 > 0) {
            this.game.formulaSorts = new Build_formula_Sort[i6];
            this.game.sortPageStarts = new byte[i6];
        }
        int i7 = -1;
        for (int i8 = 0; i8 < i6; i8++) {
            this.game.formulaSorts[i8] = new Build_formula_Sort();
            Build_formula_Sort sort = this.game.formulaSorts[i8];
            int i9 = i5 + 1;
            sort.sortKey = bs[i5];
            // The sort whose key equals getRoleInfo(4) is remembered for the swap below.
            if (this.game.formulaSorts[i8].sortKey == GameSystem.getRoleInfo(4)) {
                i7 = i8;
            }
            i5 = i9 + 1;
            int i10 = bs[i9] & 255;
            if (i10 > 0) {
                if (this.game.formulaLayout == 1) {
                    // Each sort takes (n - 1) / perPage + 1 pages and records the index of its
                    // first page. With 5 per page, sorts of 7 and 3 formulas start at pages 0 and
                    // 2, for 3 pages in all.
                    int i11 = (i10 - 1) / this.game.formulasPerPage + 1;
                    this.game.sortPageStarts[i8] = this.game.formulaPageCount;
                    GameSystem system1 = this.game;
                    system1.formulaPageCount = (byte) (i11 + system1.formulaPageCount);
                }
                this.game.formulaSorts[i8].count = i10;
                this.game.formulaSorts[i8].formulas = new Build_formula[i10];
            }
            for (int i11 = 0; i11 < i10; i11++) {
                this.game.formulaSorts[i8].formulas[i11] = new Build_formula();
                i5 += this.game.formulaSorts[i8].formulas[i11].parse(bs, i5);
            }
        }
        // the player's own sort comes first
        if (i7 > 0) {
            Build_formula_Sort sort = this.game.formulaSorts[0];
            this.game.formulaSorts[0] = this.game.formulaSorts[i7];
            this.game.formulaSorts[i7] = sort;
        }
    }

    /**
     * Mail list: a count, then per mail a two-byte id, a title with a one-byte length, a body with
     * a two-byte length and an eight-byte time, 13 bytes plus both texts. Every array is replaced,
     * even for a count of 0.
     */
    private void readLongTables(byte[] bs, int i) {
        int i1 = i + 1;
        int i2 = bs[i] & 255;
        this.game.mailIds = new int[i2];
        this.game.mailTitles = new String[i2];
        this.game.mailBodies = new String[i2];
        this.game.mailTimes = new long[i2];
        for (int i3 = 0; i3 < i2; i3++) {
            this.game.mailIds[i3] = Basic.readUnsignedInt(bs, i1, 2);
            i1 += 2;
            int i4 = i1 + 1;
            int i5 = bs[i1] & 255;
            this.game.mailTitles[i3] = Basic.decodeUtf8(bs, i4, i5);
            int i6 = i5 + i4;
            int i7 = Basic.readUnsignedInt(bs, i6, 2);
            int i8 = i6 + 2;
            this.game.mailBodies[i3] = Basic.decodeUtf8(bs, i8, i7);
            int i9 = i8 + i7;
            this.game.mailTimes[i3] = Basic.readLongBE(bs, i9, 8);
            i1 = i9 + 8;
        }
    }

    /**
     * Quest group: a group name, a type byte and a count. Each quest is a two-byte id, a name with
     * a one-byte length, a description with a two-byte length and five bytes: level, type, state,
     * repeat and flag.
     */
    private void readNameTable(byte[] bs, int i) {
        int i1 = i + 1;
        int i2 = bs[i] & 255;
        this.game.questGroupName = Basic.decodeUtf8(bs, i1, i2);
        int i3 = i1 + i2;
        GameSystem system = this.game;
        int i4 = i3 + 1;
        system.questGroupType = bs[i3];
        int i5 = i4 + 1;
        int i6 = bs[i4] & 255;
        this.game.questIds = new int[i6];
        this.game.questNames = new String[i6];
        this.game.questDescriptions = new String[i6];
        this.game.questLevels = new byte[i6];
        this.game.questTypes = new byte[i6];
        this.game.questStates = new byte[i6];
        this.game.questRepeats = new byte[i6];
        this.game.questFlags = new byte[i6];
        for (int i7 = 0; i7 < i6; i7++) {
            this.game.questIds[i7] = Basic.readUnsignedInt(bs, i5, 2);
            i5 += 2;
            int i8 = i5 + 1;
            int i9 = bs[i5] & 255;
            this.game.questNames[i7] = Basic.decodeUtf8(bs, i8, i9);
            int i10 = i9 + i8;
            int i11 = Basic.readUnsignedInt(bs, i10, 2);
            int i12 = i10 + 2;
            this.game.questDescriptions[i7] = Basic.decodeUtf8(bs, i12, i11);
            int i13 = i12 + i11;
            byte[] levels = this.game.questLevels;
            int i14 = i13 + 1;
            levels[i7] = bs[i13];
            byte[] types = this.game.questTypes;
            int i15 = i14 + 1;
            types[i7] = bs[i14];
            byte[] states = this.game.questStates;
            int i16 = i15 + 1;
            states[i7] = bs[i15];
            byte[] repeats = this.game.questRepeats;
            int i17 = i16 + 1;
            repeats[i7] = bs[i16];
            byte[] flags = this.game.questFlags;
            i5 = i17 + 1;
            flags[i7] = bs[i17];
        }
    }

    /**
     * Bag slot update: a bag index, a used count, a slot index, a two-byte quantity, two skipped
     * bytes and, for a non-zero quantity, a flag byte and optional item data.
     */
    private static void readBagSlot(byte[] bs, int i) {
        int i2 = i + 1;
        int i3 = bs[i] & 255;
        byte[] tabSizes = GameSystem.hero.bagUsed;
        if (i3 >= tabSizes.length) {
            return;
        }
        int i4 = i2 + 1;
        tabSizes[i3] = bs[i2];
        int i5 = i4 + 1;
        int i6 = bs[i4] & 255;
        // An out-of-range slot returns after the used count has already been stored.
        if (i3 >= GameSystem.hero.itemSlots.length || i6 >= GameSystem.hero.itemSlots[i3].length) {
            return;
        }
        short s = (short) Basic.readUnsignedInt(bs, i5, 2);
        int i7 = i5 + 2;
        Basic.readUnsignedInt(bs, i7, 2);
        int i9 = i7 + 2;
        // A non-zero quantity keeps or creates the item and stores the quantity; item data is read
        // only when the flag byte is 1. A quantity of 0 empties the slot.
        if (s != 0) {
            if (GameSystem.hero.itemSlots[i3][i6] == null) {
                GameSystem.hero.itemSlots[i3][i6] = new Item();
            }
            GameSystem.hero.itemSlots[i3][i6].quantity = s;
            int i10 = i9 + 1;
            if (bs[i9] == 1) {
                GameSystem.hero.itemSlots[i3][i6].readFrom(bs, i10, (byte) 4, 0);
            }
        } else {
            GameSystem.hero.itemSlots[i3][i6] = null;
        }
    }

    /**
     * The four vectors are rebuilt and filled in step, one element each per record, so index k in
     * each of them refers to the same record.
     */
    private void readVectorTables(byte[] bs, int i) {
        this.game.recordHeaders = new SkyVector();
        this.game.recordInfos = new SkyVector();
        this.game.recordValueIds = new SkyVector();
        this.game.recordValueNames = new SkyVector();
        int i1 = bs[i] & 255;
        int i2 = i + 1;
        for (; i1 > 0; i1--) {
            // header: 13 bytes plus the length stored at offset 12
            byte[] bs1 = new byte[(bs[i2 + 12] & 255) + 13];
            // The header length comes from its byte 12, so a value of 5 copies 18 bytes.
            System.arraycopy(bs, i2, bs1, 0, bs1.length);
            int i3 = i2 + bs1.length;
            this.game.recordHeaders.add(bs1);
            byte[] bs2 = new byte[4];
            System.arraycopy(bs, i3, bs2, 0, bs2.length);
            i2 = i3 + bs2.length;
            this.game.recordInfos.add(bs2);
            // Byte 3 of the 4-byte info block counts the pairs that follow, each a four-byte id
            // and a named value.
            int i4 = bs2[3] & 255;
            if (i4 > 0) {
                int[] iArr = new int[i4];
                String[] strArr = new String[i4];
                int i5 = 0;
                while (i5 < i4) {
                    iArr[i5] = Basic.readUnsignedInt(bs, i2, 4);
                    i2 += 4;
                    int i6 = i2 + 1;
                    int i7 = bs[i2] & 255;
                    strArr[i5] = Basic.decodeUtf8(bs, i6, i7);
                    i5++;
                    i2 = i6 + i7;
                }
                this.game.recordValueIds.add(iArr);
                this.game.recordValueNames.add(strArr);
            } else {
                // A record without values adds null to both vectors so the indexes stay aligned.
                this.game.recordValueIds.add(null);
                this.game.recordValueNames.add(null);
            }
        }
    }

    /**
     * Rank list: a one-byte page (where other lists use two bytes), a two-byte total and a count
     * of entries. Each entry is a two-byte id, a type byte, a name with a one-byte length and a
     * four-byte value.
     */
    private void readEntryTable(byte[] bs, int i) {
        GameSystem system = this.game;
        int i1 = i + 1;
        system.currentPage = bs[i] & 255;
        this.game.totalCount = Basic.readUnsignedInt(bs, i1, 2);
        int i2 = i1 + 2;
        if (this.game.totalCount == 0) {
            this.game.pageCount = 1;
        } else {
            this.game.pageCount = (this.game.totalCount - 1) / this.game.pageSize + 1;
        }
        int i3 = i2 + 1;
        int i4 = bs[i2] & 255;
        this.game.listReady = true;
        this.game.rankIds = new short[i4];
        this.game.rankTypes = new byte[i4];
        this.game.rankNames = new String[i4];
        this.game.rankValues = new int[i4];
        this.game.rankNotes = new String[i4];
        for (int i5 = 0; i5 < i4; i5++) {
            this.game.rankIds[i5] = (short) Basic.readUnsignedInt(bs, i3, 2);
            i3 += 2;
            byte[] types = this.game.rankTypes;
            int i6 = i3 + 1;
            types[i5] = bs[i3];
            int i7 = i6 + 1;
            int i8 = bs[i6] & 255;
            this.game.rankNames[i5] = Basic.decodeUtf8(bs, i7, i8);
            int i9 = i7 + i8;
            this.game.rankValues[i5] = Basic.readUnsignedInt(bs, i9, 4);
            i3 = i9 + 4;
        }
    }

    /**
     * Shop: an NPC id and title, the shop mode (stored in a static field), the shop type, then a
     * signed count of items.
     */
    private void readItemArray(byte[] bs, int i) {
        this.game.npcId = Basic.readUnsignedInt(bs, i, 2);
        int i1 = i + 2;
        int i2 = i1 + 1;
        byte b1 = bs[i1];
        this.game.npcTitle = Basic.decodeUtf8(bs, i2, b1);
        int i3 = b1 + i2;
        int i4 = i3 + 1;
        GameSystem.shopMode = bs[i3];
        GameSystem system = this.game;
        int i5 = i4 + 1;
        system.shopType = bs[i4];
        int i6 = i5 + 1;
        byte b2 = bs[i5];
        this.game.shopItems = new Item[b2];
        this.game.shopItemIds = new int[b2];
        for (int i7 = 0; i7 < b2; i7++) {
            this.game.shopItems[i7] = new Item();
            this.game.shopItemIds[i7] = Basic.readUnsignedInt(bs, i6, 4);
            i6 += 4;
            // Each item is a four-byte id, data read with selector 4, one skipped byte, data read
            // with selector 8, a four-byte price and four skipped bytes, followed by a flag byte.
            int i8 = i6 + this.game.shopItems[i7].readFrom(bs, i6, (byte) 4, 0) + 1;
            int i9 = i8 + this.game.shopItems[i7].readFrom(bs, i8, (byte) 8, 0);
            this.game.shopItems[i7].altPrice = Basic.readUnsignedInt(bs, i9, 4);
            int i10 = i9 + 4 + 2 + 2;
            Item item = this.game.shopItems[i7];
            int i11 = i10 + 1;
            item.flagged = bs[i10] != 0;
            i6 = i11 + 1;
            byte b3 = bs[i11];
            // After the flag byte comes a kind byte; kinds 2 and 3 are followed by 6 more bytes,
            // which are skipped.
            if (b3 == 2) {
                i6 += 6;
            } else if (b3 == 3) {
                i6 += 6;
            }
        }
    }

    /**
     * Handles commands up to 1600, with the same header layouts as handleExtendedPacket. Each case
     * reads from payloadOffset in a fixed order, and unknown commands do nothing.
     */
    private void handlePacket2(int packetType, byte[] buffer) {

        int payloadOffset = 0;
        int sequence = 0;

        if (buffer[2] == 1) {
            state = buffer[5];
            payloadOffset = 6;
            
        } else if (buffer[2] == 0) {
            sequence = Basic.readUnsignedInt(buffer, 5, 2);
            payloadOffset = 7;
        }

        // A non-zero sequence is passed to connection.acknowledge and the payload is not parsed.
        if (sequence != 0) {
            if (GameSystem.connection != null) {
                GameSystem.connection.acknowledge(sequence);
            }
            return;
        }

		switch (packetType) {
			// Server list: an 8-byte session key, a server id byte (used only when no server is
			// selected yet), then the servers, each parsed by Game_server.parse.
			case 1010: {
				GameSystem.sessionKey = new byte[8];
				System.arraycopy(buffer, payloadOffset, GameSystem.sessionKey, 0, 8);
				payloadOffset += 8;
				if (game.selectedServerId == 0) {
					game.selectedServerId = 0xff & buffer[payloadOffset];
				}
				payloadOffset++;
				int serverCount = 0xff & buffer[payloadOffset++];
				game.serverList = new Game_server[serverCount];
				for (int i = 0; i < serverCount; ++i) {
					game.serverList[i] = new Game_server();
					payloadOffset += game.serverList[i].parse(buffer, payloadOffset);
					// The selected server is the one whose serverType equals selectedServerId.
					// With no match, selectedServer keeps its earlier value.
					if (game.serverList[i].serverType == game.selectedServerId) {
						game.selectedServer = game.serverList[i];
					}
				}
				// gameState 51 is set only after the whole list is read.
				game.gameState = 51;
				break;
			}

			// Login accepted: the four-byte stamp is stored, then the name, password and login
			// type are saved in the "login" record store.
			case 1012: {
				game.stamp = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                byte[] encodedName = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.loginName), 0, -1);
                byte[] encodedPass = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.password), 0, -1);

                RecordStore rs = null;
                try {
                    // openRecordStore with true creates the store when it is missing, and an empty
                    // store gets the 8-byte header as its first record.
                    rs = RecordStore.openRecordStore("login", true);
                    if (rs.getNumRecords() == 0) {
                        rs.addRecord(Basic.buildHeader(), 0, 8);
                    }

                    byte[] setType = new byte[]{GameSystem.loginType};
                    // A store holding only the header gets the name, password and type added as
                    // new records, which RecordStore numbers 2, 3 and 4. Any other record count
                    // overwrites those three ids instead.
                    if (rs.getNumRecords() == 1) {
                        rs.addRecord(encodedName, 0, encodedName.length);
                        rs.addRecord(encodedPass, 0, encodedPass.length);
                        rs.addRecord(setType, 0, setType.length);
                    } else {
                        rs.setRecord(2, encodedName, 0, encodedName.length);
                        rs.setRecord(3, encodedPass, 0, encodedPass.length);
                        rs.setRecord(4, setType, 0, setType.length);
                    }

                    rs.closeRecordStore();
                } catch (Exception e) {
                    // ignore
                    if (rs != null) {
                        // On any failure the store is closed and the login goes on without saving.
                        try {
                            rs.closeRecordStore();
                        } catch (Exception closeError) {
                        }
                    }
                }

                // A missing SMS centre property is treated as an empty string, so the comparison
                // below always has a value.
                String smsCenter = Basic.getProperty("wireless.messaging.sms.smsc");
                if (smsCenter == null) {
                    smsCenter = "";
                }

                // Flag a new login unless the same account logged in within the last five days with the same SMS centre
                if (!(GameSystem.loginName.equals(Basic.lastLoginName)
                        && GameSystem.currentTime <= Basic.lastLoginTime + 432000000L
                        && Basic.lastLoginTime <= GameSystem.currentTime
                        && Basic.lastLoginServer.equals(smsCenter))) {
                    // loginState 1 is set, and the stored name, time and centre are replaced, only
                    // for a login that does not match the previous one.
                    NetWorkManager.loginState = 1;
                    Basic.lastLoginName = GameSystem.loginName;
                    Basic.lastLoginTime = Basic.nowMillis();
                    Basic.lastLoginServer = smsCenter;
                }

				break;
			}

			// Credentials from the server: a name and a password, each with a one-byte length, and
			// loginType becomes 2. Nothing is saved in this case.
			case 1013: {
                int length = 0xff & buffer[payloadOffset];
                GameSystem.loginName = Basic.decodeUtf8(buffer, payloadOffset + 1, length);
                payloadOffset = payloadOffset + 1 + length;
                int passOffset = payloadOffset + 1;
                int len = 0xff & buffer[payloadOffset];
                GameSystem.password = Basic.decodeUtf8(buffer, passOffset, len);
                GameSystem.loginType = 2;		
				break;
			}
				
			// The new password comes from the payload and the name from the entered account name.
			// Both are saved the same way as in 1012.
			case 1016: {
				int savedPos = payloadOffset;
				GameSystem.password = Basic.decodeUtf8(buffer, savedPos + 1, 255 & buffer[savedPos]);
				GameSystem.loginName = game.inputAccountName;
				game.clearRelationLists();
				byte[] encodedName = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.loginName), 0, -1);
                byte[] encodedPass = Basic.encodeUtf16(Basic.toUtf8Bytes(GameSystem.password), 0, -1);

                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore("login", true);
                    if (store.getNumRecords() == 0) {
                        store.addRecord(Basic.buildHeader(), 0, 8);
                    }

                    byte[] loginType = new byte[]{GameSystem.loginType};
                    if (store.getNumRecords() == 1) {
                        store.addRecord(encodedName, 0, encodedName.length);
                        store.addRecord(encodedPass, 0, encodedPass.length);
                        store.addRecord(loginType, 0, loginType.length);
                    } else {
                        store.setRecord(2, encodedName, 0, encodedName.length);
                        store.setRecord(3, encodedPass, 0, encodedPass.length);
                        store.setRecord(4, loginType, 0, loginType.length);
                    }

                    store.closeRecordStore();
                } catch (Exception e2) {
                    // ignore to keep original behavior
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception closeError) {
                        }
                    }
                }
				
				break;
			}

			// Each host takes 6 bytes: four address bytes joined with dots, then a two-byte port,
			// high byte first, so port bytes 31 and 144 give ":8080".
			case 1018: {
				int countPos = payloadOffset;
                int hostCount = 0xff & buffer[countPos];
                int hostIndex = countPos + 1;
                String[] hosts = new String[hostCount];

                for (int i = 0; i < hostCount; ++i) {
                    hosts[i] = (new StringBuffer(String.valueOf(Integer.toString(255 & buffer[hostIndex++])))).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append('.').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString(255 & buffer[hostIndex++])).append(':').toString();
                    hosts[i] = (new StringBuffer(String.valueOf(hosts[i]))).append(Integer.toString((255 & buffer[hostIndex++]) << 8 | 255 & buffer[hostIndex++])).toString();
                }

				// hostIndex is reset to -1 before reconnecting, and the character list is
				// requested afterwards.
				NetWorkManager.hostList = hosts;
				NetWorkManager.hostIndex = -1;
				GameSystem.connection.reconnect();
				game.requestCharacters();
				break;
			}

			case 1093:
				game.changeScreen(5);
				break;

			// Chat batch: a count byte, then records parsed by ChatRecord.parse, which returns the
			// bytes used.
			case 1302: {
                int chatCount = 0xff & buffer[payloadOffset];
                int messageIndex = payloadOffset + 1;

                for (; chatCount > 0; --chatCount) {
                    ChatRecord record = new ChatRecord();
                    messageIndex += record.parse(buffer, messageIndex);
                    game.addChat(record);
                }
				break;
			}

			// Server message: a type byte, a two-byte code and a text with a two-byte length.
			case 1303: {
				game.messageType = buffer[payloadOffset++];
                game.messageCode = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int msgLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                game.messageText = Basic.decodeUtf8(buffer, payloadOffset + 2, msgLen);

                // One fixed text is neither shown nor passed to any of the screen handling below.
                if (!game.messageText.equals("任务状态不满足")) {
                    game.showMessage(game.messageText, (byte) game.messageType, 0);
                    // Code 5203, outside screen 1003, switches to mode 12 and state 0.
                    if (game.messageCode == 5203 && GameSystem.currentScreen.id != 1003) {
                        game.changeMode(12);
                        game.gameState = 0;
                        break;
                    }

                    if (GameSystem.currentScreen.id == 39) {
                        game.clearRelationLists();
                        game.gameState = 0;
                        game.lastAction = 0L;
                        break;
                    }

                    // On screen 40 the message also drops the connection and the network worker.
                    if (GameSystem.currentScreen.id == 40) {
                        game.changeMode(12);
                        game.gameState = 0;
                        game.lastAction = 0L;
                        GameSystem.connection.disconnect();
                        GameSystem.connection = null;
                        NetWorkManager.worker = null;
                        break;
                    }
					
                    // On screen 42 the attack is reset and the message is shown a second time.
                    if (GameSystem.currentScreen.id == 42) {
                        game.resetAttack();
                        game.showMessage(game.messageText, (byte) game.messageType, 0);
                    }
                }				
				break;
			}

			// The trade window must already exist for 1404, 1408, 1410, 1411 and 1415.
			case 1404:
				GameSystem.hero.tradeWindow.readPartner(buffer, payloadOffset);				
				break;

			// Trade state: the window is created if needed, and an active trade opens screen 1134
			// with the trade state reset.
			case 1405: {
				if (GameSystem.hero.tradeWindow == null) {
					GameSystem.hero.tradeWindow = new Hero.trade(GameSystem.hero);
				}
				GameSystem.hero.tradeWindow.readTrade(buffer, payloadOffset);

				if (GameSystem.hero.tradeWindow.hasTrade && GameSystem.currentScreen.id != 1134) {
					game.tradeState = 0;
					game.tradeFlag = false;
					game.changeScreen(1134);
				} else if (!GameSystem.hero.tradeWindow.hasTrade) {
					// Items are released with a return only when hasReturn, fromSelf, canAccept
					// and notifyFlag are all set. The window is then dropped, any trade lock is
					// released and mode 1100 is entered.
					GameSystem.hero.tradeWindow.releaseItems(GameSystem.hero.tradeWindow.hasReturn
							&& GameSystem.hero.tradeWindow.fromSelf
							&& GameSystem.hero.tradeWindow.canAccept
							&& GameSystem.hero.tradeWindow.notifyFlag);

					GameSystem.hero.tradeWindow = null;
					if (game.tradeLock != 0) {
						game.releaseTradeLock();
					}

					game.changeMode(1100);
				}				
				break;
			}

			case 1408:
				GameSystem.hero.tradeWindow.readOffer(buffer, payloadOffset);			
				break;

			case 1410:
				GameSystem.hero.tradeWindow.applyItemChange(buffer, payloadOffset);
				break;

			case 1411:
				GameSystem.hero.tradeWindow.applyOfferChange(buffer, payloadOffset);				
				break;

			case 1415:
				GameSystem.hero.tradeWindow.readFlags(buffer, payloadOffset);
				break;

			// Resource release: a two-byte count, read high byte first, followed by that many
			// four-byte entry ids.
			case 1500: {
				int updateCount = (0xff & buffer[payloadOffset++]) << 8 | 0xff & buffer[payloadOffset++];

                while (updateCount > 0) {
                    int entryId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    ResourceManager.releaseEntry(entryId);
                    payloadOffset += 4;
                    --updateCount;
                }
				
				break;
			}

			// Stores everything from the payload start to the end of the packet.
			case 1502:
				ResourceManager.storeSlot(buffer, payloadOffset, buffer.length - payloadOffset, false);				
				break;

			// Map change: the instance id, version and map id, then the map title, type, area
			// name, area type and minimap name, then the hero's x and y.
			case 1503: {
				game.clearMapState();
				game.focusIndex = -1;
				game.mapInstanceId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				payloadOffset += 4;
				game.mapVersion = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				payloadOffset += 4;
				game.mapId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
				int textOffset = payloadOffset + 2;
                int mapTitleLen = 0xff & buffer[textOffset++];

                MAP.mapTitle = Basic.decodeUtf8(buffer, textOffset, mapTitleLen);
                textOffset += mapTitleLen;
                MAP.mapType = 0xff & buffer[textOffset++];

                int areaNameLen = 0xff & buffer[textOffset++];
                MAP.areaName = Basic.decodeUtf8(buffer, textOffset, areaNameLen);
                textOffset += areaNameLen;
                MAP.areaType = 0xff & buffer[textOffset++];
                int minimapLen = 0xff & buffer[textOffset++];
                MAP.minimapName = Basic.decodeUtf8(buffer, textOffset, minimapLen);
                textOffset += minimapLen;

                short heroX = (short) Basic.readUnsignedInt(buffer, textOffset, 2);
                short heroY = (short) Basic.readUnsignedInt(buffer, textOffset + 2, 2);
                GameSystem.hero.moveTo(heroX, heroY, (byte) 0, GameSystem.hero.facingRight);		
				
				GameSystem.hero.posHash = GameSystem.hero.computePosHash();

                // The map is reloaded unless the map id is 0, equals the last map id, or quest
                // data exists and mapSeven equals the map id.
                if (game.mapId == 0 || game.lastMapId == game.mapId || (GameSystem.questData == null || MAP.mapSeven == game.mapId) && GameSystem.questData != null) {
                    // When the map is kept, none of screens 6, 7, 8 and 10 is showing and the
                    // quest map matches, the instance id is stored in MAP.tileCount and an empty
                    // 1504 packet is sent with a 60000 ms timeout.
                    if (GameSystem.currentScreen.id != 10 && GameSystem.currentScreen.id != 7 && GameSystem.currentScreen.id != 8 && GameSystem.currentScreen.id != 6 && GameSystem.questData != null && MAP.mapSeven == game.mapId) {
                        MAP.tileCount = game.mapInstanceId;
                        MAP.mapSeven = game.mapId;
                        byte[] emptyPacket = GameSystem.connection.buildEmptyPacket(1504);
                        GameSystem.connection.sendPacket(0, emptyPacket[5], emptyPacket, 60000);
                    }
                } else {
                    // A reload clears pending resources and the move state, sets state 20, and
                    // switches to mode 10 after loadMap.
                    ResourceManager.clearPending();
                    GameSystem.hero.resetMoveState();
                    game.gameState = 20;
                    game.loadMap();
                    game.changeMode(10);
                }

                // The last map id and instance are recorded in every case, for the next
                // comparison.
                game.lastMapId = game.mapId;
                game.lastMapInstanceId = game.mapInstanceId;				
				break;
			}

			// NPC updates: a count, then per NPC an update type, a four-byte id and data read by
			// applyUpdate, which returns the bytes used.
			case 1511: {
				int npcOffset = payloadOffset;
                int npcCount = 0xff & buffer[npcOffset++];

                while (true) {
                    --npcCount;
                    if (npcCount < 0) {
                        break;
                    }

                    byte updateType = buffer[npcOffset++];
                    int npcId = Basic.readUnsignedInt(buffer, npcOffset, 4);
                    int dataOffset = npcOffset + 4;
                    NPC npc = GameSystem.npcs.findNpc(npcId);
                    if (npc == null) {
                        npc = new NPC(null, npcId, (short) -1, (short) -1, (byte) 18, (byte) 0, (byte) 1, (byte) 1);
                        npcOffset = npc.applyUpdate(buffer, dataOffset, updateType) + dataOffset;
                        // A new NPC is stored only when its flag 16 is clear and it has a name.
                        // Otherwise, unless it is still, event 1639 is sent with its id.
                        if ((npc.stateFlags & 16) == 0 && npc.name != null) {
                            GameSystem.npcs.addNpc(npc);
                        } else if (!npc.isStill) {
                            GameSystem.connection.sendEvent(1639, npc.id);
                        }
                    } else {
                        npcOffset = npc.applyUpdate(buffer, dataOffset, updateType) + dataOffset;
                    }

                    // questData must exist here; a quest tied to this NPC takes the NPC's name and
                    // position.
                    QuestData quest = GameSystem.questData.findQuest(npc.id);
                    if (quest != null) {
                        quest.npcName = npc.name;
                        quest.posX = npc.x;
                        quest.posY = npc.y;
                    }

                    // A still NPC is taken out of quest tracking, and its path and effects are
                    // cleared.
                    if (npc.isStill) {
                        if (quest != null) {
                            GameSystem.questData.remove(npc.id);
                        }

                        // If it was the hero's target, the target id is replaced by spawnNpc's
                        // result. The hero stops when autoTarget is on, cancels its cast, resets
                        // its path and drops its target.
                        if (npc.id == GameSystem.hero.targetCharId) {
                            GameSystem.hero.targetCharId = GameSystem.npcs.spawnNpc(new int[]{GameSystem.hero.targetCharId}, 300, GameSystem.hero.x, GameSystem.hero.y, true);
                            if (GameSystem.hero.autoTarget) {
                                GameSystem.hero.stopAction();
                            }

                            GameSystem.hero.cancelCast();
                            GameSystem.hero.resetPath(false);
                            GameSystem.hero.target = null;
                        }

                        npc.resetPath(true);
                        npc.clearEffects();
                        if (npc.isDead) {
                            npc.sendEffect(new short[]{Const.effectId}, 2, false, (int) (GameSystem.currentTime & 0xfffffffL), 0);
                        }

                        // With no corpse delay and a chi value of 0 the NPC is marked dead;
                        // otherwise it is only made inactive.
                        if (GameSystem.corpseDelay <= 0 && npc.chiValue == 0) {
                            npc.isDead = true;
                        } else {
                            npc.isActive = false;
                        }
                    }
                }				
				break;
			}

			// The hero's chi and side values, four bytes each.
			case 1512:
				GameSystem.hero.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
				GameSystem.hero.sideValue = Basic.readUnsignedInt(buffer, payloadOffset + 4, 4);
				break;

			// A combat byte of 1 means in combat, and floating text appears only when the state
			// changes.
			case 1517: {
				boolean oldCombatState = GameSystem.hero.inCombat;
                GameSystem.hero.inCombat = buffer[payloadOffset] == 1;

                if (!oldCombatState && GameSystem.hero.inCombat) {
                    game.showFloatingText("进入战斗", (byte) 42, 2000, 0, GameSystem.screenHeight * 3 / 4, 16777215);
                } else if (oldCombatState && !GameSystem.hero.inCombat) {
                    game.showFloatingText("脱离战斗", (byte) 42, 2000, 0, GameSystem.screenHeight * 3 / 4, 16777215);
                }

                // Entering combat turns autoTarget on; leaving turns it off.
                if (GameSystem.hero.inCombat && !oldCombatState) {
                    GameSystem.hero.autoTarget = true;
                }

                // The target list is cleared every time and refilled only while in combat, from a
                // count byte and four-byte ids.
                GameSystem.hero.combatTargets.clear();
                if (GameSystem.hero.inCombat) {
                    int targetOffset = payloadOffset + 1;

                    for (int targetCount = 0xff & buffer[targetOffset++]; targetCount > 0; --targetCount) {
                        int targetId = Basic.readUnsignedInt(buffer, targetOffset, 4);
                        targetOffset += 4;
                        GameSystem.hero.combatTargets.add(new Integer(targetId));
                    }

                    // On entering combat with at least one target, the current action is stopped.
                    if (GameSystem.hero.inCombat && !oldCombatState && GameSystem.hero.combatTargets.size > 0) {
                        GameSystem.hero.stopAction();
                    }
                } else {
                    GameSystem.hero.autoTarget = false;
                }				
				break;
			}

			// Quest list: a flag byte, then the list; questsLoaded is set afterwards.
			case 1518: {
				byte questFlag = buffer[payloadOffset++];
                GameSystem.questData.readQuestList(buffer, payloadOffset);
                GameSystem.connection.buildSimplePacket(1525, questFlag);
                GameSystem.questsLoaded = true;
				break;
			}

			// Task update keyed by a two-byte id. Task.readFrom starts at the same offset, so it
			// reads the id again.
			case 1520: {
				int declerId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
				int questIndex = GameSystem.hero.findTaskIndex(declerId);
				if (questIndex != -1) {
					Hero.Task quest = (Hero.Task) GameSystem.hero.taskList.items[questIndex];
					// A known task is re-read, removed and reinserted, so the list stays ordered
					// by precedes.
					quest.readFrom(buffer, payloadOffset);
					GameSystem.hero.taskList.removeAt(questIndex);
					int inserIndex = GameSystem.hero.taskList.size;
					// The insert point walks back from the end while the task precedes the one
					// before it, so the task lands right after the last task it does not precede.
					for (; inserIndex > 0 && quest.precedes((Hero.Task) GameSystem.hero.taskList.items[inserIndex - 1]); --inserIndex) {
						;
					}
					GameSystem.hero.taskList.insert(quest, inserIndex);
					// currentCondition picks which condition text and progress are shown, for
					// example "text 3/5".
					byte computedState = quest.currentCondition;
					if (computedState >= 0 && quest.state != 4) {
						String text = (new StringBuffer(String.valueOf(Basic.decodeUtf8(quest.conditions[computedState], 0, -1)))).append(" ").toString();
						text = (new StringBuffer(String.valueOf(text))).append(quest.progress[computedState]).append("/").append(quest.maxProgress[computedState]).toString();
						game.showMessage(text, (byte) 38, 0);
					}
					// A finished task (state 4) gets a chat line and is cleared. The newest task
					// in state 3 with the same rewardId, searched from the end, then becomes
					// pendingTask and screen 1120 is pushed.
					if (quest.state == 4) {
						ChatRecord doneRecord = new ChatRecord();
						doneRecord.setMessage((new StringBuffer("完成任务：")).append(quest.title).toString(), (byte) 9, 0, (byte) 0, null, null);
						game.addChat(doneRecord);
						GameSystem.hero.clearTask(quest.taskId);
						game.pendingTask = null;
						int per = GameSystem.hero.taskList.size;
						for (; per > 0; --per) {					
							Hero.Task followTask = (Hero.Task) GameSystem.hero.taskList.items[per - 1];
							if (followTask.state == 3 && followTask.rewardId == quest.rewardId) {
								game.pushScreen(1120, 1100);
								game.pendingTask = followTask;
								break;
							}
						}
					}
				} else {
					// An unknown task comes from getTask, or from pendingTask when that has the id
					// and is a different object, and a fresh Task is used when neither exists.
					// Both the pending case and the fresh case add the task to taskQueue.
					Hero.Task newTask = GameSystem.getTask(declerId);
					if (game.pendingTask != null && game.pendingTask.taskId == declerId && newTask != game.pendingTask) {
						newTask = game.pendingTask;
						GameSystem.taskQueue.add(newTask);
						// After each add, the oldest entries are removed while the queue holds 10
						// or more, so it ends at most 9: 9 plus one added makes 10, and one is
						// removed.
						for (; GameSystem.taskQueue.size >= 10; GameSystem.taskQueue.removeAt(0)) {
							;
						}
					}
					if (newTask == null) {
						newTask = new Hero.Task(GameSystem.hero);
						GameSystem.taskQueue.add(newTask);
						for (; GameSystem.taskQueue.size >= 10; GameSystem.taskQueue.removeAt(0)) {
							;
						}

					}
					newTask.readFrom(buffer, payloadOffset);
					// States 1 and 3 insert the task in order, post a chat line and register the
					// task with the hero. A state-3 task whose reward matches the focus NPC's
					// quest also opens screen 1120.
					if (newTask.state == 1 || newTask.state == 3) {
						int insertIndex = GameSystem.hero.taskList.size;
						for (; insertIndex != 0 && newTask.precedes((Hero.Task) GameSystem.hero.taskList.items[insertIndex - 1]); --insertIndex) {
							;
						}
						GameSystem.hero.taskList.insert(newTask, insertIndex);
						ChatRecord acceptRecord = new ChatRecord();
						acceptRecord.setMessage(new StringBuffer("接受任务：").append(newTask.title).toString(), (byte) 9, 0, (byte) 0, null, null);
						game.addChat(acceptRecord);

						GameSystem.hero.addTask(newTask.taskId);
						if (newTask.state == 3) {
							QuestData itemTask = GameSystem.questData.findQuest(GameSystem.hero.focusNpcId);
							if (itemTask != null && itemTask.rewardId == newTask.rewardId) {
								game.pendingTask = newTask;
								game.pushScreen(1120, 1100);
							}

						}
					} else if (newTask.state == 2 || newTask.state == 6) {
						// For states 2 and 6, the screen opens unconditionally when there is no
						// target NPC, no target name, or a talk within the last 20000 ms.
						// Otherwise it opens only when the target's name matches and the hero can
						// interact.
						NPC npc = GameSystem.npcs.findNpc(GameSystem.hero.targetCharId);
						if (npc != null && newTask.targetName != null && (GameSystem.lastTalkTime <= 0L || GameSystem.currentTime - GameSystem.lastTalkTime > 20000L)) {
							if (npc.name.equals(newTask.targetName) && GameSystem.hero.canInteract()) {
								game.pushScreen(1120, 1100);
								game.pendingTask = newTask;
							}
						} else {
							game.pushScreen(1120, 1100);
							game.pendingTask = newTask;
						}
					}
				}
				// notify(1122) runs after every task update.
				game.notify(1122);				
				break;
			}

			// A failure while reading quests is reported, switches to state 21 and screen 10 and
			// starts one reconnect. The restarting flag keeps later failures from starting
			// another.
			case 1527:
				try {
					GameSystem.questData.readQuests(buffer, payloadOffset);
				} catch (Exception e1) {
					Basic.report(10000, e1.toString());
					game.gameState = 21;
					game.changeScreen(10);
					if (!GameSystem.restarting && GameSystem.connection != null) {
						GameSystem.restarting = true;
						GameSystem.connection.reconnect();
					}
				}
				break;

			// Tip: a mode, one skipped byte, a style, a flag byte, text with a two-byte length, a
			// timeout in seconds (3 gives 3000 ms), an icon, a two-byte offset and an optional
			// payload with a one-byte length.
			case 1528: {
				Tips tips = new Tips();
                tips.mode = buffer[payloadOffset++];
                ++payloadOffset;
                tips.style = buffer[payloadOffset++];
                tips.align = buffer[payloadOffset++];
                int tmpLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                if (game.messageText != null) {
                    game.messageText = null;
                }

                tips.text = Basic.decodeUtf8(buffer, payloadOffset, tmpLen);
                payloadOffset += tmpLen;
                tips.timeout = (0xff & buffer[payloadOffset++]) * 1000;
                tips.startTime = GameSystem.currentTime;
                tips.icon = buffer[payloadOffset++];
                tips.offset = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int payloadLen = 0xff & buffer[payloadOffset++];
                if (payloadLen != 0) {
                    tips.data = new byte[payloadLen];
                    System.arraycopy(buffer, payloadOffset, tips.data, 0, payloadLen);
                    payloadOffset += payloadLen;
                }

                // Flag bits 2, 8 and 4 add sections in that order, each starting where the
                // previous one ended.
                if ((tips.align & 2) != 0) {
                    tips.layer = buffer[payloadOffset++];
                    // Layer 1 has no options, layer 2 has two, layers 3 and 4 have one, and layer
                    // 5 reads its option count. Each option is a label with a one-byte length and
                    // a param byte, and a param of 0 sets enabled.
                    if (tips.layer == 1) {
                        tips.stage = 0;
                    }

                    if (tips.layer == 2) {
                        tips.stage = 2;
                    } else if (tips.layer == 3 || tips.layer == 4) {
                        tips.stage = 1;
                    } else if (tips.layer == 5) {
                        tips.stage = buffer[payloadOffset++];
                    }

                    if (tips.stage > 0) {
                        tips.labels = new String[tips.stage];
                        tips.params = new byte[tips.stage];

                        for (int optionIndex = 0; optionIndex < tips.stage; ++optionIndex) {
                            int choiceLen = 0xff & buffer[payloadOffset++];
                            tips.labels[optionIndex] = Basic.decodeUtf8(buffer, payloadOffset, choiceLen);
                            payloadOffset += choiceLen;
                            tips.params[optionIndex] = buffer[payloadOffset++];
                            if (tips.params[optionIndex] == 0) {
                                tips.enabled = true;
                            }
                        }
                    }
                }

                if ((tips.align & 8) != 0) {
                    int recordOffset = payloadOffset + 1;
                    int recordCount = buffer[payloadOffset];
                    if (recordCount > 0) {
                        tips.bytesGrid = new byte[recordCount][];

                        // Records are stored from the last index to the first. Each record's
                        // length is one byte plus the length of the first item that readItems
                        // finds one byte in.
                        for (int recordIndex = recordCount - 1; recordIndex >= 0; --recordIndex) {
                            byte[] firstItem = null;
                            SkyVector itemVector = new SkyVector();
                            GameSystem.readItems(buffer, recordOffset + 1, itemVector, true, 0);
                            if (itemVector.size > 0) {
                                firstItem = (byte[]) itemVector.items[0];
                            }

                            int recordLength = firstItem.length + 1;
                            tips.bytesGrid[recordIndex] = new byte[recordLength];
                            System.arraycopy(buffer, recordOffset, tips.bytesGrid[recordIndex], 0, recordLength);
                            recordOffset += recordLength;
                        }
                    }
                    payloadOffset = recordOffset;
                }

                // With bit 4 set come an option, a level and a title. Level 1 adds a four-byte
                // value and a count; any other level adds a kind byte and a slot byte.
                if ((tips.align & 4) != 0) {
                    tips.option = buffer[payloadOffset++];
                    tips.level = buffer[payloadOffset++];
                    int nameLen = 0xff & buffer[payloadOffset++];
                    tips.title = Basic.decodeUtf8(buffer, payloadOffset, nameLen);
                    payloadOffset += nameLen;
                    if (tips.level == 1) {
                        tips.value = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        tips.count = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    } else {
                        tips.kind = buffer[payloadOffset];
                        tips.slot = buffer[payloadOffset + 1];
                    }
                }

                // startTime is taken again just before the tip is queued.
                tips.initialized = false;
                tips.startTime = GameSystem.currentTime;
                GameSystem.tipQueue.add(tips);
                				
				break;
			}

			// Team list: a four-byte team id and a flag byte. A team id of 0 ends the case there.
			case 1531: {
				int activeNpcCount = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                GameSystem.hero.teamFlag = buffer[payloadOffset++];

                if (activeNpcCount != 0) {
                    int memberCount = 0xff & buffer[payloadOffset++];

                    while (memberCount > 0) {
                        int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        NPC member = GameSystem.npcs.findNpc(memberId);
                        if (member == null) {
                            member = GameSystem.npcs.createNpc(memberId);
                        }

                        payloadOffset += member.applyUpdate(buffer, payloadOffset, (byte) 2);
                        payloadOffset += member.applyUpdate(buffer, payloadOffset, (byte) 32);
                        member.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        member.sideValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                        payloadOffset += 4;
                        // Each member is added to partyIds when it is not already present and the
                        // array has room.
                        if (Hero.indexOf(memberId, GameSystem.hero.partyIds, GameSystem.hero.partyCount) == -1
                                && GameSystem.hero.partyCount < GameSystem.hero.partyIds.length) {
                            GameSystem.hero.partyIds[GameSystem.hero.partyCount++] = memberId;
                        }

                        --memberCount;
                        // Join lines are posted only while initStage bit 4 is clear. The bit is
                        // set after the list, so a later list does not post them again.
                        if ((GameSystem.hero.initStage & 4) == 0) {
                            ChatRecord record = new ChatRecord();
                            record.setMessage((new StringBuffer(String.valueOf(member.name))).append("加入队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                            game.addChat(record);
                        }
                    }

                    GameSystem.hero.teamId = activeNpcCount;
                    GameSystem.hero.initStage |= 4;
                }
				break;
			}

			// Single join: the member fields are as in 1531, and the join line is always posted.
			case 1532: {
				int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                NPC npcd = GameSystem.npcs.findNpc(memberId);
                if (npcd == null) {
                    npcd = GameSystem.npcs.createNpc(memberId);
                }

                payloadOffset += npcd.applyUpdate(buffer, payloadOffset, (byte) 2);
                payloadOffset += npcd.applyUpdate(buffer, payloadOffset, (byte) 32);
                npcd.chiValue = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                npcd.sideValue = Basic.readUnsignedInt(buffer, payloadOffset + 4, 4);

                if (Hero.indexOf(memberId, GameSystem.hero.partyIds, GameSystem.hero.partyCount) == -1
                        && GameSystem.hero.partyCount < GameSystem.hero.partyIds.length) {
                    GameSystem.hero.partyIds[GameSystem.hero.partyCount++] = memberId;
                }

                ChatRecord chata = new ChatRecord();
                chata.setMessage((new StringBuffer(String.valueOf(npcd.name))).append("加入队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                game.addChat(chata);				
				
				break;
			}

			// Leave: later party ids shift down one place. With ids 5, 8 and 9 and member 8
			// leaving, the ids become 5, 9, 0 and the count becomes 2.
			case 1533: {
				int memberId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                int memberIndex = 0;
                while (memberIndex < GameSystem.hero.partyCount && GameSystem.hero.partyIds[memberIndex] != memberId) {
                    ++memberIndex;
                }

                boolean memberFound = memberIndex < GameSystem.hero.partyCount;
                for (; memberIndex < GameSystem.hero.partyCount && memberIndex < 4; ++memberIndex) {
                    GameSystem.hero.partyIds[memberIndex] = GameSystem.hero.partyIds[memberIndex + 1];
                }

                if (memberFound && GameSystem.hero.partyCount > 0) {
                    --GameSystem.hero.partyCount;
                    GameSystem.hero.partyIds[GameSystem.hero.partyCount] = 0;
                }
                // A trailing byte of 1 clears bit 4 of initStage and empties the whole party.
                if (buffer[payloadOffset] == 1) {
                    GameSystem.hero.initStage &= 0xfb;

                    while (GameSystem.hero.partyCount > 0) {
                        --GameSystem.hero.partyCount;
                        GameSystem.hero.partyIds[GameSystem.hero.partyCount] = 0;
                    }
                }

                NPC member = GameSystem.npcs.findNpc(memberId);
                if (member != null) {
                    ChatRecord chatx = new ChatRecord();
                    chatx.setMessage((new StringBuffer(String.valueOf(member.name))).append("离开队伍！").toString(), (byte) 4, 0, (byte) 0, null, null);
                    game.addChat(chatx);
                }
				break;
			}

			case 1534: {
				int teamId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                GameSystem.hero.teamId = teamId;				
				
				break;
			}

			// Relation status: the id is looked up in list 1, then in list 2. When found, active
			// is set (true only for 1), and the entry is removed and reinserted.
			case 1540: {
				int relType = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                byte listType = 1;
                int relationIndex = GameSystem.hero.findRelationIndex(relType, listType);
                if (relationIndex != -1) {
                    GameSystem.hero.negativeRelations[relationIndex].active = buffer[payloadOffset] == 1;
                    GameSystem.hero.insertRelation(GameSystem.hero.removeRelation(relType, listType), listType);
                } else {
                    listType = 2;
                    relationIndex = GameSystem.hero.findRelationIndex(relType, listType);
                    if (relationIndex != -1) {
                        GameSystem.hero.positiveRelations[relationIndex].active = buffer[payloadOffset] == 1;
                        GameSystem.hero.insertRelation(GameSystem.hero.removeRelation(relType, listType), listType);
                    }
                }

                game.notify(1137);				
				
				break;
			}

			// Relation removal by id and list type; removeRelation must return an entry, since
			// clearName is called on it.
			case 1542: {
				int relationId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                byte listType = buffer[payloadOffset + 4];
                GameSystem.hero.removeRelation(relationId, listType).clearName();
                game.notify(1137);				
				
				break;
			}

			// Type 1 rebuilds the negative list and any other type the positive list, with the top
			// index one below that list's limit.
			case 1544: {
                byte listType = buffer[payloadOffset++];
                if (listType == 1) {
                    GameSystem.hero.negativeRelations = new relationShip[Hero.negativeRelationLimit];
                    GameSystem.hero.negativeRelationCount = 0;
                    GameSystem.hero.negativeRelationTop = Hero.negativeRelationLimit - 1;
                } else {
                    GameSystem.hero.positiveRelations = new relationShip[Hero.positiveRelationLimit];
                    GameSystem.hero.positiveRelationCount = 0;
                    GameSystem.hero.positiveRelationTop = Hero.positiveRelationLimit - 1;
                }

                // The two-byte count is cast to short, and each entry gets the list type before it
                // is inserted.
                int relationCount = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);

                payloadOffset += 2;
                for (; relationCount > 0; --relationCount) {
                    relationShip relation = new relationShip();
                    relation.type = listType;
                    payloadOffset += relation.readFrom(buffer, payloadOffset);
                    GameSystem.hero.insertRelation(relation, relation.type);
                }

                game.notify(1137);				
				
				break;
			}

			case 1547: {
				relationShip relation1 = new relationShip();
                relation1.readFrom(buffer, payloadOffset);
                GameSystem.hero.insertRelation(relation1, relation1.type);
                game.notify(1137);			
				
				break;
			}

			case 1549:
				GameSystem.hero.readMailData(buffer, payloadOffset);
                game.notify(1138);			
				
				break;

			// Mail update: wasRead starts true, so a new mail that arrives without the read bit
			// counts as a new unread mail.
			case 1551: {
				int mailId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                int index = GameSystem.hero.findMailIndex(mailId);
                boolean wasRead = true;
                Mail mail;
                if (index != -1) {
                    mail = (Mail) GameSystem.hero.mailBox.items[index];
                    wasRead = (mail.flags & 1) > 0;
                } else {
                    mail = new Mail();
                    GameSystem.hero.addMail(mail);
                }

                mail.parse(buffer, payloadOffset, -1);
                // The unread count changes only when the read bit flips, by one in either
                // direction.
                if (!wasRead && (mail.flags & 1) > 0) {
                    --GameSystem.hero.unreadMailCount;
                } else if (wasRead && (mail.flags & 1) == 0) {
                    ++GameSystem.hero.unreadMailCount;
                    // The first mail to turn unread while hasNewMailFlag is clear raises both
                    // new-mail flags and records the time.
                    if (!game.hasNewMailFlag) {
                        GameSystem.hero.hasNewMail = true;
                        game.hasNewMailFlag = true;
                        game.mailTime = GameSystem.currentTime;
                    }
                }

                game.notify(1138);				
				
				break;
			}

			// Mail removal: a count byte, then four-byte mail ids.
			case 1555: {
                int mailCount = 0xff & buffer[payloadOffset++];
                while (mailCount > 0) {
                    int mailId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    payloadOffset += 4;
                    GameSystem.hero.removeMail(mailId);
                    --mailCount;
                }

                game.notify(1138);	
				
				break;
			}

			case 1563:
				readItemArray(buffer, payloadOffset);
				break;

			// Item inspection: a four-byte value that is skipped, then item data with selector 28.
			// A second block follows, read with selector 32 when subType is 2 or with 64 when
			// subType is 18.
			case 1565: {
				Basic.readUnsignedInt(buffer, payloadOffset, 4);
                if (game.inspectedItem == null) {
                    game.inspectedItem = new Item();
                }

                int itemOffset = game.inspectedItem.readFrom(buffer, payloadOffset, (byte) 28, 0) + payloadOffset;
                if (game.inspectedItem.subType == 2) {
                    itemOffset += game.inspectedItem.readFrom(buffer, itemOffset, (byte) 32, 0);
                }

                if (game.inspectedItem.subType == 18) {
                    game.inspectedItem.readFrom(buffer, itemOffset, (byte) 64, 0);
                }

                // flagClip is set after reading; case 1574 asks for item details only while it is
                // still false.
                game.inspectedItem.flagClip = true;
				
				break;
			}

			// Bag move: a bag index, a used count, then source and target slots; invalid indexes
			// end the case. The two slots swap, and each item gets its new slotIndex.
			case 1576: {
				byte storage = buffer[payloadOffset++];
                if (storage < 0 || storage >= GameSystem.hero.itemSlots.length || storage >= GameSystem.hero.bagUsed.length) {
                    break;
                }
                GameSystem.hero.bagUsed[storage] = buffer[payloadOffset++];
                int slot = 0xff & buffer[payloadOffset];
                int targetSlot = 0xff & buffer[payloadOffset + 1];
                if (slot >= GameSystem.hero.itemSlots[storage].length || targetSlot >= GameSystem.hero.itemSlots[storage].length) {
                    break;
                }
                if (targetSlot != slot) {
                    Item targetem = null;
                    if (GameSystem.hero.itemSlots[storage][targetSlot] != null) {
                        targetem = GameSystem.hero.itemSlots[storage][targetSlot];
                    }

                    GameSystem.hero.itemSlots[storage][targetSlot] = GameSystem.hero.itemSlots[storage][slot];
                    if (targetem != null) {
                        GameSystem.hero.itemSlots[storage][slot] = targetem;
                        GameSystem.hero.itemSlots[storage][slot].slotIndex = (short) slot;
                    } else {
                        GameSystem.hero.itemSlots[storage][slot] = null;
                    }

                    if (GameSystem.hero.itemSlots[storage][targetSlot] != null) {
                        GameSystem.hero.itemSlots[storage][targetSlot].slotIndex = (short) targetSlot;
                    }

                    // Action slots are refreshed after the move when the hero has them.
                    if (GameSystem.hero.actionSlots != null) {
                        GameSystem.hero.upgradeSkillSlots();
                    }

                    ChatRecord record = new ChatRecord();
                    record.setMessage("物品移动成功", (byte) 9, 0, (byte) 0, null, null);
                    game.addChat(record);
                }				
				
				
				break;
			}

			// Bag slot update: a bag index, a used count, a slot, a two-byte quantity and a
			// two-byte gained amount, then, for a non-zero quantity, a flag and optional item
			// data.
			case 1570: {
				byte storage1 = buffer[payloadOffset++];
                if (storage1 < 0 || storage1 >= GameSystem.hero.itemSlots.length || storage1 >= GameSystem.hero.bagUsed.length) {
                    break;
                }
                GameSystem.hero.bagUsed[storage1] = buffer[payloadOffset++];
                byte slot1 = buffer[payloadOffset++];
                if (slot1 < 0 || slot1 >= GameSystem.hero.itemSlots[storage1].length) {
                    break;
                }
                short play1 = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                short playh1 = (short) Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;

                if (play1 != 0) {
                    boolean hasItemData = buffer[payloadOffset++] != 0;
                    // With the flag clear, the existing item is kept and must exist.
                    if (hasItemData) {
                        GameSystem.hero.itemSlots[storage1][slot1] = new Item();
                        GameSystem.hero.itemSlots[storage1][slot1].readFrom(buffer, payloadOffset, (byte) 4, 0);
                    }

                    GameSystem.hero.itemSlots[storage1][slot1].quantity = play1;
                    GameSystem.hero.itemSlots[storage1][slot1].slotIndex = slot1;
                    GameSystem.hero.itemSlots[storage1][slot1].bagIndex = storage1;
                } else if (GameSystem.hero.itemSlots[storage1][slot1] != null) {
                    GameSystem.hero.itemSlots[storage1][slot1].quantity = 0;
                    GameSystem.hero.itemSlots[storage1][slot1] = null;
                    // When an item id is being counted, its total over the counted bag is
                    // recomputed. countedItem is replaced by the last match when it is missing or
                    // its quantity is 0.
                    if (game.countedItemId != 0) {
                        int bagIndex = game.countedItem != null ? game.countedItem.bagIndex : storage1;
                        Item lastMatch = null;
                        int total = 0;

                        for (int i = 0; i < GameSystem.hero.itemSlots[bagIndex].length; ++i) {
                            if (GameSystem.hero.itemSlots[bagIndex][i] != null && GameSystem.hero.itemSlots[bagIndex][i].itemId == game.countedItemId) {
                                lastMatch = GameSystem.hero.itemSlots[bagIndex][i];
                                total += GameSystem.hero.itemSlots[bagIndex][i].quantity;
                            }
                        }

                        game.countedItemTotal = total;
                        if (game.countedItem == null || game.countedItem.quantity == 0) {
                            game.countedItem = lastMatch;
                        }
                    }					
                }
				
                if (GameSystem.hero.actionSlots != null) {
                    GameSystem.hero.upgradeSkillSlots();
                }

                // A positive gain outside screens 1149 and 1150 shows the item name, "*" and the
                // gain, such as "name*3". This reads the item still in the slot.
                if (playh1 > 0 && GameSystem.currentScreen.id != 1149 && GameSystem.currentScreen.id != 1150) {
                    game.showMessage(new StringBuffer(String.valueOf(GameSystem.hero.itemSlots[storage1][slot1].itemName)).append("*").append(playh1).toString(), (byte) 36, 0);
                }

                GameSystem.hero.applyChanges();
                game.notify(1127);		
				
				break;
			}

			// Equip swap: the bag 0 used count, a bag slot, the current slot, an equipment index
			// and a visible flag. Out-of-range indexes end the case.
			case 1574: {
				GameSystem.hero.bagUsed[0] = buffer[payloadOffset++];
                int slotIndex = 255 & buffer[payloadOffset++];
                GameSystem.hero.currentSlot = buffer[payloadOffset++];
                int equipIndex = 255 & buffer[payloadOffset++];
                boolean visible = buffer[payloadOffset++] != 0;
                if (slotIndex >= GameSystem.hero.itemSlots[0].length || equipIndex >= GameSystem.hero.equipSlots.length) {
                    break;
                }
                Item tempItem = GameSystem.hero.equipSlots[equipIndex];
                GameSystem.hero.equipSlots[equipIndex] = GameSystem.hero.itemSlots[0][slotIndex];
                GameSystem.hero.itemSlots[0][slotIndex] = tempItem;
                if (GameSystem.hero.itemSlots[0][slotIndex] != null) {
                    GameSystem.hero.itemSlots[0][slotIndex].slotIndex = (short) slotIndex;
                    GameSystem.hero.itemSlots[0][slotIndex].bagIndex = 0;
                }

                // An equipped item with trailing bytes sets that part's attribute from them.
                // Otherwise, for indexes 0 to 8 other than 6 and 7, the attribute is cleared.
                if (GameSystem.hero.equipSlots[equipIndex] != null && payloadOffset < buffer.length) {
                    GameSystem.hero.equipSlots[equipIndex].slotIndex = (short) equipIndex;
                    GameSystem.hero.setAttribute((byte) equipIndex, buffer, payloadOffset);
                } else if (equipIndex <= 8 && equipIndex != 6 && equipIndex != 7) {
                    GameSystem.hero.setAttribute((byte) equipIndex, (byte[]) null, 0);
                }

                if (GameSystem.hero.equipSlots[equipIndex] != null) {
                    GameSystem.hero.equipSlots[equipIndex].visible = visible;
                    GameSystem.hero.equipSlots[equipIndex].slotIndex = (short) equipIndex;
                    // Item details are requested only while flagClip is false, and the item
                    // becomes inspectedItem.
                    if (!GameSystem.hero.equipSlots[equipIndex].flagClip) {
                        game.inspectedItem = GameSystem.hero.equipSlots[equipIndex];
                        GameSystem.connection.requestEquipInfo((int) GameSystem.hero.currentSlot, (int) GameSystem.equipSlotId(equipIndex));
                    }
                }

                GameSystem.hero.applyChanges();
                ChatRecord trecord = new ChatRecord();
                trecord.setMessage("更换装备成功", (byte) 9, 0, (byte) 0, null, null);
                game.addChat(trecord);			
				
				break;
			}

			case 1579:
				GameSystem.hero.readItemData(buffer, payloadOffset, 1);
				game.notify(1127);
				break;

			case 1580:
				GameSystem.hero.readEquipSlots(buffer, payloadOffset);
				game.notify(1127);
				break;

			// Money: an 8-byte balance and an 8-byte change. A non-negative change is shown as a
			// number at halfHeight - 50.
			case 1582: {
				GameSystem.hero.money = Basic.readLongBE(buffer, payloadOffset, 8);
                payloadOffset += 8;
                long unsigned = Basic.readLongBE(buffer, payloadOffset, 8);
                if (unsigned >= 0L) {
                    GameSystem.hero.addNumber(unsigned, (byte) 100, GameSystem.halfWidth, GameSystem.halfHeight - 50, 0, (byte) 1);
                }

                game.notify(1131);				
				
				break;
			}

			case 1583:
				GameSystem.hero.readGoldData(buffer, payloadOffset);
                game.notify(1131);			
				
				break;

			case 1584:
				GameSystem.hero.readExtra(buffer, payloadOffset);				
				
				break;

			case 1585:
				GameSystem.hero.readStateData(buffer, payloadOffset, (byte) 1);				
				
				break;			
			case 1589:
				GameSystem.hero.readStateData(buffer, payloadOffset, (byte) 4);
				break;

			// Skill detail: a four-byte id. When it matches inspectedSkill, that skill is read
			// (selector 3, then 4 if enabled) and the case returns.
			case 1593: {
				int declerIdx = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                if (game.inspectedSkill != null && game.inspectedSkill.id == declerIdx) {
                    payloadOffset += game.inspectedSkill.readFrom(buffer, payloadOffset, (byte) 3);
                    if (game.inspectedSkill.enabled) {
                        game.inspectedSkill.readFrom(buffer, payloadOffset, (byte) 4);
                    }

                    return;
                }

                Skill curskill = new Skill();
                curskill.id = declerIdx;
                int readLen = curskill.readFrom(buffer, payloadOffset, (byte) 3);
                payloadOffset += readLen;
                if (curskill.enabled) {
                    curskill.readFrom(buffer, payloadOffset, (byte) 4);
                }

                // Types 1 and 3 replace the skill of the same group in the active or passive list,
                // but only if one exists there. Its action slot is reloaded when findActionSlot
                // returns a non-zero index.
                if (curskill.skillType == 1 || curskill.skillType == 3) {
                    Skill skillk = GameSystem.hero.findSkill(curskill.overallGroup);
                    SkyVector skillVector = null;
                    int index = 0;
                    if (curskill.skillType == 1) {
                        skillVector = GameSystem.hero.activeSkills;
                    } else if (curskill.skillType == 3) {
                        skillVector = GameSystem.hero.passiveSkills;
                    }

                    if (skillk != null) {
                        skillVector.remove(skillk);
                        skillVector.add(curskill);
                        index = GameSystem.hero.findActionSlot(curskill.overallGroup);
                        if (index != 0) {
                            GameSystem.hero.actionSlots[index].loadSkill(curskill);
                        }
                    }
                } else if (curskill.skillType == 2) {
                    // Type 2 replaces the secondary skill with the same sub-kind, only if one
                    // exists.
                    Skill oldSkill = GameSystem.hero.findSkillByGroup(curskill.subKind);
                    if (oldSkill != null) {
                        GameSystem.hero.secondarySkills.remove(oldSkill);
                        GameSystem.hero.secondarySkills.add(curskill);
                    }
                }			
				
				break;
			}

			// Skill shop: a two-byte id, a title and a count. Each skill is a four-byte id, data
			// read with selector 1 and an extra block with a two-byte length, which is skipped.
			case 1597: {
				game.skillShopId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                payloadOffset += 2;
                int titleLen = 0xff & buffer[payloadOffset++];
                game.skillShopTitle = Basic.decodeUtf8(buffer, payloadOffset, titleLen);
                payloadOffset += titleLen;
                int darkCount = 0xff & buffer[payloadOffset++];
                game.skillShopCount = darkCount;
                game.skillShopList = new SkyVector();

                Skill darkSkill;
                for (; darkCount > 0; --darkCount) {
                    boolean isNewer = true;
                    int skillId = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                    payloadOffset += 4;
                    darkSkill = new Skill();
                    int skillLen = darkSkill.readFrom(buffer, payloadOffset, (byte) 1);
                    payloadOffset += skillLen;
                    darkSkill.id = skillId;
                    int extraLen = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                    payloadOffset += 2;
                    if (extraLen != 0) {
                        payloadOffset += extraLen;
                    }

                    Skill skill = GameSystem.hero.findSkill(darkSkill.overallGroup);
                    // A skill is listed only when the hero has no skill of that group, or has one
                    // with a lower panelIndex.
                    if (skill != null && skill.panelIndex >= darkSkill.panelIndex) {
                        isNewer = false;
                    }

                    if (isNewer) {
                        game.skillShopList.add(darkSkill);
                    }
                }

                game.skillShopCount = game.skillShopList.size;
				break;
			}

			// Learned skill: a four-byte id, an active flag, data with selector 1, then a command
			// header whose two-byte id is peeked to find or create the entry.
			case 1599: {
				Skill curskill1 = new Skill();
                curskill1.id = Basic.readUnsignedInt(buffer, payloadOffset, 4);
                payloadOffset += 4;
                curskill1.active = buffer[payloadOffset++] != 0;
                int readLen = curskill1.readFrom(buffer, payloadOffset, (byte) 1);
                payloadOffset += readLen;
                int groupId = Basic.readUnsignedInt(buffer, payloadOffset, 2);
                SimpleComm comm = GameSystem.hero.findCommById(groupId);
                if (comm == null) {
                    comm = new SimpleComm();
                    GameSystem.hero.commList.add(comm);
                }

                payloadOffset += comm.readHeader(buffer, payloadOffset);
                // reserveValue is taken from the header's extraLength.
                curskill1.reserveValue = (short) comm.extraLength;
                if (curskill1.active) {
                    if (curskill1.enabled) {
                        curskill1.readFrom(buffer, payloadOffset, (byte) 4);
                    }

                    Skill skillIdx = null;
                    int slotIndex = 0;
                    if (curskill1.skillType == 1 || curskill1.skillType == 3) {
                        skillIdx = GameSystem.hero.findSkill(curskill1.overallGroup);
                        SkyVector skillVector = null;
                        if (curskill1.skillType == 1) {
                            skillVector = GameSystem.hero.activeSkills;
                        } else if (curskill1.skillType == 3) {
                            skillVector = GameSystem.hero.passiveSkills;
                        }

                        // A new group is added to its list; an existing one is replaced only when
                        // the new panelIndex is higher.
                        if (skillIdx == null) {
                            skillVector.add(curskill1);
                            slotIndex = GameSystem.hero.findActionSlot(curskill1.overallGroup);
                            if (slotIndex != 0) {
                                GameSystem.hero.actionSlots[slotIndex].loadSkill(curskill1);
                            }
                        } else if (skillIdx.panelIndex < curskill1.panelIndex) {
                            skillVector.remove(skillIdx);
                            skillVector.add(curskill1);
                            slotIndex = GameSystem.hero.findActionSlot(curskill1.overallGroup);
                            if (slotIndex != 0) {
                                GameSystem.hero.actionSlots[slotIndex].loadSkill(curskill1);
                            }
                        }
                    } else if (curskill1.skillType == 2) {
                        skillIdx = GameSystem.hero.findSkillByGroup(curskill1.subKind);
                        if (skillIdx == null) {
                            GameSystem.hero.secondarySkills.add(curskill1);
                        } else if (skillIdx.panelIndex < curskill1.panelIndex) {
                            GameSystem.hero.secondarySkills.remove(skillIdx);
                            GameSystem.hero.secondarySkills.add(curskill1);
                        }
                    }

                    // Every action slot of kind 1 that shows the same group reloads the new skill.
                    for (int i = 0; i < GameSystem.hero.actionSlots.length; ++i) {
                        SkillSlot action = GameSystem.hero.actionSlots[i];
                        if (action != null && action.kind == 1 && action.skill.overallGroup == curskill1.overallGroup) {
                            action.loadSkill(curskill1);
                        }
                    }
                }

                if (curskill1.name != null) {
                    game.showMessage((new StringBuffer("习得")).append(curskill1.name).toString(), (byte) 2, 0);
                }				
				
				break;
			}

			default:
				break;
		}
    }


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

      // Each count byte sits right after the previous table's entries, so a wrong length in one
      // table shifts every later table.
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
            int len = bs[next8++] & 0xFF;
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

         // Every pair is two bytes, so keys with no field here (5, 9 and those above 10) are
         // consumed and skipped.
         byte val = bs[next++];
         switch(key) {
         case 0:
            Basic.storedFlag = (byte)(val == 0 ? 0 : 1);
            break;
         case 1:
            Basic.ioFlag = (byte)(val == 0 ? 0 : 1);
            break;
         case 2:
            Basic.newFlag = val;
            break;
         case 3:
            Basic.mpSpinnerIndex = (byte)(val == 0 ? 0 : 1);
            break;
         case 4:
            Basic.mpPercent = val;
            break;
         case 6:
            Basic.medQuality = val;
            break;
         case 7:
            Basic.cureHpSlot = val;
            break;
         case 8:
            Basic.catchFlag = val;
            break;
         case 10:
            Basic.interval = (short)((val & 255) * 100);
         }

         // While settings screen 1209 is open, its server rows follow the new values (a local row,
         // flags & 1, keeps what Basic holds).
         if (GameSystem.currentScreen.id == 1209 && GameSystem.settings != null) {
            for(int j = 0; j < GameSystem.settings.length; ++j) {
               if (GameSystem.settings[j].type == key && (GameSystem.settings[j].flags & 1) == 0) {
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
      // An owner id other than the hero's slotOwnerId leaves every slot unchanged.
      if (id == GameSystem.hero.slotOwnerId) {
         for(int i = 0; GameSystem.hero.slots != null && i < GameSystem.hero.slots.length; ++i) {
            if (GameSystem.hero.slots[i] != null && GameSystem.hero.slots[i].slotIndex == index) {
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
         // The skill is looked up by its two-byte index through findSkill.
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
         if (GameSystem.hero.stallItems == null) {
            GameSystem.hero.nameText = GameSystem.hero.name + "的旺铺";
         }

         GameSystem.hero.stallItems = new Item[GameSystem.hero.slotCounts[0]];
         GameSystem.hero.level2 = 0;
         GameSystem.hero.scrollOffset = 0;
         int count = bs[pos++] & 255;

         for(int i = 0; i < count; ++i) {
            // Each entry goes to slot i through readItemSlot, which consumes 11 bytes per entry.
            pos += readItemSlot(bs, pos, GameSystem.hero.stallItems, i);
         }

      } else {
         // Leaving the stall calls leaveStall only when stall items exist.
         if (GameSystem.hero.stallItems != null) {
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
         GameSystem.settingSelections = new byte[optionCount];

         for(int i = 0; i < optionCount; ++i) {
            GameSystem.settings[i] = new Setting();
            // Setting.readFrom returns the bytes it used, which moves the cursor to the next
            // option.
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
         // The message is a fixed prefix with the item name, then " X" with the quantity, then a
         // "%G(type,price)" token. A quantity of 2, money type 1 and price 500 give " X2," and
         // "%G(1,500)".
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
            // When titles arrive for the hero, the hero's title values are rebuilt as three zeros.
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
            // The index byte is used signed, and only 1 to 3 address a slot.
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
         if (GameSystem.currentScreen.id == 1131 && npcId == GameSystem.hero.id) {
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
            // Each skill is read with selector 17, then its command header, and the cursor
            // advances by each return.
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
            // active reflects whether the skill id is a key in markedSkillIds.
            if (this.game.markedSkillIds.get(new Integer(skill.id)) != null) {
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

      // optionValues must be at least as long as optionIds.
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

         // Bytes 3 and 4 hold the command; the dispatchers read the header bytes after them
         // themselves.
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
         if (GameSystem.awaitingResponse && GameSystem.currentScreen.id == 30) {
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

            // An accepted 1615 reply also clears lastSelection.
            if (cmd == 1615) {
               this.game.lastSelection = null;
            }

            if (cmd != 1503) {
               // Reply 1606 closes the dialog and opens the target panel.
               if (cmd == 1606) {
                  this.game.closeDialog();
                  this.game.openPanel(GameSystem.targetScreen);
               } else if (GameSystem.targetScreen != 0) {
                  // A task reply from screen 1122 or 1124 clears the task whose id is in the first
                  // two bytes of requestData, closes the windows and reopens 1122. From 1124 it
                  // goes back one extra step.
                  if (cmd == 1520 && (GameSystem.previousScreen == 1122 || GameSystem.previousScreen == 1124)) {
                     this.game.closeWindow();
                     GameSystem.hero.clearTask(Basic.readInt(GameSystem.requestData, 0, 2));
                     this.game.goBack();
                     this.game.closeWindow();
                     if (GameSystem.previousScreen == 1124) {
                        this.game.goBack();
                     }

                     this.game.openScreen(1122);
                  } else {
                     this.game.goBack();
                     this.game.closeWindow();
                     // Target screens 1143 and 1229 open through showScreenWithOptions, and others
                     // through showScreen, except that 1662 during an event whose params[0] is 100
                     // opens 1231.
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
                  // With no target screen, only reply 1650 goes back.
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
      // Menu tree: an 8-byte version and a two-byte count of menus.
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
            if (root.group == ancestor.type) {
               root.returnMenu = ancestor;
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

                  // A new child goes before existing children with equal digits: inserting 3 into
                  // children with digits 1, 3 and 5 gives 1, 3 (new), 3, 5.
                  if (last == null || last.digits < root.digits) {
                     ancestor.children.insert(root, j);
                     break;
                  }
               }
            }

            // In the reverse link, a menu already read whose group equals this menu's type becomes
            // this menu's child.
            if (ancestor.group == root.type) {
               ancestor.returnMenu = root;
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

                  if (last == null || last.digits < ancestor.digits) {
                     root.children.insert(ancestor, j);
                     break;
                  }
               }
            }
         }

         list.add(root);
         // A menu of type 1 becomes the main menu, and one of type 1000 the secondary menu.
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
