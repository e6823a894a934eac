/*
 * Entry points for the SDK's server calls. Most methods build a request with either the HMAC
 * signer or the plain signer, run it through a RequestExecutor given the same signer and the
 * expected reply class, and return the parsed object, or null when the executor returns null.
 * fetchText and submitCardPayment instead use an HTTP client directly and return the body text on
 * status 200, else null. The two signers are static and shared by every call.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import cn.com.evteria.basetool.io.HttpClientFactory;

public final class ProtocolApi {
    private static HmacSigner hmacSigner = new HmacSigner();
    private static PlainSigner plainSigner = new PlainSigner();

    public static QueryChargeOrderResult queryChargeOrder(Context context, String url) {
        // Uses the plain signer with POST and passes the url into the request itself.
        TokenBoundRequest req = new TokenBoundRequest(context, plainSigner, HttpMethod.POST, url);
        QueryChargeOrderResponse resp = (QueryChargeOrderResponse)(new RequestExecutor(context, null, plainSigner)).execute(req, QueryChargeOrderResponse.class);
        return resp == null ? null : resp.getQueryResult();
    }

    public static ChargeOption queryOrderStatus(Context context, String orderId, String serial, int retry) {
        ChargeOrderRequest req = new ChargeOrderRequest(context, hmacSigner, HttpMethod.GET, orderId, serial, retry);
        OrderQueryResponse resp = (OrderQueryResponse)(new RequestExecutor(context, null, hmacSigner)).execute(req, OrderQueryResponse.class);
        return resp != null ? resp.getOrderInfo() : null;
    }

    public static PayUrl createPayment(Context context, PayParams params) {
        PayOrderRequest req = new PayOrderRequest(context, plainSigner, HttpMethod.POST, LocalCredentialCache.getCached(), params);
        // Marks the request as signed before it runs; no other method here sets this flag.
        req.setSigned(true);
        PayUrlResult resp = (PayUrlResult)(new RequestExecutor(context, null, plainSigner)).execute(req, PayUrlResult.class);
        return resp == null ? null : resp.getUrlInfo();
    }

    public static AccountStatus queryAccount(Context context, String userId, String orderId) {
        PayRequest req = new PayRequest(context, hmacSigner, HttpMethod.GET, userId, orderId);
        AccountInfoResponse resp = (AccountInfoResponse)(new RequestExecutor(context, null, hmacSigner)).execute(req, AccountInfoResponse.class);
        return resp == null ? null : resp.getAccountStatus();
    }

    public static String fetchText(String url) {
        String result = null;
        // A new client is made on each call.
        DefaultHttpClient client = HttpClientFactory.newClient();
        URL uri = null;

        try {
            // This only checks the url's format; a malformed url returns null without any request.
            uri = new URL(url);
        } catch (MalformedURLException e) {
            // uri stays null and nothing is fetched
        }

        if (uri != null) {
            try {
                HttpGet get = new HttpGet(url);
                HttpResponse response = client.execute(get);
                // Any status other than 200, and any I/O or decoding error, gives null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    byte[] buf = EntityUtils.toByteArray(response.getEntity());
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    String text = new String(buf, "UTF-8");
                    // responses shorter than 20 characters are ignored
                    if (text.length() >= 20) {
                        result = text;
                    }
                }
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static String submitCardPayment(String url, String type, String num, String pass) {
        String result = null;
        DefaultHttpClient client = HttpClientFactory.newClient();
        URL uri = null;

        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            // uri stays null and nothing is posted
        }

        if (uri != null) {
            String body = null;

            try {
                // Builds a form body with carrier, cardnum1 and cardnum2 from type, num and pass,
                // each UTF-8 encoded, then appends the url's own query string. String.valueOf
                // turns a null argument into the text null.
                body = "carrier=" + URLEncoder.encode(String.valueOf(type), "UTF-8")
                        + "&cardnum1=" + URLEncoder.encode(String.valueOf(num), "UTF-8")
                        + "&cardnum2=" + URLEncoder.encode(String.valueOf(pass), "UTF-8")
                        + "&" + uri.getQuery();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String postUrl = "https://" + uri.getHost() + uri.getPath();
            HttpPost post = new HttpPost(postUrl);

            try {
                post.addHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setEntity(new StringEntity(body));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                HttpResponse response = client.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {
                    // EntityUtils.toString uses the charset the response declares, or ISO-8859-1
                    // when it declares none.
                    result = EntityUtils.toString(response.getEntity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean checkUserLogin(Context context) {
        SimpleSignedRequest request = new SimpleSignedRequest(context, hmacSigner, HttpMethod.GET);
        UserInfoResult result = (UserInfoResult)(new RequestExecutor(context, null, hmacSigner)).execute(request, UserInfoResult.class);
        // Returns true only when the reply held a user info block; a null reply or a parse failure
        // gives false.
        return result != null ? result.getUserInfo() != null : false;
    }

    public static OrderInfo createOrder(Context context, String productId, String remark, int amount) {
        // productId is sent as the product id and remark as the description, which the request
        // cuts to 128 characters.
        CreateOrderRequest request = new CreateOrderRequest(context, hmacSigner, HttpMethod.GET, productId, remark, amount);
        ProductInfoResponse resp = (ProductInfoResponse)(new RequestExecutor(context, null, hmacSigner)).execute(request, ProductInfoResponse.class);
        return resp != null ? resp.getOrderInfo() : null;
    }

    public static Double queryBalance(Context context) {
        BalanceRequest request = new BalanceRequest(context, hmacSigner, HttpMethod.GET);
        BalanceResult result = (BalanceResult)(new RequestExecutor(context, null, hmacSigner)).execute(request, BalanceResult.class);
        // Returns a boxed Double so a failed call can give null; a reply without a balance gives
        // 0.0.
        return result == null ? null : Double.valueOf(result.getBalance());
    }
}
