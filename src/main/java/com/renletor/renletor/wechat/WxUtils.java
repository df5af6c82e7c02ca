/*
 * Enum singleton around the WeChat Open SDK, and registToWX must run first to create the shared
 * static IWXAPI that every other call uses. Login, subscribe and share methods send a request and
 * store the caller's MyUniJSCallback in one callback field. When WeChat replies, onLogin,
 * onSubscribe and onSharePic serialize the outcome (with Gson in most cases) and invoke that
 * stored callback, so a second request sent before the first reply replaces the callback that is
 * answered. Launch extra info is kept separately in extinfo and pushed to onJumpExtinfoCallback.
 */
package com.renletor.renletor.wechat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

public enum WxUtils {

    instance;
    /**
     * Static and null until registToWX runs; each method that uses it throws NullPointerException
     * before then.
     */
    public static IWXAPI mWxApi;

    /**
     * Starts empty, is set by onExtInfo and is reset by clearExtInfo.
     */
    private String extinfo = "";

    public MyUniJSCallback  callback = null;
    public MyUniJSCallback  onJumpExtinfoCallback = null;

    public boolean isSupportWx() {
        return mWxApi.isWXAppInstalled();
    }

    public static String createTransactionId(String type) {
        // Type prefix plus current milliseconds, e.g. "img" at 1234 ms gives "img1234"; two calls
        // in the same millisecond get equal ids.
        return type +    "" + System.currentTimeMillis();
    }

    public static String getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            // The authority is the package name plus ".fileprovider" and must match a provider in
            // the manifest, or getUriForFile throws IllegalArgumentException. WeChat is then
            // granted read access so it can open the content URI.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        // Returned for a null or missing file.
        return null;
    }

    public void registToWX(Context context) {
        // Using the application context avoids holding an activity; the true argument turns on the
        // SDK's app signature check.
        mWxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    
    public void login(MyUniJSCallback  callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "examplecorp_wx_login";
        mWxApi.sendReq(req);
        // Stored so that the reply, which arrives later, can reach it through onLogin.
        this.callback = callback;
    }


    public void  wxSubscribe(SubscribeMessage.Req  req , MyUniJSCallback callback){
        mWxApi.sendReq(req);
        this.callback = callback;
    }

    public void  shareSmartToWechat(Context context, String shareUrl, int platform, MyUniJSCallback callback){
          // A null or empty path is answered at once with code -1 and nothing is sent.
          if (shareUrl == null || shareUrl.isEmpty()) {
              if (callback != null) {
                  HashMap<String, Object> err = new HashMap<>();
                  err.put("code", -1);
                  err.put("message", "分享路径不能为空");
                  callback.invoke(new Gson().toJson(err));
              }
              return;
          }

          // http or https URLs are shared as web pages; anything else is treated as a local image
          // path.
          if (shareUrl.startsWith("http://") || shareUrl.startsWith("https://")) {
              HashMap<String, Object> result = new HashMap<>();
              try {
                  if (!shareUrl.isEmpty()) {
                      // Query pairs are URL-decoded into result, e.g. "?title=Hi&content=a%20b"
                      // gives title "Hi" and content "a b"; pairs without "=" are skipped, later
                      // duplicate keys overwrite earlier ones, and a decode error stops parsing
                      // but keeps the pairs already read.
                      int index = shareUrl.indexOf('?');
                      if (index != -1) {
                          String query = shareUrl.substring(index + 1);
                          String[] pairs = query.split("&");
                          for (String pair : pairs) {
                              String[] pp = pair.split("=", 2);
                              if (pp.length == 2) {
                                  String key = URLDecoder.decode(pp[0], "UTF-8");
                                  String value = URLDecoder.decode(pp[1], "UTF-8");
                                  result.put(key, value);
                              }
                          }
                      }
                  }
              } catch (Exception e) {
                  e.printStackTrace();
              }
              // A missing title falls back to default text and a missing content to an empty
              // description.
              String title = (String) result.get("title");
              String description = (String) result.get("content");
              shareWebPageToWechat(context, shareUrl, title != null ? title : "分享链接", description != null ? description : "", platform, callback);
          } else {
              shareToWechat(context, shareUrl, platform, callback);
          }
    }
    
    public void  shareToWechat(Context context, String shareUrl, int platform, MyUniJSCallback callback){
        File file = new File(shareUrl);
        // For a missing file this is null, so the image path sent is null.
        String uri = getFileUri(context ,file);
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = uri;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        // Platform 1 selects chat, 2 selects Moments, and any other value falls back to chat.
        if(platform  == 1){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(platform == 2){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        mWxApi.sendReq(req);
        this.callback = callback;
    }


    
    public void  shareWebPageToWechat(Context context, String webpageUrl, String title, String description, int platform, MyUniJSCallback callback){
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title != null ? title : "分享链接";
            msg.description = description != null ? description : "";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransactionId("webpage");
            req.message = msg;
            if (platform == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (platform == 2) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            mWxApi.sendReq(req);
            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                HashMap<String, Object> err = new HashMap<>();
                err.put("code", -1);
                err.put("message", "分享失败: " + e.getMessage());
                callback.invoke(new Gson().toJson(err));
            }
        }
    }

    public void  onLogin(int errCode ,  String code){
        HashMap<String, Object> map = new HashMap<>();
        // Only cancel and success fill the map, so any other error code sends "{}"; on success
        // with code "abc" the fields are data "abc" and code "0", and the code is always a string.
        switch (errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                map.put("data", "");
                map.put("code", ""+errCode);
                break;
            case BaseResp.ErrCode.ERR_OK:
                map.put("data", code);
                map.put("code", ""+errCode);
                break;
        }
        // Needs a callback stored by an earlier request; if none was stored this throws
        // NullPointerException.
        callback.invoke(new Gson().toJson(map));
    }

    public void  onSubscribe(String   openId  , String action , int errCode){
        HashMap<String, Object> result = new HashMap<>();
        result.put("openId",openId);
        result.put("action", action);
        // Unlike onLogin, the code stays a number here.
        result.put("code",errCode);
        callback.invoke(new Gson().toJson(result));
    }


    public void  onExtInfo(String extinfo){
        this.extinfo = extinfo;
    }

    public  String  getExtinfo(){
        return this.extinfo;
    }

    public  void  clearExtInfo(){
        this.extinfo = "";
    }

    public   void  onSharePic(){
        // The reply is the bare string "0", not JSON.
        callback.invoke("0");
    }

    public  void  setonJumpExtinfo(MyUniJSCallback callback){
        this.onJumpExtinfoCallback = callback;
    }

    public  void  onJumpExtinfo(String  extInfo){
        // setonJumpExtinfo must be called first; keep-alive lets the same callback fire on every
        // later jump.
        this.onJumpExtinfoCallback.invokeAndKeepAlive(extInfo);
    }
}
