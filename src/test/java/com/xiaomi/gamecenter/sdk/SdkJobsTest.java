package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CarrierType;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.sdkserver.SdkServer;

/**
 * The SDK's sign-in and purchase pages, opened through its entry class as the host opens them,
 * against the loopback stand-in of the vendor's server.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private SdkServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        LocalCredentialCache.deleteFile();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // an installed app is signed; the test package is not
        Shadows.shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).signatures = new Signature[] {new Signature(new byte[32])};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginDialogSignsTheStandInAccountIn() throws Exception {
        final int[] code = {Integer.MIN_VALUE};
        b.I(host, new e() {
            public void I(int result) {
                code[0] = result;
            }
        });
        Activity dialog = open(host);
        ArrayList<View> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        ((EditText) fields.get(0)).setText("player");
        ((EditText) fields.get(1)).setText("secret");
        views(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        assertEquals("10001", b.I().Il());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void payOnlineEndsUnpaid() throws Exception {
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        MiBuyInfoOnline info = new MiBuyInfoOnline();
        info.I("order");
        info.l("30|7");
        info.I(6);
        b.I(host, info, new f() {});
        Activity waitPage = open(host);
        Activity orderPage = open(waitPage);
        waitFor(() -> orderPage.isFinishing() && waitPage.isFinishing());
    }

    @Test
    public void cardWithEmptyNumberFails() throws Exception {
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        b.I(host, new CardBuyInfo("", "123456789012345678", "30", "5|30", CarrierType.CMCC, 1), new d() {});
        Activity cardPage = open(host);
        waitFor(cardPage::isFinishing);
    }

    private static Activity open(Activity from) throws Exception {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(MiActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MiActivity.class, next).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static ArrayList<View> views(View root, Class<?> type) {
        ArrayList<View> found = new ArrayList<View>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
