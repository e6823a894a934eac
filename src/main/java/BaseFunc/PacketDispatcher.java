package BaseFunc;

public final class PacketDispatcher {
    byte state;
    GameSystem game;

    PacketDispatcher(GameSystem system) {
        game = system;
    }

    // Reads count pairs of (code byte, length-prefixed text); returns the bytes consumed.
    private static int readStrings(byte[] data, int pos, int count, byte[] codes, String[] texts) {
        int cursor = pos;
        for (int k = 0; count > 0 && k < count; k++) {
            int next = cursor + 1;
            codes[k] = data[cursor];
            int lenPos = next + 1;
            byte len = data[next];
            texts[k] = Basic.decodeUtf8(data, lenPos, len);
            cursor = lenPos + len;
        }
        return cursor - pos;
    }

    // Updates the bag item and its copy in the given slot array (slot -1 searches for it); returns the bytes consumed.
    private static int readItemSlot(byte[] data, int pos, Item[] items, int slot) {
        int p2 = pos + 1;
        byte setIndex = data[pos];
        int p3 = p2 + 1;
        int itemIndex = data[p2] & 0xff;
        Item item = GameSystem.hero.bags[setIndex][itemIndex];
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
        if (slot != -1 && item != null) {
            int quantityValue = Basic.readUnsignedInt(data, p3, 2);
            int p7 = p3 + 2;
            item.count = (short) quantityValue;
            items[slot].count = (short) Basic.readUnsignedInt(data, p7, 2);
            int p8 = p7 + 2;
            Item slotItem = items[slot];
            int p9 = p8 + 1;
            slotItem.bindState = data[p8];
            items[slot].expireTime = Basic.readUnsignedInt(data, p9, 4);
            int p10 = p9 + 4;
            item.inShortcut = true;
            if (items[slot].count == 0) {
                GameSystem.hero.shortcutItems[slot] = null;
                item.inShortcut = false;
            }
            result = p10 - pos;
        } else {
            if (slot != -1) {
                GameSystem.hero.shortcutItems[slot] = null;
            }
            result = p3 + 8 - pos;
        }
        return result;
    }

    private void handlePacket(int type, byte[] data) {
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
            start = 0;
            value = 0;
        }

        if (value != 0) {
            if (GameSystem.connection != null) {
                GameSystem.connection.onWaitTimeout(value);
            }
            return;
        }

