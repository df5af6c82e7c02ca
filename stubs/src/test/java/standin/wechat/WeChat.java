/*
 * Stand-in for the WeChat app's side of the OpenSDK (the app is not installed here): WeChat answers
 * an app by starting <package>.wxapi.WXEntryActivity through the SDK's own message channel
 * (MMessageActV2, with the SDK's checksum), the answer's fields as extras. The activity is then
 * started as the system would start it. WeChat can be installed (its launcher, which a weixin:// link
 * opens) and removed.
 */
package standin.wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChat {
    /**
     * One script line {"wechat":kind,...}: "auth" {errCode,code}, "subscribe" {errCode,openId,action},
     * "share" {errCode}, or "launch" {extInfo} (WeChat opening the app from a mini program); "install" or "remove".
     */
    public static String script(JSONObject line) throws JSONException, ClassNotFoundException {
        if (line.getString("wechat").matches("install|remove")) return installed(line.getString("wechat").equals("install"));
        Bundle b = new Bundle();
        int err = line.optInt("errCode");
        switch (line.getString("wechat")) {
            case "auth": { SendAuth.Resp r = new SendAuth.Resp(); r.errCode = err; r.code = line.optString("code"); r.toBundle(b); break; }
            case "subscribe": // WeChat answers a subscribe request with a message whose ext is the SDK's internal answer
                show(b, new Uri.Builder().scheme("weixin").authority("subscribe").appendQueryParameter("wx_internal_resptype", "subscribemessage")
                        .appendQueryParameter("ret", "" + err).appendQueryParameter("openid", line.optString("openId"))
                        .appendQueryParameter("action", line.optString("action")).build().toString());
                break;
            case "share": { SendMessageToWX.Resp r = new SendMessageToWX.Resp(); r.errCode = err; r.toBundle(b); break; }
            case "launch": show(b, line.getString("extInfo")); break;
            default: throw new IllegalArgumentException(line.toString());
        }
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Intent[] sent = new Intent[1];
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public String getPackageName() { return "com.tencent.mm"; }

            @Override public void startActivity(Intent intent) { sent[0] = intent; }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.launchMode = 0;
        args.bundle = b;
        MMessageActV2.send(weChat, args);
        Robolectric.buildActivity(Class.forName(sent[0].getComponent().getClassName()).asSubclass(Activity.class), sent[0]).setup();
        return "WeChat answers " + line;
    }

    private static String installed(boolean on) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        if (on) shadowOf(pm).addActivityIfNotPresent(launcher);
        if (on) shadowOf(pm).addIntentFilterForActivity(launcher, main);
        else shadowOf(pm).removeActivity(launcher);
        return "WeChat " + (on ? "installed" : "removed");
    }

    private static void show(Bundle b, String ext) {
        ShowMessageFromWX.Req r = new ShowMessageFromWX.Req();
        r.message = new WXMediaMessage(new WXAppExtendObject(ext, (String) null));
        r.message.messageExt = ext;
        r.toBundle(b);
    }
}
