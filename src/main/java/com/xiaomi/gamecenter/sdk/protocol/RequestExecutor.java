/*
 * Sends a request over HTTP and turns the reply into an instance of the caller's BaseResult
 * subclass, created by reflection. fetchBytes joins the base URL and the request path; GET
 * requests carry the built body in the query string, while other requests send it encrypted with
 * the payload bytes appended. execute decodes the reply according to the request kind: form
 * requests as plain JSON, other non-signed requests through a URL-encoded "ret" field, and
 * SignedJsonRequest replies by Base64 decoding, decrypting with the cached token and checking the
 * server signature. A signed reply containing "error=40" starts a re-login, and the request is
 * retried after it.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.evteria.basetool.io.HttpExecutor;
import cn.com.evteria.basetool.io.HttpRequest;
import cn.com.evteria.basetool.io.HttpResponse2;

import com.xiaomi.gamecenter.sdk.e;

import java.net.URLDecoder;

import org.json.JSONObject;

import unnamed.AccountHelper;
import unnamed.Base64Utils;
import unnamed.CipherUtil;
import unnamed.DeviceUtils;

/**
 * Sends a request and turns the response into a BaseResult subclass. It is an e (login listener) so that
 * a re-login can wake the thread waiting in execute.
 */
final class RequestExecutor implements e {
    /**
     * MIN_VALUE means no login callback has arrived yet; I(int) replaces it with the real code.
     */
    private int callbackResult = Integer.MIN_VALUE;
    /**
     * A trailing slash is trimmed on the first fetch, and the trimmed URL is stored back here.
     */
    private String baseUrl;
    private Context context;
    /**
     * Set by execute and read by parseResult.
     */
    private Class resultClass;
    /**
     * Counts attempts over the whole life of this instance and is never reset, so execute makes at
     * most two attempts in total.
     */
    private int retryCount;
    /**
     * Appended after the encrypted body for non-GET requests; may be null.
     */
    private byte[] payload;
    private CryptoProvider signer;

    public RequestExecutor(Context context, byte[] payload, CryptoProvider cryptoProvider) {
        this.context = context;
        // Rejects a missing provider or base URL at construction time.
        if (cryptoProvider == null || cryptoProvider.getBaseUrl() == null) {
            throw new IllegalArgumentException();
        }
        this.signer = cryptoProvider;
        this.baseUrl = cryptoProvider.getBaseUrl();
        this.payload = payload;
    }

