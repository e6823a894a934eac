package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The trade and company screens: 1129 the NPC shop with the stalls and the mall's tabs, 1138 mail,
 * 1137 friends, blacklist, enemies and the team, 1190 the guild, 1205 the auction house (its tabs: the
 * lots for sale, the hero's bids, its own lots) and 1134 a trade. Each is a list (ListView rows from
 * what the server sent, with the bag where goods are picked from it), a line of detail and its action
 * buttons (Const's action names); entering a screen asks the server for its data through Commerce, and
 * a tap acts through Panel.pressedCode.
 */
final class TradeScreens {
    static final int SHOP = 1129, TRADE = 1134, RELATIONS = 1137, MAIL = 1138, GUILD = 1190, AUCTION = 1205;
    private static final int[] IDS = {SHOP, TRADE, RELATIONS, MAIL, GUILD, AUCTION};
    /** The screen record whose data was last asked for, and the hero's guild then. */
    static GameSystem.state requested;
    static Union requestedGuild;

    static boolean isTradeScreen(int id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == id) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the data of a screen the first time its record is on top; back closes it. */
    static boolean update(GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        if (!isTradeScreen(s.id) || GameSystem.hero == null) {
            return false;
        }
        // asked again once the hero's guild changed (joined, founded, left)
        if ((s != requested || s.id == GUILD && GameSystem.hero.union != requestedGuild) && GameSystem.connection != null) {
            requested = s;
            requestedGuild = GameSystem.hero.union;
            request(game, s);
        }
        if (Commerce.mailSent && game.messageText != null) {
            // the answer to the mail sent: sent (code 0), its draft is cleared; refused, it stays to be mended
            Commerce.mailAnswered(game.messageCode);
        }
        if (MainCanvas.isKeyHeld(262144)) {
            back(game);
        }
        return true;
    }

    private static void request(GameSystem game, GameSystem.state s) {
        Hero hero = GameSystem.hero;
        game.messageText = null;
        if (s.id == SHOP && s.pageIndex == 0) {
            Commerce.openShop(1);
            GameSystem.connection.sendPacket(1578, null); // the bags with their sizes, the own stall's too
        } else if (s.id == SHOP && s.pageIndex < 3) {
            Commerce.openMall(s.pageIndex); // the tabs 天空商城 and 工资商城 (1928 into game.specialShop)
        } else if (s.id == MAIL) {
            Commerce.openMailbox();
        } else if (s.id == RELATIONS && s.pageIndex < 3) {
            Commerce.requestRelations(new byte[] {2, 1, 3}[s.pageIndex]);
        } else if (s.id == GUILD) {
            game.pageSize = 8;
            // the guilds: to join one, or, in one, the others to declare a guild battle on
            Commerce.listGuilds(1);
            if (hero.union != null) {
                Commerce.listMembers(1);
            }
        } else if (s.id == AUCTION) {
            GameSystem.connection.sendPacket(1578, null); // the bags, as the shop asks for them
            GameSystem.connection.sendPacket(1621, null); // and the money with the character's information
            if (GameSystem.listIcons != null) {
                // Hero.Auction.refreshTab sizes its pages from the UI images.
                Commerce.openAuction(hero, s.pageIndex);
            }
        }
    }

    private static void back(GameSystem game) {
        if (GameSystem.currentScreen.id == TRADE) {
            Commerce.tradeCancel();
            // the tap is used up, as goBack does, so the map that the answer (1405) opens does not walk to it
            MainCanvas.resetInput();
        } else {
            game.goBack();
        }
    }

    /** Draws the open screen and acts on a tap. */
    static boolean draw(Graphics g, GameSystem game) {
        GameSystem.state s = GameSystem.currentScreen;
        Hero hero = GameSystem.hero;
        if (!isTradeScreen(s.id) || hero == null) {
            return false;
        }
        SkyVector rows = new SkyVector();
        String[] labels = rows(game, s, hero, rows);
        int shown = s.id * 31 + s.pageIndex * 7 + s.selectedIndex + (int) hero.money;
        for (int i = 0; i < rows.size; i++) {
            Object[] row = (Object[]) rows.items[i];
            shown = shown * 31 + row[0].hashCode();
        }
        if (s.listViews == null || shown != s.count) {
            s.count = shown;
            build(s, rows, labels);
        }
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
        g.setClip(0, 0, w, h);
        GameSystem.drawPanel(g, 0, 0, w, h, 0x102327);
        s.listViews[0].paint(g, true);
        if (s.listViews[0].itemMode) {
            // a row tapped is chosen in the list itself
            s.selectedIndex = s.listViews[0].selectedIndex + 1;
        }
        g.setColor(0xffffff);
        g.setFont(GameSystem.defaultFont);
        String detail = detail(game, s, hero, rows);
        Basic.drawWrappedText(g, detail == null ? "" : detail, w / 2 + 10, 50, w / 2 - 20);
        for (int i = 0; i < s.buttons.length; i++) {
            s.buttons[i].paint(g, true);
        }
        int code = Panel.pressedCode;
        Panel.pressedCode = 0;
        if (code > 100 && code <= 100 + rows.size) {
            s.selectedIndex = code - 100;
        } else if (code >= 300 && code < 310) {
            s.pageIndex = code - 300;
            s.selectedIndex = 0;
            request(game, s);
        } else if (code == 99) {
            back(game);
        } else if (code > 0 && code < 99) {
            // a new action: the message on the right told of the last one
            game.messageText = null;
            Object picked = s.selectedIndex > 0 && s.selectedIndex <= rows.size ? ((Object[]) rows.items[s.selectedIndex - 1])[1] : null;
            act(game, s, hero, code, picked);
        }
        return true;
    }

    /** Fills rows ({text, payload}) and returns the button labels of the screen; tabs are "\t"-prefixed. */
    private static String[] rows(GameSystem game, GameSystem.state s, Hero hero, SkyVector rows) {
        if (s.id == SHOP && s.pageIndex > 0) {
            // the mall's tabs (Const.skyShopMenus): the goods of the shop sent, then the card values to recharge with
            SpecialShop mall = game.specialShop;
            for (int i = 0; s.pageIndex < 3 && mall != null && mall.shopId == s.pageIndex && mall.items != null && i < mall.items.length; i++) {
                add(rows, mall.items[i].itemName + "  " + mall.items[i].altPrice + Const.currencyTypes[s.pageIndex == 1 ? 10 : 5], mall.items[i]);
            }
            for (int i = 0; s.pageIndex == 3 && i < Const.rechargeDescriptions.length; i++) {
                add(rows, Const.rechargeDescriptions[i].substring(0, Const.rechargeDescriptions[i].indexOf('\n')), Integer.valueOf(i));
            }
            return s.pageIndex < 3 ? new String[] {Const.marketActions[0]} : new String[] {"移动", "联通"};
        }
        if (s.id == SHOP || s.id == TRADE) {
            Item[] goods = s.id == SHOP ? game.shopItems : null;
            for (int i = 0; goods != null && i < goods.length; i++) {
                add(rows, goods[i].itemName + "  " + GameSystem.moneyText(goods[i].altPrice, (byte) 0), Integer.valueOf(i));
            }
            // the stall last looked at (查看摊位 on the friends list)
            for (int i = 0; s.id == SHOP && hero.stallGoods != null && i < hero.stallGoods.length; i++) {
                Item good = hero.stallGoods[i];
                add(rows, hero.stallName + ": " + good.itemName + " x" + good.quantity + "  " + GameSystem.moneyText(good.altPrice, (byte) 0), new Item[] {good});
            }
            for (int i = 0; s.id == TRADE && hero.tradeWindow != null && i < hero.tradeWindow.offerItems.length; i++) {
                Item offer = hero.tradeWindow.offerItems[i];
                if (offer != null) {
                    add(rows, hero.tradeWindow.tradeName + ": " + offer.itemName + " x" + offer.quantity, null);
                }
            }
            // the own offer, by its trade row
            for (int i = 0; s.id == TRADE && hero.tradeWindow != null && i < hero.tradeWindow.pledgedItems.length; i++) {
                Item own = hero.tradeWindow.pledgedItems[i];
                if (own != null) {
                    add(rows, hero.name + ": " + own.itemName + " x" + own.quantity, Integer.valueOf(i));
                }
            }
            Item[] bag = hero.itemSlots[0];
            for (int i = 0; i < bag.length; i++) {
                if (bag[i] != null && bag[i].quantity > 0) {
                    add(rows, "背包: " + bag[i].itemName + " x" + bag[i].quantity, bag[i]);
                }
            }
            for (int i = 0; s.id == SHOP && hero.inStall && hero.stallItems != null && i < hero.stallItems.length; i++) {
                if (hero.stallItems[i] != null) {
                    // 1945 leaves the price, after the money type, in expireTime, where 1952 has another stall's in altPrice
                    add(rows, hero.nameText + ": " + hero.stallItems[i].itemName + " x" + hero.stallItems[i].quantity + "  "
                            + GameSystem.moneyText(hero.stallItems[i].expireTime, (byte) 0), null);
                }
            }
            // the shop screen also holds the own stall: 上架 a bag item, 销售记录, 收摊
            return s.id == SHOP ? new String[] {Const.marketActions[0], Const.marketActions[1], Const.shopActions[0], Const.shopActions[7], Const.shopActions[8]}
                    : new String[] {Const.tradeActions[0], Const.tradeActions[1], Const.tradeActions[4], Const.tradeActions[5], Const.tradeActions[6],
                    Const.tradeActions[3]};
        }
        if (s.id == MAIL) {
            for (int i = 0; i < hero.mailBox.size; i++) {
                Mail mail = (Mail) hero.mailBox.items[i];
                add(rows, ((mail.flags & 1) == 0 ? "* " : "") + mail.code + ": " + mail.description, mail);
            }
            return new String[] {Const.mailActions[5], Const.mailActions[4], Const.mailActions[7], Const.mailEditActions[1],
                    Const.mailEditActions[2], Const.mailEditActions[3], Const.mailEditActions[0]};
        }
        if (s.id == RELATIONS) {
            if (s.pageIndex == 3) {
                for (int i = 0; i < hero.partyCount; i++) {
                    NPC member = GameSystem.npcs.findNpc(hero.partyIds[i]);
                    add(rows, member == null ? String.valueOf(hero.partyIds[i]) : member.name, member);
                }
                return new String[] {Const.teamActions[3]};
            }
            relationShip[] list = s.pageIndex == 0 ? hero.positiveRelations : hero.negativeRelations;
            int n = s.pageIndex == 0 ? hero.positiveRelationCount : hero.negativeRelationCount;
            for (int i = 0; i < (s.pageIndex == 2 ? (hero.relations == null ? 0 : hero.relations.size) : n); i++) {
                relationShip ship = s.pageIndex == 2 ? (relationShip) hero.relations.items[i] : list[i];
                add(rows, ship.name + (ship.active ? "" : "  (离线)"), ship);
            }
            return new String[] {Const.socialContactActions[0], Const.socialContactActions[1], Const.socialContactActions[2],
                    Const.tradeActions[6].substring(2), Const.socialContactActions[4], Const.socialContactActions[5], Const.channelActions[3]};
        }
        if (s.id == GUILD) {
            Union union = hero.union;
            for (int i = 0; union != null && union.memberIds != null && i < union.memberIds.size; i++) {
                int rank = ((byte[]) union.members.items[i])[3];
                add(rows, union.memberNames.items[i] + "  " + Union.labels[rank], union.memberIds.items[i]);
            }
            // the guilds: to join one, or, in one, the others, one of which 审批帮战 declares a battle on
            for (int i = 0; game.unionList != null && i < game.unionList.length; i++) {
                if (union == null || game.unionList[i].id != union.id) {
                    add(rows, game.unionList[i].name + "  " + game.unionList[i].memberCount, game.unionList[i]);
                }
            }
            return union == null ? new String[] {Const.guildMenuActions[0], "创建帮会"}
                    : new String[] {Const.guildMemberActions[7], Const.guildMemberActions[8], Const.guildMenuActions[11],
                    Const.guildMenuActions[9], Const.guildMenuActions[6]};
        }
        // the tab's lots (Hero.Auction's tabs): 0 those for sale, 1 the hero's bids, 2 the hero's own
        SkyVector lots = hero.auction == null ? null : s.pageIndex == 1 ? hero.auction.bidList
                : s.pageIndex == 2 ? hero.auction.sellList : hero.auction.activeItems;
        for (int i = 0; lots != null && i < lots.size; i++) {
            AuctionItem lot = (AuctionItem) lots.items[i];
            add(rows, lot.itemName + " x" + lot.quantity + "  " + lot.currentPrice + "/" + lot.quantity2, lot);
        }
        Item[] bag = hero.itemSlots[0];
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].quantity > 0) {
                add(rows, "背包: " + bag[i].itemName + " x" + bag[i].quantity, bag[i]);
            }
        }
        // 出售 puts the picked bag item up for auction (TextInput 20)
        return new String[] {Const.searchActions[0], Const.searchActions[1], Const.marketActions[0], Const.searchActions[2]};
    }

    private static void add(SkyVector rows, String text, Object payload) {
        rows.add(new Object[] {text, payload});
    }

    static String detail(GameSystem game, GameSystem.state s, Hero hero, SkyVector rows) {
        Object picked = s.selectedIndex > 0 && s.selectedIndex <= rows.size ? ((Object[]) rows.items[s.selectedIndex - 1])[1] : null;
        String money = Const.infoTabs[1] + " " + GameSystem.moneyText(hero.money, (byte) 0);
        if (s.id == MAIL) {
            Mail mail = picked instanceof Mail ? (Mail) picked : null;
            return mail != null ? mail.description + "\n" + (mail.content == null ? "" : mail.content)
                    + (mail.money > 0 ? "\n" + GameSystem.moneyText(mail.money, (byte) 0) : "")
                    : TextInput.mailRecipient + "\n" + TextInput.mailTitle + "\n" + TextInput.mailBody
                    + (game.messageText == null ? "" : "\n" + game.messageText);
        }
        if (s.id == SHOP && s.pageIndex > 0) {
            String about = s.pageIndex == 3 ? (picked instanceof Integer ? Const.rechargeDescriptions[((Integer) picked).intValue()] : "")
                    : game.specialShop == null ? "" : game.specialShop.shopName + "\n" + game.specialShop.shopDescription
                    // the good chosen, with its price in words
                    + (picked instanceof Item ? "\n" + ((Object[]) rows.items[s.selectedIndex - 1])[0] : "");
            return about + "\n" + (game.messageText == null ? "" : game.messageText);
        }
        if (s.id == TRADE && hero.tradeWindow != null) {
            // the sums offered: the hero's own, the other side's (1404, 1405)
            return hero.tradeWindow.tradeName + "\n" + money + "\n" + hero.name + ": " + GameSystem.moneyText(hero.tradeWindow.npcId, (byte) 0)
                    + "\n" + hero.tradeWindow.tradeName + ": " + GameSystem.moneyText(hero.tradeWindow.rewardExp, (byte) 0)
                    + "\n" + (hero.tradeWindow.hasReturn ? Const.tradeActions[4] : "");
        }
        if (s.id == GUILD && hero.union != null) {
            return hero.union.name + "\n" + hero.union.statusText + "\n" + Union.statNames[2] + " " + hero.union.funds;
        }
        return game.messageText != null ? money + "\n" + game.messageText : money;
    }

    private static void build(GameSystem.state s, SkyVector rows, String[] labels) {
        int w = GameSystem.screenWidth, h = GameSystem.screenHeight;
        ListView list = new ListView();
        list.controlId = 100;
        list.setBounds(10, 40, w / 2 - 20, h - 90);
        list.setColumnCount(1);
        list.scrollable = true;
        list.styleFlags = 1;
        list.selectedIndex = s.selectedIndex - 1;
        // the mall's goods are the list's items (ListView's shop rows: icon, the selection cursor, name, level, price)
        list.itemMode = list.showNames = s.id == SHOP && (s.pageIndex == 1 || s.pageIndex == 2);
        list.showBuyButton = false;
        for (int i = 0; i < rows.size; i++) {
            ListItem item = list.createItem();
            item.lines[0] = (String) ((Object[]) rows.items[i])[0];
            item.payload = list.itemMode ? ((Object[]) rows.items[i])[1] : null;
        }
        s.listViews = new ListView[] {list};
        String[] tabs = s.id == RELATIONS ? new String[] {Const.relationOptions[0], Const.relationOptions[1], Const.relationOptions[2], "队伍"}
                : s.id == SHOP ? new String[] {"商店", Const.skyShopMenus[0].substring(2), Const.skyShopMenus[1].substring(2), Const.skyShopMenus[2].substring(2)}
                : s.id == AUCTION ? new String[] {Const.marketTradeActions[0], Const.marketTradeActions[2], Const.marketTradeActions[3]}
                : new String[0];
        s.buttons = new Button[labels.length + tabs.length + 1];
        // buttons 110 px apart, or further where a label is wider than its button, as far as the row has room;
        // each bar as wide as its step leaves, and a label still wider widens its own step
        int step = 110;
        for (int i = 0; i < labels.length; i++) {
            step = Math.max(step, Basic.measureWidth(labels[i]) + 16);
        }
        step = Math.min(step, (w - 20) / Math.min(labels.length, 7));
        for (int i = 0, x = 10; i < labels.length; i++) {
            int own = Math.max(step, Basic.measureWidth(labels[i]) + 16);
            x = i % 7 == 0 ? 10 : x;
            s.buttons[i] = button(i + 1, labels[i], x, h - 40, own - 8);
            x += own;
        }
        for (int i = 0; i < tabs.length; i++) {
            s.buttons[labels.length + i] = button(300 + i, tabs[i], 10 + i * 110, 6, 100);
            s.buttons[labels.length + i].selected = i == s.pageIndex;
        }
        s.buttons[s.buttons.length - 1] = button(99, Const.viewReturnActions[1], w - 110, 6, 100);
    }

    private static Button button(int id, String label, int x, int y, int width) {
        Button button = new Button(id);
        button.caption = label;
        button.setBounds(x, y, width, 28);
        return button;
    }

    private static void act(GameSystem game, GameSystem.state s, Hero hero, int code, Object picked) {
        if (s.id == SHOP && s.pageIndex == 3) {
            if (picked instanceof Integer) {
                // the card picked, and its operator by the button (1 移动, 2 联通), for the recharge dialog
                game.rechargeIndex = ((Integer) picked).intValue();
                game.cardValue = Const.rechargeAmounts[game.rechargeIndex];
                game.cardOperator = code;
                input(game, 10, null);
            }
        } else if (s.id == SHOP && s.pageIndex > 0) {
            if (picked instanceof Item) {
                Commerce.buyInMall(game, (Item) picked, 1);
            }
        } else if (s.id == SHOP) {
            if (code == 1 && picked instanceof Integer) {
                Commerce.buy(game, ((Integer) picked).intValue(), 1);
            } else if (code == 1 && picked instanceof Item[]) {
                Commerce.buyFromStall(((Item[]) picked)[0], 1);
            } else if (code == 2 && picked instanceof Item) {
                Commerce.sell((Item) picked, 1);
            } else if (code == 3 && picked instanceof Item) {
                game.item = (Item) picked;
                input(game, 35, null);
            } else if (code == 4) {
                Commerce.saleLog(1);
            } else if (code == 5) {
                Commerce.closeStall();
            }
        } else if (s.id == TRADE) {
            Hero.trade window = hero.tradeWindow;
            int free = -1;
            for (int i = 0; window != null && free < 0 && i < window.pledgedItems.length; i++) {
                free = window.pledgedItems[i] == null ? i : -1;
            }
            if (code == 1 && picked instanceof Item && free >= 0) {
                // a bag stack, whole, on the first free trade row
                Commerce.tradeItem(free, (Item) picked, ((Item) picked).quantity);
            } else if (code == 2 && picked instanceof Integer && window != null) {
                // an own row back to the bag slot it came from
                int row = ((Integer) picked).intValue();
                Commerce.tradeItem(row, hero.itemSlots[window.slotRefs[row] >> 10][window.slotRefs[row] & 1023], 0);
            } else if (code == 3 || code == 4) {
                Commerce.tradeLock(code == 3);
            } else if (code == 5) {
                Commerce.tradeConfirm();
            } else if (code == 6) {
                // 修改金钱: the sum typed in the free-text dialog
                Commerce.addName = 0;
                Commerce.guildName = false;
                Commerce.tradeSum = true;
                input(game, 11, null);
            }
        } else if (s.id == MAIL) {
            if (code <= 3 && picked instanceof Mail) {
                if (code == 1) {
                    Commerce.readMail((Mail) picked);
                } else if (code == 2) {
                    Commerce.takeAttachments((Mail) picked);
                } else {
                    Commerce.deleteMail((Mail) picked);
                }
            } else if (code >= 4 && code <= 6) {
                TextInput.mailField = (byte) (code - 4);
                input(game, 2, null);
            } else if (code == 7) {
                Commerce.sendMail(0, null, 0);
            }
        } else if (s.id == RELATIONS) {
            relationShip ship = picked instanceof relationShip ? (relationShip) picked : null;
            if (s.pageIndex == 3) {
                Commerce.leaveTeam();
            } else if (code == 6) {
                Commerce.addName = new byte[] {2, 1, 3}[s.pageIndex];
                input(game, 11, null);
            } else if (ship != null && code == 1) {
                input(game, 4, Basic.toUtf8Bytes(ship.name));
            } else if (ship != null && code == 2) {
                TextInput.mailRecipient = ship.name;
                game.changeScreen(MAIL);
            } else if (ship != null && code == 3) {
                Commerce.inviteToTeam(ship.name);
            } else if (ship != null && code == 4) {
                Commerce.tradeWith(ship.name);
            } else if (ship != null && code == 5) {
                Commerce.removeRelation(ship);
            } else if (ship != null && code == 7) {
                Commerce.viewStall(ship.id);
                game.changeScreen(SHOP);
            }
        } else if (s.id == GUILD) {
            if (hero.union == null) {
                if (code == 1 && picked instanceof Union) {
                    Commerce.joinGuild((Union) picked);
                } else if (code == 2) {
                    // 创建帮会: the name typed in the free-text dialog, as 新增 on the friends list takes one
                    Commerce.addName = 0;
                    Commerce.guildName = true;
                    input(game, 11, null);
                }
            } else if (code <= 2 && picked instanceof Integer) {
                int rank = ((byte[]) hero.union.members.items[s.selectedIndex - 1])[3];
                Commerce.setRank(((Integer) picked).intValue(), rank + (code == 1 ? 1 : -1));
            } else if (code == 3) {
                input(game, 18, null);
            } else if (code == 4 && picked instanceof Union) {
                Commerce.battleGuild = ((Union) picked).name;
                input(game, 23, Basic.toUtf8Bytes(Commerce.battleGuild));
            } else if (code == 5) {
                Commerce.leaveGuild();
            }
            requested = null;
        } else if (s.id == AUCTION) {
            AuctionItem lot = picked instanceof AuctionItem ? (AuctionItem) picked : null;
            if (code == 1 && GameSystem.bagSlots != null) {
                // the search dialog sizes its pages from the UI images too
                input(game, 19, null);
            } else if (lot != null && code == 2) {
                Commerce.bid(lot, lot.currentPrice + 10);
                if (s.pageIndex == 1) {
                    // 我已竞价's rows asked again: 1666 adds the lot found among 我要买's to them
                    Commerce.openAuction(hero, 1);
                }
            } else if (lot != null && code == 3) {
                Commerce.buyOut(lot);
            } else if (code == 4 && picked instanceof Item && !(picked instanceof AuctionItem) && hero.auction != null) {
                game.item = (Item) picked;
                input(game, 20, null);
            }
        }
    }

    /** Shows the Android dialog of a text-input mode with its data on the UI thread. */
    private static void input(GameSystem game, int mode, byte[] data) {
        SystemScreens.open(game, mode, data);
    }
}
