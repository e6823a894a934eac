package sky.qixia.app.mi;

import com.xiaomi.gamecenter.sdk.MiGameSDKApplication;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class AoShiApplication extends MiGameSDKApplication{

    @Override
    public final MiAppInfo I(){ 
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.I(4805);
        appInfo.I("YOUR_APP_KEY");
        appInfo.I(com.xiaomi.gamecenter.sdk.entry.AppType.online);
        appInfo.I(com.xiaomi.gamecenter.sdk.entry.ScreenOrientation.horizontal);
        return appInfo;
    }
}