    /**
     * resultClass must have a public constructor that takes a JSONObject. A null class, a
     * reflection failure or an exception from parse all return null. A null jsonObject is passed
     * to the constructor as it is.
     */
    private BaseResult parseResult(JSONObject jsonObject) {
        if (this.resultClass == null) {
            return null;
        }
        try {
            BaseResult result = (BaseResult) this.resultClass.getConstructor(JSONObject.class).newInstance(jsonObject);
            result.parse();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject parseJson(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows only the superclass chain, so an interface never matches; a null asub returns false.
     */
    private static boolean isSubclassOf(Class<?> derived, Class<?> asub) {
        if (asub == null) {
            return false;
        }
        for (Class<?> traverser = derived; traverser != null; traverser = traverser.getSuperclass()) {
            if (traverser == asub) {
                return true;
            }
        }
        return false;
    }

    private byte[] fetchBytes(BaseRequest request) {
        byte[] body;
        String url;
        // Example: a base URL ending in "/" loses the slash, and a path "pay" becomes "/pay", so
        // the two join with exactly one slash.
        if (this.baseUrl.endsWith("/")) {
            this.baseUrl = this.baseUrl.substring(0, this.baseUrl.length() - 1);
        }
        String inputName = request.getPath();
        if (!inputName.startsWith("/")) {
            inputName = "/" + inputName;
        }
        if (request.method == HttpMethod.GET) {
            // GET paths end in "?" so that the built body follows as the query string.
            if (!inputName.endsWith("?")) {
                inputName = inputName + "?";
            }
            url = this.baseUrl + inputName + request.buildBody();
            body = null;
        } else {
            url = this.baseUrl + inputName;
            String b = request.buildBody();
            try {
                byte[] encode = b.getBytes("UTF-8");
                body = this.signer.encrypt(encode);
                if (this.payload != null) {
                    byte[] payload2 = this.payload;
                    if (payload2 != null) {
                        // The encrypted body comes first and the payload after it; for example, 32
                        // encrypted bytes and 10 payload bytes give 42.
                        byte[] bodyAndPay = new byte[(body.length + payload2.length)];
                        System.arraycopy(body, 0, bodyAndPay, 0, body.length);
                        System.arraycopy(payload2, 0, bodyAndPay, body.length, payload2.length);
                        body = bodyAndPay;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // body is null for GET requests and set otherwise; request.isSigned() is passed through to
        // the HTTP request.
        HttpRequest httpRequest = HttpRequest.create(url, cn.com.evteria.basetool.io.HttpMethod.GET, body, null, request.isSigned());
        httpRequest.addHeader("UserAgent", DeviceUtils.getAppDeviceInfo(this.context));
        HttpResponse2 execute = HttpExecutor.execute(this.context, httpRequest);
        // A missing response, a status other than 200 and an empty body all become null.
        if (execute == null || execute.getStatusCode() != 200) {
            return null;
        }
        return execute.getBody().length > 0 ? execute.getBody() : null;
    }

    /**
     * Returns null on every failure. The loop runs again only after a successful re-login, and
     * retryCount limits it.
     */
    public final BaseResult execute(BaseRequest request, Class<?> cls) {
        while (true) {
            this.retryCount++;
            // cls is checked against BaseResult before each attempt.
            if (this.retryCount > 2 || !isSubclassOf(cls, BaseResult.class)) {
                return null;
            }
            this.resultClass = cls;
            byte[] bytes = fetchBytes(request);
            if (bytes == null) {
                return null;
            }
            String body;
            try {
                body = new String(bytes, "UTF-8");
            } catch (Exception e) {
                return null;
            }
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            // FormRequest replies are parsed as JSON directly; a body that is not JSON gives
            // parseResult a null object.
            if (isSubclassOf(request.getClass(), FormRequest.class)) {
                return parseResult(parseJson(body));
            }
            // Other requests that are not SignedJsonRequest expect JSON whose "ret" string holds
            // URL-encoded result JSON.
            if (!isSubclassOf(request.getClass(), SignedJsonRequest.class)) {
                JSONObject response = parseJson(body);
                if (response == null) {
                    return null;
                }
                JSONObject retData;
                try {
                    String ret = URLDecoder.decode(response.getString("ret"));
                    retData = new JSONObject(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    retData = null;
                }
                return retData == null ? null : parseResult(retData);
            }
            // A signed reply is treated as a payload unless its text contains "error=40".
            if (body.indexOf("error=40") < 0) {
                LocalCredentialCache local = LocalCredentialCache.getCached();
                byte[] decrypted = Base64Utils.decodeBase64(body);
                try {
                    // If decryption fails, the error is logged and the Base64-decoded bytes are
                    // used unchanged.
                    decrypted = CipherUtil.decrypt(decrypted, CipherUtil.toKey(local.getToken()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String content;
                try {
                    content = new String(decrypted, "UTF-8");
                } catch (Exception e) {
                    return null;
                }
                String ret;
                String serverSign;
                try {
                    JSONObject result = new JSONObject(content);
                    ret = result.getString("ret");
                    serverSign = result.getString("serverSign");
                } catch (Exception e) {
                    return null;
                }
                String decodedRet;
                byte[] signData;
                try {
                    decodedRet = URLDecoder.decode(ret);
                    // The verified text is path, secret, uid, the request's result JSON and the
                    // decoded ret, in that order; this extends the text that SignedJsonRequest
                    // signs when sending.
                    signData = (request.getPath() + local.getSecret() + local.getUid() + request.getResult() + decodedRet).getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
                // A signature that does not match gives null.
                if (!DeviceUtils.verifySignature(signData, serverSign)) {
                    return null;
                }
                JSONObject retData = parseJson(decodedRet);
                return retData == null ? null : parseResult(retData);
            }
            // the service token expired: log in again and wait for the callback
            // Blocks until I(int) calls notifyAll, so this must not run on the thread that
            // delivers the login callback. An interrupt is swallowed and treated as a wake-up.
            synchronized (this) {
                // Reset before login so that a code from an earlier callback is not read.
                this.callbackResult = Integer.MIN_VALUE;
                // context must be an Activity, or this cast throws ClassCastException.
                AccountHelper.startAccountLogin((Activity) this.context, this, false, false);
                try {
                    while (this.callbackResult == Integer.MIN_VALUE) {
                        wait();
                    }
                } catch (Exception e) {
                }
            }
            // Still MIN_VALUE only if the wait ended with an exception.
            if (this.callbackResult == Integer.MIN_VALUE) {
                return null;
            }
            // Code 0 means the login succeeded: refreshCredentials re-reads the cache and adds uid
            // and secret again, then the loop retries.
            if (this.callbackResult == 0) {
                if (LocalCredentialCache.getCached() != null) {
                    ((SignedJsonRequest) request).refreshCredentials();
                    continue;
                }
                return null;
            }
            // Any nonzero login code ends execute with null.
            return null;
        }
    }

    /**
     * Login callback: stores the code and wakes the thread waiting in execute.
     */
    @Override
    public final void I(int errorCode) {
        synchronized (this) {
            this.callbackResult = errorCode;
            notifyAll();
        }
    }
}
