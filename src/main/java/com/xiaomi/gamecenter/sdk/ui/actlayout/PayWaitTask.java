/*
 * Ties OrderWaitTask to the online purchase page with fromPage "online"; report turns the order
 * page's result into one of two page messages.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

/** The online purchase's wait (OrderWaitTask): the wait page ends with success or failure. */
final class PayWaitTask extends OrderWaitTask {
    final ViewPayWaitPage page;

    PayWaitTask(ViewPayWaitPage page, MiBuyInfoOnline buyInfo) {
        super(page.getContext(), buyInfo, "online");
        this.page = page;
    }

    @Override
    final void report(ActionTransfor.DataAction result) {
        // Only an OK action counts as success, and the error code is not read; a null result from
        // a released wait page takes the failure message.
        if (result != null && result.action == ActionResult.ACTION_OK) {
            ViewPayWaitPage.sendMessage10002(page);
        } else {
            ViewPayWaitPage.sendMessage10003(page);
        }
    }
}
