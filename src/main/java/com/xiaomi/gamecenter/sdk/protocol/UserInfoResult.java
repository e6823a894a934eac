/*
 * Reads the nested user info object of a server reply into a UserInfo with its user name and
 * optional nick name.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import org.json.JSONObject;

final class UserInfoResult extends BaseResult {
    private UserInfo userInfo;

    public UserInfoResult(JSONObject result) {
        super(result);
    }

    public final UserInfo getUserInfo() {
        return this.userInfo;
    }

    @Override
    protected final void parseBody(JSONObject result) {
        try {
            JSONObject userJson = result.getJSONObject(ProtocolKeys.userInfoKey);
            // UserInfo is created only after the nested object is found, so a missing block leaves
            // userInfo null, which checkUserLogin reads as false; a missing user name leaves a
            // UserInfo whose name is null.
            this.userInfo = new UserInfo();
            this.userInfo.userName = userJson.getString(ProtocolKeys.userNameKey);
            this.userInfo.nickName = userJson.optString("nickName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
