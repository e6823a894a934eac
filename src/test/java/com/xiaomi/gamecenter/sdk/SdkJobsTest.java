/*
 * Drives the SDK's sign-in, registration and payment pages end to end under Robolectric, against a
 * local SdkServer started before and stopped after each test. A page the code starts is only
 * recorded as a started Intent, so open takes the next one from the opener's shadow, checks that
 * it targets MiActivity and builds it; returnResult hands a finished page's result back to its
 * opener by hand. Replies come from other threads, so every wait goes through waitFor, which idles
 * the main looper between polls. views finds widgets by type in tree order, and tests pick them by
 * index, so the indices follow each page's layout.
 */
package com.xiaomi.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import com.xiaomi.gamecenter.sdk.component.ConfirmBar;
import com.xiaomi.gamecenter.sdk.component.PayOptionView;
import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.CarrierType;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.PayChannel;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolKeys;
import com.xiaomi.gamecenter.sdk.ui.ActionCallback;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;
import com.xiaomi.gamecenter.sdk.ui.SdkButton;
import com.xiaomi.gamecenter.sdk.ui.actlayout.ViewAliPayWeb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sky.qixia.app.mi.J2ABMIDletActivity;

import stubs.sdkserver.SdkServer;

import unnamed.PersistentCache;

/**
 * The SDK's sign-in and purchase pages, opened through its entry class as the host opens them,
 * against the loopback stand-in of the vendor's server.
 */
@RunWith(j2ab.android.J2meTestRunner.class)
public class SdkJobsTest {
    private SdkServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The tests read SdkServer.orders as static state and name the newest order "order-" plus
        // the number of orders held.
        server = SdkServer.start();
        // as on a phone, external storage is mounted; the signed-in account's credential is not kept there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears any credential an earlier test saved, so tests that need a signed-in account call
        // parseAndSave themselves and the rest start signed out.
        LocalCredentialCache.deleteFile();
        // setup() runs create, start and resume, so pages can be started from the host and can
        // return results to it.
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
        // Integer.MIN_VALUE marks that no result has come yet; the one-slot array lets the
        // anonymous callback store the int that the waitFor lambda reads.
        final int[] code = {Integer.MIN_VALUE};
        b.I(host, new e() {
            public void I(int result) {
                code[0] = result;
            }
        });
        Activity dialog = open(host);
        signIn(dialog, "secret");
        waitFor(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        assertEquals("10001", b.I().Il());
        assertTrue(dialog.isFinishing());
        // the credential is kept, but not on external storage, where other apps read it
        assertTrue(LocalCredentialCache.getCached() != null);
        // list() gives null when the directory doesn't exist, so either null or an empty array
        // shows that nothing was written there.
        String[] shared = Environment.getExternalStorageDirectory().list();
        assertTrue(shared == null || shared.length == 0);
    }

    @Test
    public void registrationSignsTheNewAccountInAndStoresNoPassword() throws Exception {
        // Cleared in the finally block, so a failing assertion doesn't leave the property set for
        // later tests.
        System.setProperty("sdk.account.password", "secret12");
        try {
            final int[] code = {Integer.MIN_VALUE};
            b.I(host, new e() {
                public void I(int result) {
                    code[0] = result;
                }
            });
            Activity dialog = open(host);
            // The second Button on the sign-in page starts the registration page that open(dialog)
            // returns.
            views(dialog.getWindow().getDecorView(), Button.class).get(1).performClick();
            Activity regist = open(dialog);
            // Every EditText gets the same text, so any confirmation field matches the password
            // field.
            for (View field : views(regist.getWindow().getDecorView(), EditText.class)) {
                ((EditText) field).setText("secret12");
            }
            ((ViewGroup) views(regist.getWindow().getDecorView(), ConfirmBar.class).get(0)).getChildAt(0).performClick();
            // Once the result page is up, PersistentCache must hold no value under "reg_password".
            Activity result = open(regist);
            assertNull(PersistentCache.getInstance().getString("reg_password"));
            views(result.getWindow().getDecorView(), SdkButton.class).get(0).performClick();
            // Results go back one level at a time, innermost first: each page must finish before
            // its opener gets the result, and the opener then finishes in turn for its own opener.
            returnResult(result, regist);
            returnResult(regist, dialog);
            waitFor(() -> code[0] != Integer.MIN_VALUE);
            assertEquals(0, code[0]);
        } finally {
            System.clearProperty("sdk.account.password");
        }
    }

    @Test
    public void hostSignInGivesTheGameItsLoginData() throws Exception {
        // Only create() runs, without start or resume.
        J2ABMIDletActivity game = Robolectric.buildActivity(J2ABMIDletActivity.class).create().get();
        // False while signed out; this call also starts the sign-in page that open(game) returns.
        assertFalse(game.ensureLoggedIn());
        signIn(open(game), "secret");
        // waited for without asking again: each ensureLoggedIn before the answer starts another sign-in
        waitFor(() -> game.getLoginData() != null);
        assertTrue(game.ensureLoggedIn());
        // [u8 len][uid][u8 len][token]
        byte[] data = game.getLoginData();
        assertEquals("10001", new String(data, 1, data[0], StandardCharsets.UTF_8));
        assertEquals(b.I().if_(), new String(data, 2 + data[0], data[1 + data[0]], StandardCharsets.UTF_8));
    }

