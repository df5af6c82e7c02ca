package com.xs.smartlink.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renletor.renletor.wechat.WxUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口：WeChat starts <applicationId>.wxapi.WXEntryActivity with its answers; each one is
 * handed to WxUtils, which replies to the JS caller, then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WxUtils.mWxApi.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WxUtils.mWxApi.handleIntent(intent, this)) finish();
    }

    /** WeChat opening the app (from a mini program): its extInfo is kept for getExtinfo and sent to onJumpExtinfo. */
    @Override
    public void onReq(BaseReq req) {
        if (req instanceof ShowMessageFromWX.Req) {
            String extInfo = ((ShowMessageFromWX.Req) req).message.messageExt;
            WxUtils.instance.onExtInfo(extInfo);
            if (WxUtils.instance.onJumpExtinfoCallback != null) WxUtils.instance.onJumpExtinfo(extInfo);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WxUtils.instance.onLogin(resp.errCode, ((SendAuth.Resp) resp).code);
        } else if (resp instanceof SubscribeMessage.Resp) {
            WxUtils.instance.onSubscribe(resp.openId, ((SubscribeMessage.Resp) resp).action, resp.errCode);
        } else if (resp instanceof SendMessageToWX.Resp) {
            WxUtils.instance.onSharePic();
        }
        finish();
    }
}
