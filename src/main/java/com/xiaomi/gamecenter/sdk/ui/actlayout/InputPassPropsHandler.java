package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;

/**
 * 10000 shows the props payment's figures, 20000 asks the payer to sign in again before paying.
 */
final class InputPassPropsHandler extends Handler {
    final ViewPayInputPassProps props;

    InputPassPropsHandler(ViewPayInputPassProps props) {
        this.props = props;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            ViewPayInputPassProps.showPayInfo(props);
            break;
        case 20000:
            ViewPayInputPassProps.startAuth(props);
            break;
        default:
            break;
        }
    }
}
