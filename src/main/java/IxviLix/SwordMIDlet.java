/*
 * Runs the MIDlet life cycle: the constructor initializes Basic and fetches the Display, startApp
 * shows the single MainCanvas, and pauseApp marks the pause in GameSystem.runState. Resuming caps
 * runState at 6 and restarts the idle timer so the canvas does not show its inactivity notice at
 * once. exitApp disconnects the network, clears the sender, worker and connection under the
 * connection lock, then ends the process.
 */
package IxviLix;

import BaseFunc.Basic;
import BaseFunc.GameSystem;
import BaseFunc.NetWorkManager;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SwordMIDlet extends MIDlet {

    public SwordMIDlet() {
        instance = this;
        Basic.init(this);
        display = Display.getDisplay(this);
    }
    
    public static void exitApp() {
        // exiting makes any later startApp call come straight back here.
        exiting = true;
        SwordMIDlet midlet = instance;

        try {
            if (GameSystem.connection != null) {
                GameSystem.connection.disconnect();
                // An exception from the disconnect or the one-second sleep is ignored and shutdown
                // goes on.
                Thread.sleep(1000L);
            }
        } catch (Exception e) { }

        if (GameSystem.connection != null) {
            synchronized (GameSystem.connection) {
                GameSystem.sender = null;
                NetWorkManager.worker = null;
                Thread.yield();
                GameSystem.connection = null;
                Thread.yield();
            }
        }
        instance.notifyDestroyed();
        instance = null;
        System.exit(0);
    }
    
    @Override
    public final void startApp() {
        
        if (exiting) {
            exitApp();
        } else {
            if (canvas == null) {
                canvas = new MainCanvas();
            }

            // Setting null first, then the canvas, is the same sequence commandAction uses to
            // return from a popup.
            display.setCurrent((Displayable)null);
            display.setCurrent(canvas);
            // A dialog the canvas takes the place of is finished, as its return button finishes it.
            if (GameSystem.instance.currentPanel != null) {
                GameSystem.instance.finishInput();
            }

            // pauseApp sets 8, so a resume always brings the state back to 6 or below.
            if (GameSystem.runState > 6) {
                GameSystem.runState = 6;
            }

            MainCanvas.lastInputTime = Basic.nowMillis();
            canvas.repaint();
        }
    }
    
    @Override
    public final void pauseApp() {
        GameSystem.runState = 8;
    }
    
    public static Display display;
    public static MainCanvas canvas;
    public static long startTime;
    public static int startSeed;
    public static SwordMIDlet instance;
    public static boolean exiting;
    public static byte[][] dataChunks;

    static {
        startTime = Basic.currentTime();
        // Only bits 16 and 18 of startTime survive the mask, so startSeed is one of 589824,
        // 655360, 851968 or 917504.
        startSeed = (int)(startTime & 0x50000L) + 589824;
        exiting = false;
    }
}