        switch (type) {
            case 1603: {
                int p3 = start + 1;
                switch (data[start]) {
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
                        if (p4 < GameSystem.hero.bags[0].length && GameSystem.hero.bags[0][p4] != null) {
                            GameSystem.hero.bags[0][p4].durability = (short) Basic.readUnsignedInt(data, p3 + 1, 2);
                        }
                        break;
                    }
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
                            p4 = p6 + 2;
                        }
                        break;
                    }
                    case 6: {
                        int p4 = p3 + 1;
                        for (int k = data[p3] & 0xff; k > 0; k--) {
                            int p6 = p4 + 1;
                            int idx = data[p4] & 0xff;
                            if (idx < GameSystem.hero.bags[0].length && GameSystem.hero.bags[0][idx] != null) {
                                GameSystem.hero.bags[0][idx].durability = (short) Basic.readUnsignedInt(data, p6, 2);
                            }
                            p4 = p6 + 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                GameSystem.hero.refreshBags();
                break;
            }
            case 1606: {
                for (int k = 0; game.characters != null && k < game.characters.length; k++) {
                    game.characters[k] = null;
                }
                game.characterCount = 0;
                game.charactersLoaded = false;
                int p3 = start + 16;
                game.characterCount = 0;
                int p4 = p3 + 1;
                int count = data[p3] & 0xff;
                game.charactersLoaded = true;
                if (count > 0) {
                    for (int k = 0; k < count && k < game.characters.length; k++) {
                        game.characters[k] = new Hero(0);
                        p4 += game.characters[k].readSummary(data, p4);
                        game.characterCount++;
                    }
                }
                break;
            }
            case 1609:
                GameSystem.hero.readPartial(data, start, (byte) 16);
                break;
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
                int timeValue = (int) (GameSystem.currentTime & 0xfffffffL);
                GameSystem.hero.sendRaw(shorts, 2, false, timeValue, 0);
                ChatRecord record = new ChatRecord();
                record.set(new StringBuffer("\u606d\u559c\u4f60\u5347\u7ea7\u4e86\uff01\u5347\u5230\u4e86")
                        .append(GameSystem.hero.level).append("\u7ea7\uff01").append(text).toString(),
                        (byte) 9, 0, (byte) 0, "\u7cfb\u7edf", null);
                game.showChatRecord(record);
                break;
            }
            case 1613:
                GameSystem.hero.readPartial(data, start, (byte) 2);
                break;
            case 1615: {
                game.characters[game.characterCount] = new Hero(0);
                game.characters[game.characterCount].readSummary(data, start);
                byte[] packet = GameSystem.connection.buildPacket(1607, game.characters[game.characterCount].id);
                GameSystem.connection.sendPacket(1850, (byte) 0, packet, 300000);
                if (GameSystem.hero == null) {
                    GameSystem.hero = new Hero(game.characters[game.characterCount].id, game);
                    GameSystem.scene.add(GameSystem.hero);
                }
                game.loginStep = 0;
                game.lastActionTime = 0L;
                GameSystem.gameState = 2;
                game.changeScreen(15);
                do {
                    game.characterCount++;
                } while (game.characterCount < 4 && game.characters[game.characterCount] != null);
                break;
            }
            case 1618: {
                int targetId = Basic.readUnsignedInt(data, start, 4);
                for (int k = 0; k < game.characters.length; k++, k = (byte) k) {
                    if (game.characters[k] != null && game.characters[k].id == targetId) {
                        game.characters[k] = null;
                        if (game.characterCount > k) {
                            game.characterCount = (byte) k;
                        }
                    }
                }
                break;
            }
            case 1622:
                GameSystem.hero.readProperties(data, start, 2);
                break;
            case 1625:
                readFlagBlock(data, start);
                break;
            case 1628:
                swapSlotItems(data, start);
                break;
            case 1632:
                readTextBlock(data, start);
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
            case 1645:
            case 1652:
            case 1656:
                game.producePreview = new Produce_preview_data();
                game.producePreview.read(data, start);
                break;
            case 1647:
                GameSystem.hero.readPartial(data, start, (byte) 64);
                game.sendCommand(1122);
                break;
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
                GameSystem.hero.posHash = GameSystem.hero.computePosHash();
                if (data.length > p4 && data[p4] <= 0) {
                    break;
                }
                GameSystem.hero.resetOnDeath();
                break;
            }
            case 1654:
            case 1658:
                game.produceResult = new Produce_preview_data();
                game.produceResult.readResult(data, start);
                if (type == 1654) {
                    game.queueAction(1158);
                    game.produceScreen.composeResult = game.produceResult.resultValue;
                } else if (type == 1658) {
                    game.queueAction(1154);
                    game.produceScreen.refineResult = game.produceResult.resultValue;
                }
                if (game.produceScreen.needsRefresh) {
                    game.produceScreen.needsRefresh = false;
                    game.produceScreen.refresh();
                    break;
                }
                break;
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
                    GameSystem.hero.pendingRequestIds[slotIdx] = -1;
                    game.dataReady = true;
                    if (GameSystem.hero.auction == null) {
                        GameSystem.hero.auction = new Hero.Auction(GameSystem.hero);
                    }
                    GameSystem.hero.auction.readPage(data, start, slotIdx);
                }
                break;
            }
            case 1666: {
                int p3 = start + 1;
                int flagOn = data[start] == 1 ? 1 : 0;
                int auctionId = Basic.readUnsignedInt(data, p3, 4);
                p3 += 4;
                AuctionItem auction = GameSystem.hero.auction.findItem(auctionId, 0);
                if (auction != null) {
                    auction.currentPrice = Basic.readUnsignedInt(data, p3, 4);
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
            case 1671: {
                AuctionItem auction = new AuctionItem();
                auction.read(data, start);
                if (GameSystem.hero.auction.sellList == null) {
                    GameSystem.hero.auction.sellList = new SkyVector();
                }
                GameSystem.hero.auction.sellList.add(auction);
                GameSystem.hero.auction.counts[2]++;
                game.showTip("\u6dfb\u52a0\u62cd\u5356\u7269\u54c1\u6210\u529f!", (byte) 2, 0);
                GameSystem.hero.auction.refreshTab(0, GameSystem.hero.auction.tabPages[0]);
                GameSystem.hero.auction.refreshTab(2, GameSystem.hero.auction.tabPages[2]);
                break;
            }
            case 1677:
                readVectorTables(data, start);
                break;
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
                    GameSystem.hero.bags[slotKind][byteC].locked = lockFlag;
                    item = GameSystem.hero.bags[slotKind][byteC];
                } else if (kind == 3) {
                    GameSystem.hero.storageUsed = byteB;
                    GameSystem.hero.storage[byteC].locked = lockFlag;
                    item = GameSystem.hero.storage[byteC];
                }
                boolean hasTarget = false;
                byte targetPage = 0;
                if (game.itemTarget != null) {
                    hasTarget = true;
                    targetPage = (byte) (game.itemTarget.page - 1);
                }
                if (GameSystem.currentScreen.id == 1154 && !item.locked) {
                    byte bagUsedCount = !game.quickMode ? GameSystem.hero.bagUsed[slotKind] : (byte) 0;
                    GameSystem.connection.sendItemOp(GameSystem.hero.serverId, bagUsedCount, item,
                            game.quickMode, true, hasTarget, (byte) 0, targetPage, game.itemTarget, 1655);
                    game.closeDialog();
                }
                GameSystem.hero.updateStats();
                break;
            }
            case 1681: {
                Hero hero = GameSystem.hero;
                int p3 = start + 1;
                hero.storageUsed = data[start];
                int p4 = p3 + 1;
                int idx = data[p3] & 0xff;
                short itemCount = (short) Basic.readUnsignedInt(data, p4, 2);
                int p6 = p4 + 2 + 2;
                if (itemCount == 0) {
                    GameSystem.hero.storage[idx] = null;
                    break;
                }
                int p7 = p6 + 1;
                if ((data[p6] != 0 ? 1 : 0) != 0) {
                    Item item = GameSystem.hero.storage[idx];
                    item.read(data, p7, (byte) 4, 0);
                    break;
                }
                break;
            }
            case 1682: {
                int count = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                for (int k = 0; k < count; k++) {
                    int npcId = Basic.readUnsignedInt(data, p4, 4);
                    int p7 = p4 + 4;
                    NPC npc = GameSystem.scene.findNpc(npcId);
                    if (npc != null) {
                        p4 = p7 + 1;
                        npc.relation = data[p7];
                    } else {
                        p4 = p7;
                    }
                }
                break;
            }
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
                    int blockLen = Basic.readUnsignedInt(data, p7 + 1, 2) + 3;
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
            case 1694:
                GameSystem.hero.settingValue = Basic.readUnsignedInt(data, start, 4);
                game.showTip("\u8bbe\u7f6e\u6210\u529f\uff01", (byte) 2, 0);
                break;
            case 1697: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                for (int k = 0; k < count; k++) {
                    int p6 = p3 + 1;
                    int setIdx = data[p3] & 0xff;
                    int p8 = p6 + 1;
                    byte usedCount = data[p6];
                    p3 = p8 + 1;
                    int size = data[p8] & 0xff;
                    if (setIdx >= GameSystem.hero.bags.length) {
                        continue;
                    }
                    Item[] items = new Item[size];
                    System.arraycopy(GameSystem.hero.bags[setIdx], 0, items, 0, Math.min(GameSystem.hero.bags[setIdx].length, size));
                    GameSystem.hero.bags[setIdx] = items;
                    GameSystem.hero.bagUsed[setIdx] = usedCount;
                    GameSystem.hero.bagCapacity[setIdx] = size;
                    if (size > GameSystem.hero.maxBagCapacity) {
                        GameSystem.hero.maxBagCapacity = size;
                    }
                }
                game.sendCommand(1127);
                break;
            }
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
            case 1702:
            case 1704: {
                int p3 = start + 2;
                int len = Basic.readUnsignedInt(data, p3, 2);
                game.announcement = Basic.decodeUtf8(data, p3 + 2, len);
                break;
            }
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
            case 1719: {
                int p3 = start + 2;
                String text = Basic.decodeUtf8(data, p3 + 2, Basic.readUnsignedInt(data, p3, 2));
                GameSystem.hero.titleText = text;
                game.profile.titleText = text;
                break;
            }
            case 1727: {
                int p3 = start + 2;
                String text = Basic.decodeUtf8(data, p3 + 2, Basic.readUnsignedInt(data, p3, 2));
                GameSystem.hero.mottoText = text;
                game.profile.mottoText = text;
                break;
            }
            case 1731: {
                int p3 = start + 1;
                if (data[start] == 1) {
                    GameSystem.hero.partnerId = Basic.readUnsignedInt(data, p3, 4);
                    p3 += 4;
                    int len = data[p3] & 0xff;
                    GameSystem.hero.partnerName = Basic.decodeUtf8(data, p3 + 1, len);
                    break;
                } else {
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
                    if (Basic.measureLength(activity.period, 0) < 0) {
                        continue;
                    }
                    if (activity.category == 1) {
                        GameSystem.activityList.add(activity);
                    } else if (activity.category == 2) {
                        GameSystem.eventList.add(activity);
                        activity.title = new StringBuffer(String.valueOf(GameSystem.eventList.size)).append(".").append(activity.title).toString();
                    }
                }
                game.refreshCounter++;
                if (game.refreshCounter > 30) {
                    game.refreshCounter = 8;
                    break;
                }
                break;
            }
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
            case 1744: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                GameSystem.activityList.clear();
                GameSystem.eventList.clear();
                for (; count > 0; count--) {
                    Activity activity = new Activity();
                    p3 += activity.read(data, p3);
                    if (Basic.measureLength(activity.period, 0) < 0) {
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
            case 1747: {
                GameSystem.hero.tasks.clear();
                int p3 = start + 1;
                int count = data[start] & 0xff;
                while (--count >= 0) {
                    Hero.Task task = new Hero.Task(GameSystem.hero);
                    p3 += task.read(data, p3);
                    GameSystem.hero.tasks.add(task);
                }
                break;
            }
            case 1749:
                GameSystem.hero.readTaskUpdate(data, start);
                break;
            case 1751:
                game.resetView();
                break;
            case 1752: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                int p5 = p4 + 1;
                byte mode = data[p4];
                NPC npc = GameSystem.scene.findNpc(npcId);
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
            case 1753: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                NPC npc = GameSystem.scene.findNpc(npcId);
                (npc == null ? new NPC(null, npcId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0) : npc).readDetail(data, start + 4);
                break;
            }
            case 1754: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                NPC npc = GameSystem.scene.findNpc(npcId);
                if (npc == null) {
                    npc = new NPC(null, npcId, (short) 0, (short) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                }
                int p5 = p4 + 1;
                byte part = data[p4];
                int p6 = p5 + 1;
                if ((data[p5] == 1 ? 1 : 0) != 0) {
                    npc.setPart(part, data, p6);
                    break;
                } else {
                    npc.setPart(part, null, 0);
                    break;
                }
            }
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
            case 1758:
                if (game.viewedHero != null) {
                    game.viewedHero.id = Basic.readUnsignedInt(data, start, 4);
                    int p3 = start + 4;
                    int p4 = p3 + game.viewedHero.readDetail(data, p3);
                    int p5 = game.viewedHero.readEquipment(data, p4) + p4;
                    int p6 = p5 + 1;
                    if (data[p5] == 1) {
                        p6 += game.viewedMount.read(data, p6);
                        game.viewedHero.setMountAppearance(game.viewedMount.modelId, game.viewedMount.appearanceId);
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
                        game.viewedHero.skills = null;
                    }
                    int p8 = p7 + 1;
                    int skillCount = data[p7] & 0xff;
                    if (skillCount > 0) {
                        game.viewedHero.skills = new SkyVector();
                        for (; skillCount > 0; skillCount--) {
                            Skill skill = new Skill();
                            int p10 = p8 + skill.read(data, p8, (byte) 16);
                            p8 = skill.read(data, p10, (byte) 1) + p10;
                            game.viewedHero.skills.add(skill);
                        }
                    }
                    int p10 = p8 + 1;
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
            case 1763: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                Hero hero = GameSystem.hero;
                int p5 = p3 + 1;
                hero.mountCount = data[p3];
                GameSystem.hero.mounts = new Mount[count];
                for (int k = 0; k < GameSystem.hero.mountCount; k++) {
                    GameSystem.hero.mounts[k] = new Mount(null, 0);
                    int p7 = p5 + GameSystem.hero.mounts[k].read(data, p5);
                    p5 = p7 + GameSystem.hero.mounts[k].readSkills(data, p7);
                    if (GameSystem.hero.mounts[k].active) {
                        GameSystem.hero.setMountAppearance(GameSystem.hero.mounts[k].modelId, GameSystem.hero.mounts[k].appearance);
                        GameSystem.hero.activeMount = (byte) k;
                    }
                    int modelId = GameSystem.hero.mounts[k].modelId;
                    if (modelId == 0) {
                        GameSystem.hero.mounts[k].flags |= 16;
                    } else {
                        GameSystem.hero.mounts[k].loadModel(modelId);
                    }
                }
                game.sendCommand(1178);
                break;
            }
            case 1765: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                Mount record = GameSystem.hero.findMount(recordId);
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
                Mount record = GameSystem.hero.findMount(recordId);
                if (record != null) {
                    record.readStatus(data, p4);
                }
                break;
            }
            case 1773: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                Mount record = GameSystem.hero.findMount(recordId);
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
                Item item = record.equipment[dstIdx];
                record.equipment[dstIdx] = GameSystem.hero.bags[slotKind][srcIdx];
                GameSystem.hero.bags[slotKind][srcIdx] = item;
                if (GameSystem.hero.bags[slotKind][srcIdx] != null) {
                    GameSystem.hero.bags[slotKind][srcIdx].slotIndex = srcIdx;
                    GameSystem.hero.bags[slotKind][srcIdx].bagIndex = (byte) slotKind;
                }
                if (record.equipment[dstIdx] != null) {
                    record.equipment[dstIdx].slotIndex = dstIdx;
                    record.equipment[dstIdx].bound = data[p10] == 1;
                }
                ChatRecord record2 = new ChatRecord();
                record2.set("\u66f4\u6362\u5750\u9a91\u7075\u73e0\u6210\u529f", (byte) 9, 0, (byte) 0, null, null);
                game.showChatRecord(record2);
                break;
            }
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
            case 1784: {
                Mount[] records = new Mount[data[start] & 0xff];
                System.arraycopy(GameSystem.hero.mounts, 0, records, 0, Math.min(GameSystem.hero.mounts.length, records.length));
                GameSystem.hero.mounts = records;
                game.sendCommand(1178);
                break;
            }
            case 1787: {
                Mount record = new Mount("", 0);
                record.read(data, start);
                GameSystem.hero.mounts[GameSystem.hero.mountCount++] = record;
                game.sendCommand(1178);
                break;
            }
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
                    item.startTime = Basic.readLongBE(data, p8, 8);
                    item.endTime = Basic.readLongBE(data, p8 + 8, 8);
                    break;
                } else {
                    break;
                }
            }
            case 1792: {
                int p3 = start + 1;
                int slotKind = data[start] & 0xff;
                byte[] bagUsed = GameSystem.hero.bagUsed;
                int p5 = p3 + 1;
                bagUsed[slotKind] = data[p3];
                int p6 = p5 + 1;
                int idx = data[p5] & 0xff;
                GameSystem.hero.bags[slotKind][idx].holeCount = data[p6];
                GameSystem.hero.bags[slotKind][idx].gemCount = data[p6 + 1];
                game.firstItem = null;
                game.secondItem = GameSystem.hero.bags[slotKind][idx];
                game.secondItem.highlighted = false;
                break;
            }
            case 1795: {
                int p3 = start + 1;
                if ((data[start] != 0 ? 1 : 0) != 0) {
                    if (GameSystem.hero.union == null) {
                        GameSystem.hero.union = new Union();
                    }
                    GameSystem.hero.union.loaded = true;
                    int p4 = GameSystem.hero.union.read(data, p3, 19) + p3;
                    int p5 = p4 + GameSystem.hero.union.read(data, p4, 4);
                    GameSystem.hero.union.read(data, p5, 2048);
                    break;
                } else {
                    GameSystem.hero.union = null;
                    if (GameSystem.currentScreen.id == 1190 || GameSystem.currentScreen.id == 1194 || GameSystem.currentScreen.id == 1193) {
                        GameSystem.gameState = 2;
                        game.changeScreen(1100);
                        break;
                    }
                    break;
                }
            }
            case 1799: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                GameSystem.hero.union.removeMember(recordId, (byte) 2);
                break;
            }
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
                if (game.totalCount == 0) {
                    game.pageCount = 1;
                } else {
                    game.pageCount = (game.totalCount - 1) / game.pageSize + 1;
                }
                int p10 = p9 + 1;
                int unionCount = data[p9] & 0xff;
                game.dataReady = true;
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
            case 1804:
                game.unionInfo.loaded = true;
                game.unionInfo.read(data, start, 13);
                break;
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
                system.extraPages = (byte) (4 / game.pageSize + 1);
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
            case 1831:
                GameSystem.hero.union.readChange(data, start, 1);
                break;
            case 1832:
                GameSystem.hero.union.readChange(data, start, 2);
                break;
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
                    Basic.lastUpdate = 0L;
                }
                game.dataReady = true;
                break;
            case 1839:
                if (game.pendingList == null) {
                    game.pendingList = new PagedList(0);
                }
                game.pendingList.readUpdate(data, start);
                game.dataReady = true;
                break;
            case 1846:
                GameSystem.hero.counters.put(new Integer(100), new Integer(Basic.readUnsignedInt(data, start, 4)));
                break;
            case 1849:
                game.handleDialog(data, start, true, 0, null);
                break;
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
            case 1867:
                readMenuTree(data, start);
                Basic.saveRecord(data, start, (byte) 2);
                break;
            case 1869: {
                long oldTime = game.configVersion;
                game.readConfig(data, start);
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
            case 1874:
                readSkillData(data, start);
                game.sendCommand(1131);
                break;
            case 1876:
                readBagData(data, start);
                break;
            case 1878:
                setNameById(data, start);
                game.sendCommand(1131);
                break;
            case 1882:
                updateSkillSleep(data, start);
                break;
            case 1884:
                readQuestData(data, start);
                break;
            case 1887:
                readSettingTable(data, start);
                break;
            case 1890:
                readStatusBlock(data, start);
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
            case 1910: {
                int fabaoId = Basic.readUnsignedInt(data, start, 4);
                int fIdx = GameSystem.hero.fabaoCount;
                do {
                    if (--fIdx < 0) {
                        return;
                    }
                } while (GameSystem.hero.fabaos[fIdx].id != fabaoId);
                int p4;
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
            case 1919: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                Mount record = GameSystem.hero.findMount(recordId);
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
            case 1921: {
                int recordId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                Mount record = GameSystem.hero.findMount(recordId);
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
                    if (ship.id != ship2.id) {
                        GameSystem.hero.relations.add(ship2);
                    }
                }
                game.sendCommand(1137);
                break;
            }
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
                readEquipData(data, start);
                break;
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
            case 1969: {
                int p3 = start + 1;
                int count = data[start] & 0xff;
                GameSystem.activityStatusList.clear();
                for (; count > 0; count--) {
                    Activity activity = new Activity();
                    p3 += activity.readStatus(data, p3);
                    GameSystem.activityStatusList.add(activity);
                }
                if (p3 < data.length) {
                    int p5 = p3 + 1;
                    int count2 = data[p3] & 0xff;
                    int idx = GameSystem.activityList.size;
                    do {
                        idx--;
                        if (idx < 0) {
                            break;
                        } else if (((Activity) GameSystem.activityList.items[idx]).state != 0) {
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
            case 1972: {
                int count = Basic.readUnsignedInt(data, start, 2);
                int p4 = start + 2;
                for (int k = 0; k < count; k++) {
                    int npcId = Basic.readUnsignedInt(data, p4, 4);
                    int p7 = p4 + 4;
                    NPC npc = GameSystem.scene.findNpc(npcId);
                    if (npc != null) {
                        int p8 = p7 + 1;
                        npc.actionType = data[p7];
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
                GameSystem.hero.artifacts[dstIdx] = GameSystem.hero.bags[slotKind][srcIdx];
                GameSystem.hero.bags[slotKind][srcIdx] = item;
                if (GameSystem.hero.bags[slotKind][srcIdx] != null) {
                    GameSystem.hero.bags[slotKind][srcIdx].slotIndex = srcIdx;
                    GameSystem.hero.bags[slotKind][srcIdx].bagIndex = (byte) slotKind;
                }
                if (GameSystem.hero.artifacts[dstIdx] != null) {
                    if (p10 < data.length && dstIdx == 0) {
                        GameSystem.hero.setPart((byte) 100, data, p10);
                    }
                    GameSystem.hero.artifacts[dstIdx].bound = flag;
                    GameSystem.hero.artifacts[dstIdx].slotIndex = dstIdx;
                } else if (dstIdx == 0) {
                    GameSystem.hero.resetWeaponLook(0, (byte) 0, 0, (byte) 0);
                }
                ChatRecord record = new ChatRecord();
                record.set("\u66f4\u6362\u795e\u5668\u6210\u529f", (byte) 9, 0, (byte) 0, null, null);
                game.showChatRecord(record);
                game.sendCommand(1254);
                break;
            }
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
                if (itemCount != 0) {
                    int p8 = p7 + 1;
                    if ((data[p7] == 0 ? 0 : 1) != 0) {
                        GameSystem.hero.artifacts[slotIdx] = new Item();
                        Item item = GameSystem.hero.artifacts[slotIdx];
                        item.read(data, p8, (byte) 4, 0);
                    }
                    GameSystem.hero.artifacts[slotIdx].count = itemCount;
                    GameSystem.hero.artifacts[slotIdx].slotIndex = slotIdx;
                    GameSystem.hero.artifacts[slotIdx].bagIndex = 0;
                } else if (GameSystem.hero.artifacts[slotIdx] != null) {
                    GameSystem.hero.artifacts[slotIdx].count = 0;
                    GameSystem.hero.artifacts[slotIdx] = null;
                }
                if (GameSystem.hero.artifacts[slotIdx] == null) {
                    GameSystem.hero.resetWeaponLook(0, (byte) 0, 0, (byte) 0);
                }
                game.sendCommand(1254);
                break;
            }
            case 2007: {
                int npcId = Basic.readUnsignedInt(data, start, 4);
                int p4 = start + 4;
                NPC npc = GameSystem.scene.findNpc(npcId);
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
            case 2012:
                GameSystem.hero.readChallenge(data, start);
                if (GameSystem.hero.usedCount < GameSystem.hero.maxCount && !game.countdownActive) {
                    game.countdownActive = true;
                    game.countdownStart = GameSystem.currentTime;
                    break;
                }
                break;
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
            case 2016:
                GameSystem.hero.cooldownMillis = Basic.readUnsignedInt(data, start, 4) * 1000;
                break;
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
                reward.items = new Item[2];
                reward.amounts = new int[2];
                int p4 = p3 + 1;
                if (data[p3] == 1) {
                    reward.amounts[0] = Basic.readUnsignedInt(data, p4, 2);
                    int p5 = p4 + 2;
                    Item item = new Item();
                    item.templateId = Basic.readUnsignedInt(data, p5, 4);
                    int p6 = p5 + 4;
                    int p7 = p6 + 1;
                    int nameLen = data[p6] & 0xff;
                    item.name = Basic.decodeUtf8(data, p7, nameLen);
                    int p9 = nameLen + p7;
                    item.iconId = (short) Basic.readUnsignedInt(data, p9, 2);
                    int p10 = p9 + 2;
                    p4 = p10 + 1;
                    item.count = (short) (data[p10] & 255);
                    reward.items[0] = item;
                }
                int p5 = p4 + 1;
                if (data[p4] == 1) {
                    reward.amounts[1] = Basic.readUnsignedInt(data, p5, 2);
                    int p6 = p5 + 2;
                    Item item = new Item();
                    item.templateId = Basic.readUnsignedInt(data, p6, 4);
                    int p7 = p6 + 4;
                    int p8 = p7 + 1;
                    int nameLen = data[p7] & 0xff;
                    item.name = Basic.decodeUtf8(data, p8, nameLen);
                    int p10 = nameLen + p8;
                    item.iconId = (short) Basic.readUnsignedInt(data, p10, 2);
                    item.count = (short) (data[p10 + 2] & 255);
                    reward.items[1] = item;
                    break;
                } else {
                    break;
                }
            }
            case 2021:
                if ((GameSystem.refreshInterval = Basic.readUnsignedInt(data, start, 4)) == 0) {
                    GameSystem.refreshInterval = -1;
                }
                GameSystem.refreshInterval *= 1000;
                break;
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
                    item.templateId = Basic.readUnsignedInt(data, p4, 4);
                    int p6 = p4 + 4;
                    int p7 = p6 + 1;
                    int nameLen = data[p6] & 0xff;
                    item.name = Basic.decodeUtf8(data, p7, nameLen);
                    int p9 = nameLen + p7;
                    item.iconId = (short) Basic.readUnsignedInt(data, p9, 2);
                    int p10 = p9 + 2;
                    p4 = p10 + 1;
                    item.count = (short) (data[p10] & 255);
                    rewards.items[k] = item;
                }
                break;
            }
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
                GameSystem.hero.bags[slotKind][idx].name = Basic.decodeUtf8(data, p7, nameLen);
                int p9 = nameLen + p7;
                Item item = GameSystem.hero.bags[slotKind][idx];
                int p10 = p9 + 1;
                item.quality = data[p9];
                Item item1 = GameSystem.hero.bags[slotKind][idx];
                int p11 = p10 + 1;
                item1.star = data[p10];
                game.firstItem = GameSystem.hero.bags[slotKind][idx];
                int p12 = p11 + 1;
                byte slotKind2 = data[p11];
                byte[] bagUsed1 = GameSystem.hero.bagUsed;
                int p13 = p12 + 1;
                bagUsed1[slotKind2] = data[p12];
                int p14 = p13 + 1;
                int idx2 = data[p13] & 0xff;
                int p16 = p14 + 1;
                int nameLen2 = data[p14] & 0xff;
                GameSystem.hero.bags[slotKind2][idx2].name = Basic.decodeUtf8(data, p16, nameLen2);
                int p18 = nameLen2 + p16;
                GameSystem.hero.bags[slotKind2][idx2].quality = data[p18];
                GameSystem.hero.bags[slotKind2][idx2].star = data[p18 + 1];
                game.secondItem = GameSystem.hero.bags[slotKind2][idx2];
                game.sendCommand(1254);
                break;
            }
            case 2028:
                GameSystem.hero.readGoals(data, start);
                break;
            case 2030:
                GameSystem.hero.readGoalUpdate(data, start);
                break;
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
            default:
                return;
        }
    }

}
