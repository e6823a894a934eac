/*
 * Ties OrderWaitTask to the props page with fromPage "offline" and maps the order page's result to
 * one of three page messages.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/** The props purchase's wait (OrderWaitTask): an OK with a code other than 0 is a payment still pending. */
final class PropsWaitTask extends OrderWaitTask {
    final ViewPayWaitPageProps props;

    PropsWaitTask(ViewPayWaitPageProps props, MiBuyInfoOffline buyInfo) {
        super(props.getContext(), buyInfo, "offline");
        this.props = props;
    }

    @Override
    final void report(ActionTransfor.DataAction result) {
        // The checks run in order. A null result (the wait page was released) or any non-OK action
        // fails. An OK with errorCode 3 is pending. Only an OK with code 0 succeeds.
        if (result == null || result.action != ActionResult.ACTION_OK) {
            ViewPayWaitPageProps.sendMessage10003(props);
        } else if (result.errorCode != 0) {
            ViewPayWaitPageProps.sendMessage10004(props);
        } else {
            ViewPayWaitPageProps.sendMessage10002(props);
        }
    }
}
