/*
 * Base for the protocol requests: subclasses fill an ordered list of name/value pairs through
 * addParam and supply the path, and buildBody turns the list into a JSON object string. The
 * signer, HTTP method and signed flag are kept for the code that sends the request, and a null
 * method falls back to GET.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

abstract class BaseRequest {
    /**
     * Holds the last body built by buildBody, which getResult returns; it stays null until
     * buildBody succeeds.
     */
    String result;
    protected CryptoProvider signer;
    protected ArrayList params;
    protected HttpMethod method;
    private boolean signed;

    protected abstract String getPath();

    protected String getBaseUrl() {
        return null;
    }

    protected String getSignKey() {
        return null;
    }

    public BaseRequest(CryptoProvider signer, HttpMethod method) {
        this.signed = false;
        this.signer = signer;
        this.params = new ArrayList(5);
        if(method != null) {
            this.method = method;
        } else {
            this.method = HttpMethod.GET;
        }

    }

    protected String buildBody() {
        String result = null;

        try {
            JSONObject json = new JSONObject();
            Iterator iter = this.params.iterator();

            while(iter.hasNext()) {
                // Pairs are put in list order, and getStoredValue is the value written into the
                // JSON.
                NameValuePair param = (NameValuePair)iter.next();
                json.put(param.getName(), param.getStoredValue());
            }

            this.result = new String(json.toString());
            // The caller gets a copy of the body; on any exception it is printed and the method
            // returns null.
            result = new String(this.result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected final void addParam(String key, String value) {
        // An existing key has its value replaced in place, so keys stay unique and keep their
        // first position; only a new key is appended.
        Iterator iter = this.params.iterator();

        while(iter.hasNext()) {
            NameValuePair param = (NameValuePair)iter.next();
            if(key.equals(param.getName())) {
                param.replaceValue(value);
                return;
            }
        }

        try {
            NameValuePair newParam = new NameValuePair(key, value);
            this.params.add(newParam);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final void setSigned(boolean signed) {
        this.signed = signed;
    }

    public final String getResult() {
        return result;
    }

    protected final boolean isSigned() {
        return this.signed;
    }
}
