package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The steps between the login and the map: the server list the login answers with (1010, then
 * GameSystem.gameState 51), where choosing a server asks for the game host (1017 -> 1018, after
 * which the character list comes, 1606, while the waiting screen shows), and the character list: a character enters the game
 * (1607), 创建角色 asks the name (TextInput mode 1 -> 1614) for the class and sex picked on the
 * two rows above it, 删除角色 deletes the next character chosen (1617). Rows are drawn and picked
 * as on the start menu.
 */
public final class LoginScreens {
    public static final int SERVERS = 13, CHARACTERS = 14;
    static int row;
    static boolean deleting;

    /** Moves on when the server list or the character list arrives and acts on the rows. */
    public static boolean update(BigUIGame game) {
        int id = GameSystem.currentScreen.id;
        if (id == BigUIGame.START_MENU && GameSystem.gameState == 51 && game.serverList != null) {
            game.changeMode(SERVERS);
            row = 0;
        } else if (id != SERVERS && id != CHARACTERS) {
            return false;
        }
        if (MainCanvas.isKeyHeld(262144)) {
            // the back key returns to the start menu, where another account can log in
            GameSystem.gameState = 0;
            game.changeMode(BigUIGame.START_MENU);
            return true;
        }
        String[] rows = rows(game);
        row = Math.min(row, rows.length - 1);
        if (MainCanvas.isKeyHeld(4 | 16384)) {
            row = (row + rows.length - 1) % rows.length;
        } else if (MainCanvas.isKeyHeld(256 | 65536)) {
            row = (row + 1) % rows.length;
        }
        int chosen = MainCanvas.isKeyHeld(32 | 131072 | 4096) ? row : -1;
        int h = rowHeight(rows.length);
        for (int i = 0, top = GameSystem.halfHeight - h * rows.length / 2; i < rows.length; i++) {
            if (MainCanvas.releasedIn(GameSystem.halfWidth - 100, top + i * h, GameSystem.halfWidth + 100, top + (i + 1) * h - 2)) {
                row = chosen = i;
            }
        }
        if (chosen >= 0 && GameSystem.currentScreen.id == SERVERS) {
            // the character list opens once it has come, from the waiting screen
            GameSystem.gameState = 0;
            game.charactersLoaded = false;
            game.chooseServer(game.serverList[chosen]);
            row = 0;
        } else if (chosen >= 0) {
            choose(game, chosen);
        }
        return true;
    }

    private static void choose(BigUIGame game, int chosen) {
        Hero[] taken = taken(game);
        int n = taken.length;
        if (chosen < n && deleting) {
            deleting = false;
            game.sendCharacter(1617, taken[chosen].id);
        } else if (chosen < n) {
            GameSystem.hero = new Hero(taken[chosen].id, game);
            GameSystem.npcs.addNpc(GameSystem.hero);
            game.sendCharacter(1607, GameSystem.hero.id);
        } else if (chosen == n) {
            game.newClass = (byte) ((game.newClass + 1) % Const.genderClassOptions[0].length);
        } else if (chosen == n + 1) {
            game.newSex = (byte) ((game.newSex + 1) % Const.genderClassOptions[1].length);
        } else if (chosen == n + 2) {
            game.openInput(1);
        } else {
            deleting = !deleting;
        }
    }

    private static String[] rows(BigUIGame game) {
        if (GameSystem.currentScreen.id == SERVERS) {
            String[] rows = new String[game.serverList.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = game.serverList[i].serverName;
            }
            return rows;
        }
        Hero[] taken = taken(game);
        int n = taken.length;
        String[] rows = new String[n + 4];
        for (int i = 0; i < n; i++) {
            rows[i] = taken[i].name + "  " + taken[i].level + "级";
        }
        rows[n] = Const.genderClassOptions[0][game.newClass];
        rows[n + 1] = Const.genderClassOptions[1][game.newSex];
        rows[n + 2] = "创建角色";
        rows[n + 3] = deleting ? "取消删除" : "删除角色";
        return rows;
    }

    /** The characters of the taken slots: characterCount is the first free slot, and a deleted one frees a slot before others. */
    private static Hero[] taken(GameSystem game) {
        int n = 0;
        for (int i = 0; i < game.characters.length; i++) {
            n += game.characters[i] != null ? 1 : 0;
        }
        Hero[] taken = new Hero[n];
        for (int i = 0, k = 0; i < game.characters.length; i++) {
            if (game.characters[i] != null) {
                taken[k++] = game.characters[i];
            }
        }
        return taken;
    }

    private static int rowHeight(int count) {
        return GameSystem.screenHeight / (count + 4);
    }

    public static void draw(Graphics g, BigUIGame game) {
        int id = GameSystem.currentScreen.id;
        if (id != SERVERS && id != CHARACTERS) {
            return;
        }
        String[] rows = rows(game);
        int h = rowHeight(rows.length);
        g.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
        g.setFont(GameSystem.defaultFont);
        for (int i = 0, top = GameSystem.halfHeight - h * rows.length / 2; i < rows.length; i++) {
            int y = top + i * h;
            if (i == row) {
                g.setColor(3355545);
                g.fillRect(GameSystem.halfWidth - 100, y, 200, h - 2);
            }
            g.setColor(i == row ? 16776960 : 16777215);
            g.drawString(rows[i], GameSystem.halfWidth, y + 2, 17);
        }
    }
}
