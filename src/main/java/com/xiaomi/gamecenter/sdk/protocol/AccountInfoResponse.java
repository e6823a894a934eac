/*
 * Holds a reply whose only content is its status: parseBody copies the inherited errcode and
 * errorMsg into a new AccountStatus and ignores the body JSON.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class AccountInfoResponse extends BaseResult {
    private AccountStatus accountStatus;

    public AccountInfoResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Null until parse has run parseBody.
     */
    public final AccountStatus getAccountStatus() {
        return this.accountStatus;
    }

    @Override // com.xiaomi.gamecenter.sdk.protocol.BaseResult
    protected final void parseBody(JSONObject body) {
        try {
            this.accountStatus = new AccountStatus();
            this.accountStatus.code = this.errcode;
            this.accountStatus.message = this.errorMsg;
        } catch (Exception e) {
        }
    }
}
