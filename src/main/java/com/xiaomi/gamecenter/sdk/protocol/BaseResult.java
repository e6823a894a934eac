/*
 * Base for server replies: parse first takes the errcode and optional errorMsg out of the JSON,
 * then hands what is left to the subclass's parseBody. The subclass fields stay at their defaults
 * until parse has run.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import cn.com.evteria.basetool.log.Logger;

import com.xiaomi.gamecenter.sdk.SdkConfig;

import org.json.JSONObject;

abstract class BaseResult {
    private JSONObject json;
    protected String errorMsg;
    protected int errcode;

    public BaseResult(JSONObject result) {
        this.json = result;
    }

    protected abstract void parseBody(JSONObject json);

    final void parse() {
        try {
            if (this.json.has("errorMsg")) {
                this.errorMsg = this.json.getString("errorMsg");
            }

            // A missing or non-integer errcode throws, which sets errcode to -1, resets errorMsg
            // and skips parseBody entirely.
            this.errcode = this.json.getInt("errcode");
            // Both error keys are removed so parseBody sees only the body fields.
            this.json.remove("errcode");
            this.json.remove("errorMsg");
        } catch (Exception e) {
            this.errcode = -1;
            this.errorMsg = "";
            return;
        }

        if(SdkConfig.getInstance().isDebugMode()) {
            Logger.debug("MiGameSDK", "errcode[" + this.errcode + "] errmsg=[" + this.errorMsg + "]");
        }

        try {
            // Exceptions from parseBody are printed and not passed on, which can leave subclass
            // fields partly set.
            this.parseBody(this.json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
