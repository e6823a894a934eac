/*
 * Calls the SDK's protocol API directly against a local SdkServer, as a signed-in account made
 * from the server's saved credential. setUp sets a package signature and asserts that the
 * credential parses; tearDown stops the server.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.Signature;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.sdkserver.SdkServer;

/**
 * The SDK's requests through its HTTP client to the loopback stand-in of the vendor's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolApiTest {
    private SdkServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        context = RuntimeEnvironment.getApplication();
        // an installed app is signed; the test package is not
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] {new Signature(new byte[32])};
        assertNotNull(LocalCredentialCache.parseAndSave(SdkServer.credential()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void paymentMakesAnOrderThatStaysUnpaid() {
        // A card payment of 5000 makes an order, and querying it by name finds it still waiting
        // for payment.
        PayUrl order = ProtocolApi.createPayment(context, new PayParams(PayChannel.cardpay, 5000, null, null));
        assertEquals(TradeStatus.WAIT_BUYER_PAY, ProtocolApi.queryChargeOrder(context, order.getName()).getStatus());
    }

    @Test
    public void answerWithoutAValidServerSignatureIsRefused() {
        // The server's answer to this check has no valid signature, so false comes back.
        assertFalse(ProtocolApi.checkUserLogin(context));
    }

    @Test
    public void networkErrorGivesNoAnswer() {
        // Stopped early, so the query can't connect; it returns null rather than throwing.
        server.stop();
        assertNull(ProtocolApi.queryChargeOrder(context, "ticket"));
    }
}
