package com.xiaomi.gamecenter.sdk;

import cn.com.evteria.basetool.io.HttpExecutor;
import cn.com.evteria.basetool.io.HttpMethod;
import cn.com.evteria.basetool.io.HttpRequest;
import cn.com.evteria.basetool.io.HttpResponse2;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.LoginResult;

/**
 * Stand-in for the vendor SDK's name-and-password sign-in and registration: asks the server of the
 * setting "sdk.server".
 */
public final class AccountService {

    /**
     * Makes an account with the password (and the name or phone number, when one was given) and
     * returns the name to sign in with, or null when the server refuses or cannot be reached.
     */
    public static String register(String name, String password) {
        try {
            String url = System.getProperty("sdk.server", "http://127.0.0.1:8765") + "/register?name="
                    + URLEncoder.encode(name == null ? "" : name, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            HttpResponse2 response = HttpExecutor.execute(b.I().getContext(), HttpRequest.create(url, HttpMethod.GET, null, null, false));
            if (response == null || response.getStatusCode() != 200) {
                return null;
            }
            return new JSONObject(new String(response.getBody(), "UTF-8")).getString("accountName");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns the account's credential, or null when the server refuses or cannot be reached. */
    public static LoginResult login(String name, String password) {
        try {
            String url = System.getProperty("sdk.server", "http://127.0.0.1:8765") + "/login?name="
                    + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            HttpResponse2 response = HttpExecutor.execute(b.I().getContext(), HttpRequest.create(url, HttpMethod.GET, null, null, false));
            if (response == null || response.getStatusCode() != 200) {
                return null;
            }
            JSONObject answer = new JSONObject(new String(response.getBody(), "UTF-8"));
            return new LoginResult(answer.getString("credential"), answer.getString("accountId"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
