package com.xiaomi.gamecenter.sdk;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;

import cn.com.evteria.basetool.io.HttpClientFactory;

/**
 * Stand-in for the vendor SDK's application base class: the game supplies its description through
 * I(), and onCreate starts the SDK core, its HTTP client and the stored login.
 */
public abstract class MiGameSDKApplication extends Application {

    public abstract MiAppInfo I();

    @Override
    public void onCreate() {
        super.onCreate();
        b.init(this, I());
        HttpClientFactory.initClient(null);
        LocalCredentialCache.loadFromFile();
    }
}
