/*
 * Maps a WeChat SendAuth response to an auth outcome, keeping the code only on success.
 */
package com.zallemex.story.thirdparty.auth;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WechatAuthResult extends AuthResultBase {

    private String code;

    public WechatAuthResult(SendAuth.Resp response) {
        // Any other error code falls into default and becomes -1. The code field stays null unless
        // errCode is ERR_OK.
        super(0);
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                setType(1);
                this.code = response.code;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                setType(0);
                break;
            default:
                setType(-1);
                break;
        }
    }

    public String getCode() {
        return code;
    }
}
