package BaseFunc;

public final class PacketDispatcher {
    GameSystem game;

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

    private void applyCraftResult(byte[] bs, int i, Build_formula build_formula) {
        int i1 = 0;
        int i2 = i + 1;
        int i3 = bs[i] & 255;
        this.game.craftResultText = "\u606d\u559c\u4f60\uff01\u6210\u529f\u83b7\u5f97\u8be5\u7269\u54c1\uff01\n";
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
            while (i8 < build_formula.materials.length) {
                if (build_formula.materials[i8].itemId != readUnsignedInt) {
                    i8++;
                    continue;
                }
                build_formula.ids[i8] = i7;
                GameSystem system = this.game;
                String text = system.craftResultText;
                system.craftResultText = new StringBuffer(String.valueOf(text)).append(build_formula.materials[i8].name).append(i7)
                        .append("\u4e2a ").toString();
                break;
            }
            i4++;
            i2 = i6;
        }
        this.game.craftResultClosing = false;
        this.game.craftResultTime = 0L;
        this.game.craftResultScroll = 0;
        this.game.craftResultVisible = true;
        this.game.craftResultTimer = GameSystem.resultDisplayTime;
        this.game.showMessage(build_formula.product.name, (byte) 36, 0);
        for (; i1 < build_formula.materials.length; i1++) {
            build_formula.counts[i1] -= build_formula.materials[i1].quantity - build_formula.ids[i1];
        }
    }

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
                GameSystem.hero.stallGoods[i10].index = (short) Basic.readUnsignedInt(bs, i8, 2);
                i8 += 2;
                int i11 = i8 + GameSystem.hero.stallGoods[i10].readFrom(bs, i8, (byte) 4, 0);
                GameSystem.hero.stallGoods[i10].quantity = (short) Basic.readUnsignedInt(bs, i11, 2);
                int i12 = i11 + 2;
                Item item = GameSystem.hero.stallGoods[i10];
                int i13 = i12 + 1;
                item.defaultLevel = bs[i12];
                GameSystem.hero.stallGoods[i10].price = Basic.readUnsignedInt(bs, i13, 4);
                i8 = i13 + 4;
            }
        }
    }

    private static void swapSlotItems(byte[] bs, int i) {
        int i1 = i + 1;
        byte b = bs[i];
        byte[] tabSizes = GameSystem.hero.bagTabSizes;
        if (b < 0 || b >= tabSizes.length) {
            return;
        }
        int i2 = i1 + 1;
        tabSizes[b] = bs[i1];
        int i3 = bs[i2] & 255;
        int i4 = bs[i2 + 1] & 255;
        if (i4 != i3) {
            int i5 = GameSystem.mainScreen.bagView.tabIndex;
            if (i3 >= GameSystem.hero.bagItems[i5].length || i4 >= GameSystem.hero.bagItems[i5].length) {
                return;
            }
            Item item;
            if (GameSystem.hero.bagItems[i5][i4] != null) {
                item = GameSystem.hero.bagItems[i5][i4];
            } else {
                item = null;
            }
            GameSystem.hero.bagItems[i5][i4] = GameSystem.hero.bagItems[i5][i3];
            if (item != null) {
                GameSystem.hero.bagItems[i5][i3] = item;
            } else {
                GameSystem.hero.bagItems[i5][i3] = null;
            }
        }
    }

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
            int i6 = GameSystem.resources.images[46].getHeight() * 2 + 5;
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
            if (this.game.formulaSorts[i8].sortKey == GameSystem.getRoleInfo(4)) {
                i7 = i8;
            }
            i5 = i9 + 1;
            int i10 = bs[i9] & 255;
            if (i10 > 0) {
                if (this.game.formulaLayout == 1) {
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

    private static void readBagSlot(byte[] bs, int i) {
        int i2 = i + 1;
        int i3 = bs[i] & 255;
        byte[] tabSizes = GameSystem.hero.bagTabSizes;
        if (i3 >= tabSizes.length) {
            return;
        }
        int i4 = i2 + 1;
        tabSizes[i3] = bs[i2];
        int i5 = i4 + 1;
        int i6 = bs[i4] & 255;
        if (i3 >= GameSystem.hero.bagItems.length || i6 >= GameSystem.hero.bagItems[i3].length) {
            return;
        }
        short s = (short) Basic.readUnsignedInt(bs, i5, 2);
        int i7 = i5 + 2;
        Basic.readUnsignedInt(bs, i7, 2);
        int i9 = i7 + 2;
        if (s != 0) {
            if (GameSystem.hero.bagItems[i3][i6] == null) {
                GameSystem.hero.bagItems[i3][i6] = new Item();
            }
            GameSystem.hero.bagItems[i3][i6].quantity = s;
            int i10 = i9 + 1;
            if (bs[i9] == 1) {
                GameSystem.hero.bagItems[i3][i6].readFrom(bs, i10, (byte) 4, 0);
            }
        } else {
            GameSystem.hero.bagItems[i3][i6] = null;
        }
    }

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
            System.arraycopy(bs, i2, bs1, 0, bs1.length);
            int i3 = i2 + bs1.length;
            this.game.recordHeaders.add(bs1);
            byte[] bs2 = new byte[4];
            System.arraycopy(bs, i3, bs2, 0, bs2.length);
            i2 = i3 + bs2.length;
            this.game.recordInfos.add(bs2);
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
                this.game.recordValueIds.add(null);
                this.game.recordValueNames.add(null);
            }
        }
    }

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
            int i8 = i6 + this.game.shopItems[i7].readFrom(bs, i6, (byte) 4, 0) + 1;
            int i9 = i8 + this.game.shopItems[i7].readFrom(bs, i8, (byte) 8, 0);
            this.game.shopItems[i7].price = Basic.readUnsignedInt(bs, i9, 4);
            int i10 = i9 + 4 + 2 + 2;
            Item item = this.game.shopItems[i7];
            int i11 = i10 + 1;
            item.flagged = bs[i10] != 0;
            i6 = i11 + 1;
            byte b3 = bs[i11];
            if (b3 == 2) {
                i6 += 6;
            } else if (b3 == 3) {
                i6 += 6;
            }
        }
    }
}