    @Test
    public void hostPayOnlineOrdersTheGoodsAndEndsUnpaid() throws Exception {
        // A saved credential means the account is already signed in when paying starts.
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        J2ABMIDletActivity game = Robolectric.buildActivity(J2ABMIDletActivity.class).create().get();
        // Two pages follow, a wait page and then the order page it starts; the flow ends when both
        // have finished.
        game.payOnline(7, 30, 650);
        Activity waitPage = open(game);
        Activity orderPage = open(waitPage);
        waitFor(() -> orderPage.isFinishing() && waitPage.isFinishing());
        // the order the host's buy info made: its text and its count
        JSONObject order = new JSONObject(SdkServer.orders.get("order-" + SdkServer.orders.size()));
        assertEquals("30|7", order.getString(ProtocolKeys.descriptionKey));
        assertEquals(6, order.getInt(ProtocolKeys.countKey));
    }

    @Test
    public void cardPaymentSignsInFirstAndEndsInTheFailureReport() throws Exception {
        J2ABMIDletActivity game = Robolectric.buildActivity(J2ABMIDletActivity.class).create().get();
        // No credential is saved, so the card payment first opens the sign-in page.
        game.payWithCard("1234567890", "87654321", 50, 5, 1, 1);
        Activity dialog = open(game);
        // A wrong password leaves the page open for another attempt.
        signIn(dialog, "wrong");
        assertFalse(dialog.isFinishing());
        signIn(dialog, "secret");
        Activity cardPage = open(dialog);
        // The classKey extra names which page the MiActivity shows.
        assertEquals("payforcard", cardPage.getIntent().getStringExtra("classKey"));
        waitFor(cardPage::isFinishing);
        // the order the card's request made, then the report of its failure
        String order = "order-" + SdkServer.orders.size();
        assertTrue(SdkServer.orders.get(order).contains(ProtocolKeys.channel + "=cardpay&" + ProtocolKeys.value + "=5000"));
        // The failure report comes after the card page closes, so it is waited for on its own; it
        // ends with the order's id.
        waitFor(() -> SdkServer.reports.stream().anyMatch(report -> report.endsWith("&chargeid=" + order)));
    }

    @Test
    public void cardWithEmptyNumberFails() throws Exception {
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        // Counted before the attempt, because the order map holds earlier tests' orders too.
        int orders = SdkServer.orders.size();
        b.I(host, new CardBuyInfo("", "123456789012345678", "30", "5|30", CarrierType.CMCC, 1), new d() {});
        Activity cardPage = open(host);
        // The empty first field is refused on the page, so the count stays the same.
        waitFor(cardPage::isFinishing);
        // refused on the page: no order was made
        assertEquals(orders, SdkServer.orders.size());
    }

    @Test
    public void selectPayOpensTheChosenMethodAndTellsTheAlipayAppIsMissing() throws Exception {
        // null: no callback is needed for this test.
        Activity select = openSelectPay(null);
        ArrayList<View> options = views(select.getWindow().getDecorView(), PayOptionView.class);
        // each option shows on screen, below the title bar
        for (View option : options) {
            // getLocationInWindow fills [x, y]; y plus the option's height must not pass the decor
            // view's bottom.
            int[] at = new int[2];
            option.getLocationInWindow(at);
            assertTrue(option.getHeight() > 0 && at[1] + option.getHeight() <= select.getWindow().getDecorView().getHeight());
        }
        // The third option is the alipayapk channel.
        assertEquals(PayChannel.alipayapk, ((PayOptionView) options.get(2)).getChannel());
        options.get(2).performClick();
        // Idling lets the posted toast appear before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SdkResources.getInstance().getString(-1433609350), ShadowToast.getTextOfLatestToast());
        // No page was started for that option.
        assertNull(Shadows.shadowOf(select).peekNextStartedActivity());
        options.get(0).performClick();
        // The first option opens the web page, whose intent carries fromPage "aliwap".
        assertEquals("aliwap", open(select).getIntent().getStringExtra("fromPage"));
    }

