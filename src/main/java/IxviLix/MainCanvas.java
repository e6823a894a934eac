/*
 * Turns MIDP key and pointer events into static input state that game code polls, and paints each
 * frame through the shared BigUIGame. Key presses set heldKeys, a one-update bit mask cleared by
 * updateInput, and keyState, which keeps each bit until that key is released. Pointer queries such
 * as releasedIn and dragDelta set idle, and the next updateInput then drops the release point and
 * re-bases the smoothed point, so each tap or drag step is read once. After five minutes without
 * input on screens with id 1100 or more, paint can show a notice, and the next key or press only
 * wakes the screen.
 */
package IxviLix;

import BaseFunc.Basic;
import BaseFunc.BigUIGame;
import BaseFunc.Const;
import BaseFunc.GameSystem;
import BaseFunc.MIP;
import BaseFunc.ResourceManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements CommandListener {

    /**
     * Ten times the frames per second, which paint measures over each run of 128 paints on screens
     * with id 1100 or more; it stays 100 until the first run completes.
     */
    public static int fps = 100;

    /** Milliseconds BigUIGame's loop waits per frame; above 80 only while idle. */
    public static int frameDelay = 80;

    /**
     * Adds the back command, records the screen size through Basic, sets the lowest bit of
     * Basic.platformFlags and creates the BigUIGame that paint and every event callback lock on;
     * lastInputTime starts now so the idle check counts from construction.
     */
    public MainCanvas() {
        stallCount = 0;
        backCommand = new Command("\u8fd4\u56de", 1, 2);
        addCommand(backCommand);
        setCommandListener(this);
        Basic.setScreenSize(getWidth(), getHeight());
        Basic.platformFlags |= 1;
        game = new BigUIGame();
        lastInputTime = Basic.nowMillis();
    }

    //resetInput
    public static void resetInput() {
        // Both key masks and the current pointer point are always cleared, while the release point
        // and moved flag are dropped only after a query has set idle, and moved survives while a
        // finger is still down; curX at -1 also stops updateInput's smoothing.
        keyState = 0;
        pendingKeys = 0;

        heldKeys = 0;

        pendingDown = 0;
        pendingUp = 0;
        
        if (idle) {
            releaseX = -1;
            releaseY = -1;
            if (!pointerActive) {
                moved = false;
            }
        }
        
        curX = -1;
        curY = -1;
    }

    /**
     * True when the last release that was not a drag fell inside the inclusive box; setting idle
     * makes the next updateInput discard that release, so the same tap answers true only until
     * then. With no release, releaseX is -1, so boxes starting at 0 or above reject it.
     */
    public static boolean releasedIn(int minX, int minY, int maxX, int maxY) {
        idle = true;
        return releaseY >= minY && releaseY <= maxY && releaseX >= minX && releaseX <= maxX && inputEnabled;
    }

    //hasPendingInput
    public static boolean hasPendingInput() {
        // Either a key bit from this update or a recorded release counts; releaseX alone marks
        // whether a release exists.
        return (heldKeys != 0 || releaseX >= 0) && inputEnabled;
    }

    // Packs the x movement into the high 16 bits and the y movement into the low 16 bits.
    public static int dragDelta(int minX, int minY, int maxX, int maxY) {
        idle = true;
        // Counts only when moved is set and the press began inside the box. Example: press at
        // (100,100) and drag to (150,120) with smooth still at the press point gives (50 << 16) |
        // 20 = 3276820; a negative movement comes back in 16-bit two's complement, so callers read
        // each half with a short cast. Setting idle lets the next updateInput move smooth onto
        // cur, so the next call returns only later motion.
        return moved && inputEnabled && downY >= minY && downY <= maxY && downX >= minX && downX <= maxX ? (curX - smoothX << 16) & -65536 | (curY - smoothY) & 65535 : 0;
    }

    //disableInput
    public static void disableInput() {
        inputEnabled = false;
    }

    /**
     * Tests this update's pressed-key bits, which updateInput clears, not the bits kept until
     * release.
     */
    public static boolean isKeyHeld(int keyMask) {
        return (heldKeys & keyMask) != 0 && inputEnabled;
    }

    /**
     * Scans keyMasks from the last row to the first and returns the bit of the first row whose
     * code matches; no code appears twice, and a code with no row gives 0, which keyPressed stores
     * as an empty heldKeys.
     */
    private static int keyToMask(int keyCode) {
        int mask = 0;
        int len = keyMasks.length;
        while (--len >= 0) {
            if (keyCode == keyMasks[len][0]) {
                mask = keyMasks[len][1];
                break;
            }
        }
        
        return mask;
    }

    public static boolean isInputEnabled() {
        return inputEnabled;
    }

    /**
     * Tests the bits kept from key press until key release, so it stays true across updates while
     * the key is down.
     */
    public static boolean isKeyPressed(int keyMask) {
        return (keyState & keyMask) != 0 && inputEnabled;
    }

    /** Called when a native dialog hands the screen back: drops its input and repaints. */
    public static void refresh() {
        resetInput();
        if (SwordMIDlet.canvas != null) {
            SwordMIDlet.canvas.repaint();
        }
    }

    /**
     * True for a press that has not become a drag and began inside the inclusive box; release does
     * not clear pointerDown, only an updateInput that follows a query setting idle does.
     */
    public static boolean isTappedIn(int minX, int minY, int maxX, int maxY) {
        return pointerDown && !moved && downY >= minY && downY <= maxY && downX >= minX && downX <= maxX && inputEnabled;
    }

    //updateInput
    public static void updateInput() {
        // Bits set by keyPressed or setHeldKeys are visible only until this call.
        heldKeys = 0;

        // A query since the last update has read the pointer state: drop the release point and
        // press flag, and while the finger is still down re-base smooth so dragDelta restarts from
        // zero.
        if (idle) {
            releaseX = -1;
            releaseY = -1;
            pointerDown = false;
            idle = false;
            if (pointerActive) {
                smoothX = curX;
                smoothY = curY;
            }
        }

        // Moves the smoothed point toward the pointer by at most 16 pixels per update.
        if (!pointerActive && curX >= 0) {
            // Runs only after release. Example: if Basic.distance gives 100 for an offset of (60,
            // 80), smooth advances by (9, 12) through integer division; a distance below 24 snaps
            // smooth onto the pointer point.
            int dist = Basic.distance(curX - smoothX, curY - smoothY);
            if (dist >= 24) {
                smoothX += (curX - smoothX) * 16 / dist;
                smoothY += (curY - smoothY) * 16 / dist;
            } else {
                smoothX = curX;
                smoothY = curY;
            }
        }
    }
    
    /**
     * Uses the latest pointer point while a finger is down, whether or not it has moved.
     */
    public static boolean isPointerIn(int minX, int minY, int maxX, int maxY) {
        return pointerActive && inputEnabled && curY >= minY && curY <= maxY && curX >= minX && curX <= maxX;
    }

    /**
     * Injects a mask as if that key were pressed this update, without touching keyState;
     * commandAction uses it for the back command.
     */
    public static void setHeldKeys(int keyMask) {
        if (inputEnabled) {
            heldKeys = keyMask;
        }
    }

    /**
     * True once more than 1000 ms have passed since lastInputTime was last set by a press, by
     * paint or by startApp.
     */
    public static boolean isIdle() {
        return Basic.nowMillis() - lastInputTime > 1000L;
    }

    public static void enableInput() {
        inputEnabled = true;
    }

    /**
     * 122880 is the union of bits 8192, 16384, 32768 and 65536, which keyMasks gives to key codes
     * -4, -1, -3 and -2; both the kept bits and this update's bits count.
     */
    public static boolean hasActionKeys(int keyStates) {
        return ((keyState | heldKeys) & 122880) != 0 && inputEnabled;
    }

    /**
     * Returns every pointer flag and point to its initial value, -1 meaning no point.
     */
    public static void resetPointer() {
        pointerDown = false;
        pointerActive = false;
        moved = false;
        idle = true;
        releaseX = -1;
        releaseY = -1;
        downY = -1;
        downX = -1;
        curX = -1;
        curY = -1;
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        // Every press refreshes lastInputTime, but one arriving while lastPaintTime is more than
        // 300000 ms past the previous input, when paint shows the idle notice, only wakes the
        // screen and records nothing.
        long prevInput = lastInputTime;
        lastInputTime = Basic.nowMillis();
        if (lastPaintTime - prevInput > 300000L) {
            return;
        }
        
        synchronized (game) {
            idle = false;
            moved = false;
            pointerDown = true;
            pointerActive = true;

            // All three points start at the press; coordinates are narrowed to short.
            curX = (short) x;
            downX = (short) x;
            smoothX = (short) x;

            curY = (short) y;
            downY = (short) y;
            smoothY = (short) y;
        }
    }

    /**
     * On screen 1100 the back command asks for a confirmation dialog; elsewhere it acts as the key
     * with bit 262144 unless a popup is open, in which case it closes the popup, puts this canvas
     * back on the display as startApp does and drops input gathered meanwhile.
     */
    @Override
    public final void commandAction(Command command) {
        if (command == backCommand) {
            if (GameSystem.currentScreen.id == 1100) {
                GameSystem.showConfirm("\u9000\u51fa\u6e38\u620f\uff1f", Const.cancelConfirmButtons, true);
                GameSystem.instance.show(18, true);
            } else if (!GameSystem.popupOpen) {
                setHeldKeys(262144);
            } else {
                GameSystem.instance.close();
                GameSystem.popupOpen = false;
                SwordMIDlet.display.setCurrent((Displayable)null);
                SwordMIDlet.display.setCurrent(this);
                resetInput();
            }
        }
    }

    /**
     * Draws one frame; every throwable is caught here, so a failing frame is reported and the next
     * paint tries again.
     */
    @Override
    public final void paint(Graphics g) {
        try {

            // byte frameCounter wraps negative on its 128th increment, so fps = 1280000 / elapsed
            // ms over 128 paints, for example 2560 ms gives 500.
            if (GameSystem.currentScreen.id >= 1100) {
                if (lastPaintTime == 0) {
                    lastPaintTime = Basic.nowMillis();
                } else if (++frameCounter < 0) {
                    frameTimeSum = (int)(frameTimeSum + (Basic.nowMillis() - lastPaintTime));
                    
                    lastPaintTime = Basic.nowMillis();
                    fps = 1280000 / frameTimeSum;
                    frameCounter = 0;
                    frameTimeSum = 0;
                }
            } else {
                lastPaintTime = 0;
                frameCounter = 0;
                frameTimeSum = 0;
            }
            
            // Counts paints since the last one that finished drawing or showed the idle notice;
            // the catch below may call game.recover once it passes 20.
            stallCount++;
            // Until game data exists only a logo centered on black is shown, loaded once; anchor 3
            // combines the horizontal and vertical center flags.
            if (GameSystem.gameData == null) {
                if (logo == null) {
                    logo = Image.createImage("/logo.png");
                }
                if (logo != null) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(logo, getWidth() >> 1, getHeight() >> 1, 3);
                }
                return;
            }
            
            // lastPaintTime only advances every 128 paints, so this check is coarse; a connected
            // hero not in auto mode gets a centered green notice instead of the scene, otherwise
            // the input time is moved up so the scene keeps drawing.
            if (lastPaintTime - lastInputTime > 300000L && GameSystem.currentScreen.id >= 1100) {
                if (GameSystem.connection != null && GameSystem.hero != null && !GameSystem.hero.isAutoMode()) {
                    g.setColor(0);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(65280);
                    g.setFont(GameSystem.defaultFont);
                    Basic.drawTextWithFlags(g, "\u7531\u4e8e\u60a8\u957f\u65f6\u95f4\u672a\u8fdb\u884c\u64cd\u4f5c\uff0c\u7cfb\u7edf\u81ea\u52a8\u4e3a\u60a8\u5207\u6362\u81f3\u8282\u7701\u6d41\u91cf\u6a21\u5f0f\uff0c\u6309\u4efb\u610f\u952e\u6062\u590d", getWidth() >> 1, getHeight() >> 1, getWidth() - 40, 3);
                } else {
                    lastInputTime = lastPaintTime;
                }
                
                stallCount = 0;
                return;
            }

            
            // While drawing, MIP.spinCount is 1 at fps 50 or more with no busy hero, else 2; the
            // lines after the try lower it to 1 or 0, and the early returns above skip those
            // lines.
            if (MainCanvas.fps >= 50 && (GameSystem.hero == null || GameSystem.hero.busyState == 0)) {
                MIP.spinCount = 1;
            } else {
                MIP.spinCount = 2;
            }
            
            if (GameSystem.screenHeight != getHeight() || GameSystem.screenWidth != getWidth()) {
                Basic.setScreenSize(getWidth(), getHeight());
            }
            
            // Scene, UI and overlay draw in this order, so the overlay ends up on top.
            synchronized (game) {
                game.drawScene(g, GameSystem.currentScreen);
                game.drawUi(g);
                GameSystem.drawOverlay(g);
            }

            stallCount = 0;
        } catch (OutOfMemoryError err) {
            // With a live connection, its limits are set twice and the resource memory limit drops
            // by 1000; the report carries the screen id and the resource total size.
            if (GameSystem.connection != null) {
                GameSystem.connection.setLimits(50000, 0);
                GameSystem.connection.setLimits(2000, 10);
                ResourceManager.setMemoryLimit(ResourceManager.memoryLimit - 1000);
            }
            
            System.gc();
            Basic.reportError(61, new StringBuffer(String.valueOf(GameSystem.currentScreen.id)).append(",").append(ResourceManager.getTotalSize()).append(",").append(err.toString()).toString());
        } catch (Throwable err) {
            // Reports the game data, screen id and stall count; a screen beyond 1100 is recovered
            // only after more than 20 paints without a completed frame.
            Basic.reportError(62, new StringBuffer().append(GameSystem.gameData).append(",").append(GameSystem.currentScreen.id).append(",").append(stallCount).append(",").append(err.toString()).toString());
            if (stallCount > 20) {
                stallCount = 0;
                if (GameSystem.currentScreen.id > 1100) {
                    game.recover();
                }
            }
        }

        if (GameSystem.hero != null && GameSystem.hero.busyState != 0) {
            MIP.spinCount = 1;
        } else {
            MIP.spinCount = 0;
        }
    }

    /**
     * Clears only this key's bit from keyState; heldKeys keeps the press until the next
     * updateInput, and releases are recorded even while the idle notice shows.
     */
    @Override
    protected final void keyReleased(int keyCode) {
        keyState = ~keyToMask(keyCode) & keyState;
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        // A release after a drag records no release point, so releasedIn stays false for it; moved
        // is cleared here only if a query has already set idle.
        if (pointerActive) {
            synchronized (game) {
                if (!moved) {
                    idle = false;
                    releaseX = (short) x;
                    releaseY = (short) y;
                }
                
                if (idle) {
                    moved = false;
                }
                
                pointerActive = false;
            }
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        
        // As in pointerPressed, a press while the idle notice shows only wakes the screen.
        long prevInput = lastInputTime;
        lastInputTime = Basic.nowMillis();
        if (lastPaintTime - prevInput > 300000L) {
            return;
        }
        
        synchronized (game) {
            // Each press replaces heldKeys with its own bit but adds the bit to keyState, so keys
            // held together accumulate only in keyState.
            heldKeys = keyToMask(keyCode);
            keyState |= heldKeys;
        }
    }

    @Override
    protected final void pointerDragged(int x, int y) {
        if (pointerActive) {
            synchronized (game) {
                // moved latches once Basic.distance from the press point exceeds 40, and stays set
                // for the rest of the press even if the pointer comes back.
                moved |= Basic.distance(x - downX, y - downY) > 40;
                idle = false;
                curX = (short)x;
                curY = (short)y;
            }
        }
    }

    /**
     * Bits of keys currently held down, set by keyPressed and cleared one key at a time by
     * keyReleased.
     */
    public static int keyState = 0;
    private static int pendingKeys = 0;
    
    /**
     * Bit of the latest press or injected mask, cleared at each updateInput.
     */
    public static int heldKeys = 0;
    
    private static int pendingDown = 0;
    private static int pendingUp = 0;

    /**
     * Latest pointer point, -1 when there is none.
     */
    public static short curX = -1;
    public static short curY = -1;

    //Vi tri cham man hinh
    public static short downX = -1;
    public static short downY = -1;
    /**
     * Point that dragDelta measures from; it trails curX after release.
     */
    public static short smoothX = -1;
    public static short smoothY = -1;

    //Vi tri tha tay khi cham man hinh
    public static short releaseX = -1;
    public static short releaseY = -1;

    public static BigUIGame game;
    public static boolean pointerDown = false;
    public static boolean pointerActive = false;
    /**
     * Set by pointer queries and resetPointer so the next updateInput consumes release and drag
     * state.
     */
    public static boolean idle = true;
    public static boolean moved = false;

    public static long lastInputTime;

    /**
     * 0 while off screens with id 1100 or more; otherwise refreshed every 128 paints.
     */
    private static long lastPaintTime;
    private static byte frameCounter;
    private static int frameTimeSum;

    public static Image logo = null;
    private int stallCount;
    Command backCommand;
    /**
     * While false, the key and pointer queries answer false or 0 and setHeldKeys is ignored, but
     * events are still recorded.
     */
    private static boolean inputEnabled = true;
    
    // Key code to input bit mask.
    private static final int[][] keyMasks = new int[][] {
        new int[] {48, 1}, new int[] {109, 1},
        new int[] {49, 2}, new int[] {114, 2},
        new int[] {50, 4}, new int[] {116, 4},
        new int[] {51, 8}, new int[] {121, 8},
        new int[] {52, 16}, new int[] {102, 16},
        new int[] {53, 32}, new int[] {103, 32},
        new int[] {54, 64}, new int[] {104, 64},
        new int[] {55, 128}, new int[] {118, 128},
        new int[] {56, 256}, new int[] {98, 256},
        new int[] {57, 512}, new int[] {110, 512},
        new int[] {-3, 32768}, new int[] {-4, 8192},
        new int[] {-1, 16384}, new int[] {-2, 65536},
        new int[] {20, 131072}, new int[] {-20, 131072},
        new int[] {-5, 131072}, new int[] {21, 4096},
        new int[] {-21, 4096}, new int[] {-16, 4096},
        new int[] {-6, 4096}, new int[] {22, 262144},
        new int[] {-22, 262144}, new int[] {-18, 262144},
        new int[] {-7, 262144}, new int[] {42, 2048},
        new int[] {117, 2048}, new int[] {35, 1024},
        new int[] {106, 1024},};
}
