/*
 * Sends parameters as a JSON object encrypted with a key derived from the cached credential token
 * and Base64-encoded, alongside plain secret and uid fields and a signature. The constructor
 * requires cached credentials and adds uid and secret as parameters. buildBody stores the
 * plaintext JSON in result, which RequestExecutor reuses to check the server's signature.
 * refreshCredentials lets a retry pick up new credentials after a re-login.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.Base64Utils;
import unnamed.CipherUtil;

abstract class SignedJsonRequest extends AbstractSignedRequest {
    /**
     * Runs as a field initialiser before the constructor body, so the null check below sees the
     * cached value.
     */
    protected LocalCredentialCache credentials = LocalCredentialCache.getCached();

    public SignedJsonRequest(Context context, CryptoProvider cryptoProvider, HttpMethod method) {
        // true skips the nonce; the timestamp is still added.
        super(context, cryptoProvider, method, true);
        if (this.credentials == null) {
            throw new IllegalArgumentException("ServiceToken is Null");
        }
        addParam(ProtocolKeys.uid, this.credentials.uid);
        addParam(ProtocolKeys.secret, this.credentials.secret);
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.AbstractSignedRequest
    protected final String buildBody() {
        String buildParamJson;
        String encrypter = null;
        try {
            JSONObject jsonParams = new JSONObject();
            for (NameValuePair param : (ArrayList<NameValuePair>) this.params) {
                // pageSize and currentPage are sent as JSON numbers. A non-numeric value throws,
                // the exception is caught, and buildBody then returns "".
                if (param.getName().equals("pageSize") || param.getName().equals("currentPage")) {
                    jsonParams.put(param.getName(), Integer.parseInt(param.getStoredValue()));
                } else {
                    jsonParams.put(param.getName(), param.getStoredValue());
                }
            }
            buildParamJson = jsonParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
            buildParamJson = null;
        }
        if (TextUtils.isEmpty(buildParamJson)) {
            return "";
        }
        // Plaintext JSON, used in the signature below and later in verifying the response.
        this.result = new String(buildParamJson);
        byte[] cipherKey = CipherUtil.toKey(this.credentials.token);
        try {
            buildParamJson = Base64Utils.encodeBase64(CipherUtil.encrypt(buildParamJson, cipherKey));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Produces, for example, secret=S&uid=U&p=<Base64 ciphertext>&signature=<sig>, with the
        // key names taken from ProtocolKeys.
        StringBuffer input = new StringBuffer().append(ProtocolKeys.secret + "=" + this.credentials.secret).append("&").append(ProtocolKeys.uid + "=" + this.credentials.uid).append("&p=").append(buildParamJson);
        try {
            // The signed text is path, secret, uid and the plaintext JSON, in that order.
            String insertData = getPath() + this.credentials.secret + this.credentials.uid + this.result;
            encrypter = this.signer.sign(insertData.getBytes("UTF-8"), getSignKey());
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        input.append("&signature=" + encrypter);
        return input.toString();
    }

    /**
     * Returns false, and leaves credentials null, when the cache is empty; otherwise it adds uid
     * and secret again through addParam.
     */
    final boolean refreshCredentials() {
        this.credentials = LocalCredentialCache.getCached();
        if (this.credentials == null) {
            return false;
        }
        addParam(ProtocolKeys.uid, this.credentials.uid);
        addParam(ProtocolKeys.secret, this.credentials.secret);
        return true;
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseRequest
    protected String getSignKey() {
        // The key is the app key, then "&", then the credential key.
        return this.gameInfo.getAppKey() + "&" + this.credentials.key;
    }
}