    @Test
    public void alipayWebRechargeEndsUnpaid() throws Exception {
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        // Array, so the callback lambda can store the outcome it gets.
        ActionTransfor.DataAction[] outcome = {null};
        Activity select = openSelectPay(action -> outcome[0] = action);
        views(select.getWindow().getDecorView(), PayOptionView.class).get(0).performClick();
        Activity aliPage = open(select);
        ((EditText) views(aliPage.getWindow().getDecorView(), EditText.class).get(0)).setText("10");
        // The entered 10 is sent as value 1000 in the order request asserted below.
        views(aliPage.getWindow().getDecorView(), SdkButton.class).get(0).performClick();
        Activity web = open(aliPage);
        WebView webView = (WebView) views(web.getWindow().getDecorView(), WebView.class).get(0);
        ((ViewAliPayWeb.PayObject) Shadows.shadowOf(webView).getJavascriptInterface("result")).payResult("done");
        // Calling the page's JavaScript interface "result" with "done" acts as the web page
        // reporting back; its result then goes to the recharge page, which starts the confirm
        // page.
        returnResult(web, aliPage);
        Activity confirm = open(aliPage);
        // the order the page's request made
        assertTrue(SdkServer.orders.get(confirm.getIntent().getStringExtra("resultOrderId"))
                .contains(ProtocolKeys.channel + "=alipay&" + ProtocolKeys.value + "=1000"));
        // Waits until the latest dialog has closed before pressing the confirm page's button.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        views(confirm.getWindow().getDecorView(), Button.class).get(0).performClick();
        // The order stays unpaid, so the callback receives ACTION_FAIL with error code -18003.
        assertEquals(ActionResult.ACTION_FAIL, outcome[0].action);
        assertEquals(-18003, outcome[0].errorCode);
    }

    @Test
    public void rechargeByComputerShowsItsPageUntilBack() throws Exception {
        Activity select = openSelectPay(null);
        // The fourth option is the computer recharge page.
        views(select.getWindow().getDecorView(), PayOptionView.class).get(3).performClick();
        Activity computer = open(select);
        assertEquals("payforcomputer", computer.getIntent().getStringExtra("classKey"));
        // The back key alone finishes the page.
        computer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(computer.isFinishing());
    }

    @Test
    public void paymentHistoryListsRecordsUntilBack() throws Exception {
        // Opens the page by its key with empty arguments and no callback.
        Activity log = openByKey("paylog", new Bundle(), null);
        ListView list = (ListView) views(log.getWindow().getDecorView(), ListView.class).get(0);
        assertTrue(list.getAdapter().getCount() > 0);
        // A null convertView makes the adapter build a new row.
        assertTrue(list.getAdapter().getView(0, null, list) != null);
        log.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(log.isFinishing());
    }

    @Test
    public void payPasswordSignsInAgainBeforePaying() throws Exception {
        LocalCredentialCache.parseAndSave(SdkServer.credential());
        ActionTransfor.DataAction[] outcome = {null};
        Bundle order = new Bundle();
        // NeedAuth makes the password page ask for a sign-in before paying.
        order.putBoolean("NeedAuth", true);
        order.putInt("mili", 6);
        Activity pay = openByKey("payinputpass", order, action -> outcome[0] = action);
        views(pay.getWindow().getDecorView(), Button.class).get(0).performClick();
        signIn(open(pay), "secret");
        waitFor(() -> outcome[0] != null);
        assertEquals(ActionResult.ACTION_OK, outcome[0].action);
        assertTrue(pay.isFinishing());
    }

    /**
     * Robolectric records the result a finished page sets but does not deliver it, so this reads
     * the code and intent from the page's shadow and passes them to the opener, with the page's
     * own intent as the request.
     */
    private static void returnResult(Activity page, Activity opener) throws Exception {
        waitFor(page::isFinishing);
        Shadows.shadowOf(opener).receiveResult(page.getIntent(), Shadows.shadowOf(page).getResultCode(), Shadows.shadowOf(page).getResultIntent());
    }

    /** Signs in on the sign-in page as the stand-in account's name with the password, and waits for the answer. */
    private static void signIn(Activity dialog, String password) throws Exception {
        // The first EditText takes the account name and the second the password; the first Button
        // submits.
        ArrayList<View> fields = views(dialog.getWindow().getDecorView(), EditText.class);
        ((EditText) fields.get(0)).setText("player");
        ((EditText) fields.get(1)).setText(password);
        View login = views(dialog.getWindow().getDecorView(), Button.class).get(0);
        login.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Either end counts: the button is enabled again after a refused attempt, and the page
        // finishes after a sign-in that is accepted.
        waitFor(() -> login.isEnabled() || dialog.isFinishing());
    }

    private Activity openByKey(String key, Bundle arguments, ActionCallback callback) throws Exception {
        ActionTransfor.startAction(host, key, new ActionTransfor.DataAction(arguments), callback, false);
        return open(host);
    }

    private Activity openSelectPay(ActionCallback callback) throws Exception {
        Activity select = openByKey("selectpay", new Bundle(), callback);
        // The options fill in after the page has opened; other tests index into these four.
        waitFor(() -> views(select.getWindow().getDecorView(), PayOptionView.class).size() == 4);
        return select;
    }

    private static Activity open(Activity from) throws Exception {
        // Pages may be started from background work, so the Intent is waited for.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Every SDK page runs in MiActivity, and the page shown is chosen by the intent's extras.
        assertEquals(MiActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MiActivity.class, next).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 polls 10 ms apart, about five seconds plus idling time; the final call is
        // asserted so that a timeout fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Depth-first, parent before children, so the list follows layout order.
     */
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
