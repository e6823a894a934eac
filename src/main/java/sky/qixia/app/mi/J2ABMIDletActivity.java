/*
 * Hosts a MIDlet game inside an Android activity and serves the MIDlet's host calls. onCreate sets
 * up a fullscreen window, the main-thread handler and the root view. The first onResume hands off
 * to MidletStarter, later ones restart the existing MIDlet, and onPause pauses it. createMidlet
 * loads configuration, publishes this activity through static MIDlet and Core fields, and builds
 * the SwordMIDlet with its Core. Login and purchases are passed to the Mi game SDK along with
 * listener objects constructed with this activity.
 */
package sky.qixia.app.mi;

import BaseFunc.Basic;
import BaseFunc.GameSystem;

import IxviLix.SwordMIDlet;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CarrierType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import j2ab.android.core.Core;
import j2ab.android.host.ActivityHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class J2ABMIDletActivity extends Activity implements ActivityHost {

    /**
     * The monitor that invokeAndWait callers wait on after posting a task to the handler.
     */
    Object lock = new Object();
    /**
     * Both stay null until a login stores them; ensureLoggedIn and getLoginData check them.
     */
    String accountId = null;
    String accountToken = null;
    
    public static J2ABMIDletActivity instance;
    /**
     * While this is null, onResume starts a new MIDlet and onCreateOptionsMenu stores the menu
     * instead of populating it.
     */
    static MIDlet midlet;
    static boolean paused = false;
    static boolean finished = false;
    
    private Core core;
    private Handler handler;
    private Menu menu;
    private Thread mainThread;
    
    View rootView;
    
    public J2ABMIDletActivity(){
        instance = this;
    }

    final MIDlet createMidlet() {
        // 加载配置文件
        Properties props = new Properties();
        try {
            // A missing resource yields null, and Properties.load(null) then throws, so the catch
            // fills in defaults. A file that loads but lacks some keys gets no defaults.
            InputStream in = getClass().getResourceAsStream("/ao.cfg");
            try {
                props.load(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // 配置文件丢失，使用默认配置
            props.setProperty("Channel", "29");
            props.setProperty("SubChannel", "0");
            props.setProperty("MIDlet-Version", "1.5.0");
        }
        RecordStore.setSuiteName("AOSHI");
        getClassLoader();
        // These are assigned before SwordMIDlet is constructed, so any code its constructor runs
        // already sees the activity, host, properties and window manager.
        MIDlet.activity = this;
        MIDlet.host = this;
        MIDlet.properties = props;
        Core.windowManager = getWindowManager();
        
        // 开始运行游戏
        MIDlet app;
        try {
            app = new SwordMIDlet();
        } catch (Exception e) {
            throw new RuntimeException("unable to load class AOSHI", e);
        }
        // Hands any menu stashed by onCreateOptionsMenu before the MIDlet existed to Core, then
        // drops the activity's reference.
        core = new Core(app, menu);
        menu = null;
        return app;
    }
    
    // resolves names like "id.webView" to the matching R field
    @Override
    public final int getResourceId(String field) {
        // The first segment names a nested R class (R$id for "id.webView") and the second a static
        // int field read with getInt(null). Segments past the second are ignored, and a missing
        // class or field becomes a RuntimeException naming it.
        String[] a = field.split("\\.");
        String classPath = R.class.getName() + "$" + a[0];
        Class fieldType;
        try {
            fieldType = Class.forName(classPath);
        } catch (Exception e) {
            throw new RuntimeException("no class " + classPath);
        }
        try {
            return fieldType.getField(a[1]).getInt(null);
        } catch (Exception e) {
            throw new RuntimeException("no field " + a[1] + " in " + fieldType.getName());
        }
    }
    
    @Override
    public final Handler getHandler() {
        return handler;
    }

    @Override
    public final View inflate(int id) {
        return getLayoutInflater().inflate(id, null, false);
    }
    
    // 直接支付（小米）
    @Override
    public final void payOnline(int goods_index, int time, int money1) {
        // The goods index is appended after a fixed run of spaces.
        String uid = "                    "+goods_index;
        MiBuyInfoOnline binfo = new MiBuyInfoOnline();
        binfo.I(uid);
        // Time and goods index are joined by a bar; for example, time 30 and goods 7 give "30|7".
        binfo.l(time+"|"+goods_index);
        // Integer division drops the remainder, so 1550 becomes 15.
        binfo.I(money1 / 100);
        com.xiaomi.gamecenter.sdk.b.I();
        com.xiaomi.gamecenter.sdk.b.I(this, binfo, new SdkStatusListener(this));
    }
    
    // runs the task on the main thread and waits for it
    @Override
    public final void invokeAndWait(Runnable task) {
        // On the main thread the task runs inline, because posting it and then waiting would block
        // the very thread that must run it.
        if (Thread.currentThread() == mainThread) {
            task.run();
        } else {
            ActivityRunnable myTask = new ActivityRunnable(this, task);
            // Posting inside the synchronized block means any code that synchronizes on lock to
            // notify cannot do so until wait releases the monitor, so the wake-up cannot arrive
            // before the wait begins.
            synchronized (lock) {
                handler.post(myTask);
                try {
                    // An interrupt prints the trace and returns, possibly before the task has run.
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 点卡支付（小米）
    @Override
    public final void payWithCard(String cardnum, String cardpwd, int money, int id, int time, int type) {
        CarrierType carrierMap = CarrierType.CMCC;
        // Type 2 selects UNICOM; every other value keeps CMCC.
        if (type == 2)
            carrierMap = CarrierType.UNICOM;
        // Money appears both as its decimal string and inside id|money; for example, id 3 and
        // money 50 give "50" and "3|50".
        CardBuyInfo cardInfo = new CardBuyInfo(cardnum, cardpwd, ""+money, id+"|"+money, carrierMap, time);
        // 使用SDK
        com.xiaomi.gamecenter.sdk.b.I();
        com.xiaomi.gamecenter.sdk.b.I(this, cardInfo, new SdkUserListener(this));
    }
    
    @Override
    public final byte[] getLoginData() {
        // Layout: a length byte, the id bytes, a length byte, the token bytes. Each length is
        // String.length() cut to its low 8 bits by writeByte, so id "12345" gives a length byte of
        // 5. Returns null when no id is stored or when any step throws, including on a null token.
        ByteArrayOutputStream bos = null;
        DataOutputStream dos;
        if (accountId != null) {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            try {
                dos.writeByte(accountId.length());
                dos.write(Basic.toUtf8Bytes(accountId));
                dos.writeByte(accountToken.length());
                dos.write(Basic.toUtf8Bytes(accountToken));
                bos.flush();
                byte[] content = bos.toByteArray();
                bos.close();
                dos.close();
                return content;
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    @Override
    public final int getViewHeight() {
        // rootView is set in onCreate; until the view has been laid out, Android reports a size of
        // 0.
        return rootView.getHeight();
    }

    @Override
    public final int getViewWidth() {
        return rootView.getWidth();
    }

    @Override
    public final InputMethodManager getInputMethodManager(){
        return (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    }
    
    // 小米SDK的手动登陆
    @Override
    public final boolean ensureLoggedIn() {
        // Returns false right after starting the login flow, so callers must ask again later. A
        // true result needs both the id and the token.
        if (accountId == null || accountToken == null) {
            com.xiaomi.gamecenter.sdk.b.I();
            com.xiaomi.gamecenter.sdk.b.I(this, new SdkLoginListener(this));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and Android throws if it is called
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler();
        // Recorded for invokeAndWait. The Handler created above on this same thread posts its
        // tasks back to it.
        mainThread = Thread.currentThread();
        setContentView(rootView = getLayoutInflater().inflate(R.layout.info, null, false));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Once the MIDlet exists, Core fills the menu; before that, the menu is kept so
        // createMidlet can pass it to Core.
        if(midlet != null){
            Core.populateMenu(menu);
        } else {
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 返回键：网页能后退就后退，否则触发当前界面类型为1的命令
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Displayable d = null;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // in the web view, go back in its history
            if (GameSystem.instance != null && GameSystem.instance.currentPanel != null && GameSystem.instance.currentPanel.inputMode == 37) {
                // The web view is looked up by resource name through findView, and only for a
                // panel whose inputMode is 37.
                WebView wv = (WebView)GameSystem.instance.currentPanel.findView("id.webView");
                if (wv != null && wv.canGoBack()) {
                    wv.goBack();
                    return true;
                }
            }
            
            Display screen = Display.getDisplay(midlet);
            if(screen != null)
                d = screen.getCurrent();
            // fire the current screen's command of type 1
            if(d != null){
                // Only the first type 1 command is fired. If there is none and the web view could
                // not go back, the key falls through to the Activity's default handling.
                for(Iterator i = d.getCommands().iterator(); i.hasNext(); ){
                    Command c = (Command)i.next();
                    if(c.getCommandType() == 1){
                        d.getCommandListener().commandAction(c);
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // ========================= 以下涉及游戏暂停，恢复功能 ==========================//
    
    // 暂停游戏
    @Override
    protected void onPause() {
        try {
            // The MIDlet is paused before super.onPause runs. A failure is rethrown as a
            // RuntimeException, and super.onPause is then skipped.
            if(midlet != null)
                midlet.pause();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("unable to freeze app", e);
        }
        super.onPause();
    }

    // 1，首次进入游戏 2，游戏最小化后恢复时
    @Override
    protected void onResume() {
        super.onResume();
        if(midlet == null){ // 首次进入游戏
            new MidletStarter(this).start();
        } else { // 游戏恢复
            try {
                // The static host references are pointed back at this activity before start(), so
                // they name the current instance. A failure is rethrown without its cause.
                MIDlet.activity = this;
                MIDlet.host = this;
                midlet.setHost(this);
                midlet.start();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("couldn't start MIDlet");
            }
        }
    }
}
