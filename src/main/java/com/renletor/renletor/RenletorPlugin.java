/*
 * Bridges Flutter's "renletor" method channel to the uni mini-program SDK: Dart calls set up the
 * SDK, open or close one mini-program, read its base path, or pass any other method name as an
 * event to the open mini-program. Events raised by the mini-program go back to Dart over a
 * separate basic message channel, and Dart's reply is handed to the mini-program's JS callback.
 * The uniMP field holds the single opened instance. An open request that arrives while an instance
 * exists but is not running is parked in openUniMpMethod and replayed by the close callback 300 ms
 * later on the main thread.
 */
package com.renletor.renletor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

/* DebugServer (development hot-reload TCP listener) is not in the tree: left out, see README
import com.renletor.renletor.DebugServer.OnTCPMessageRecievedListener;
import com.renletor.renletor.DebugServer.TCPCommunicator;
*/

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

public class RenletorPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private BasicMessageChannel basicChannel;
    private Context _context;
    /**
     * Bound to the main looper so the delayed work in the close callback runs on the main thread.
     */
    private Handler handler;
    private final static String TAG = "UniMP";
    /**
     * Dart must listen on this same channel name to receive the {event, args} maps sent from
     * setUniMPEventCallBack.
     */
    private String Basic_Method_Channel = "com.renletor/basicMethodChannel";
    /**
     * Pending open request. It is set only when an instance exists but is not running, and it is
     * cleared either when an open finds a running instance or after the close callback replays it.
     */
    private MethodCall openUniMpMethod;
    //uni小程序SDK实例对象，可用于打开小程序时进行参数传递/关闭小程序
    private IUniMP uniMP = null;

    /**
     * Both channels share one messenger, and the application context serves both the SDK calls and
     * the main-looper handler.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.e(TAG, "onAttachedToEngine----");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "renletor");
        channel.setMethodCallHandler(this);
        _context = flutterPluginBinding.getApplicationContext();
        handler = new Handler(_context.getMainLooper());
        basicChannel = new BasicMessageChannel<>(flutterPluginBinding.getBinaryMessenger(), Basic_Method_Channel, new StandardMessageCodec());
    }

    /**
     * Dispatches on the method name. Any name not matched here is forwarded to the open
     * mini-program through sendUniMPEvent, whose return value becomes the result; notImplemented
     * is returned only when no instance exists.
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initUniSDK")) {
            Log.i(TAG, "onCreate----");
            initUniSDK();
            result.success(null);
        } else if (call.method.equals("openUniApp")) {
            /* DebugServer left out (see README)
            if (!TCPCommunicator.isRunning()){
                TCPCommunicator.getInstance().clearListener();
                TCPCommunicator.getInstance().addListener(new OnTCPMessageRecievedListener() {
                @Override
                public void onTCPMessageRecieved(String message) {
                    Log.d("onTCPMessageRecieved", message);
                    closeUniMp();
                    Map _dynamicMap=new HashMap();
                    _dynamicMap.put("event", "hotReload");
                    _dynamicMap.put("args", "hot reload");
                    basicChannel.send(_dynamicMap);
                }

            });
                //初始化服务
                TCPCommunicator.getInstance().init(14141);
            }
            */


            Log.i(TAG, "openUniApp----" + call.arguments.toString());
            //在uni小程序进行调用的时候，也进行一次初始化
            initUniSDK();
            Log.i(TAG, "openUniApp uniMP:" + uniMP);
            // openUniMp catches its own exceptions, for example a missing appid or non-map
            // arguments, so a still-null uniMP afterwards is the only sign of failure and is
            // reported as OPEN_FAILED.
            if (uniMP == null) {
                //当前没有正在运行的Uni小程序
                openUniMp(call);
                if (uniMP == null) {
                    result.error("OPEN_FAILED", "openUniMP failed", null);
                    return;
                }
            } else {
                // Clearing the pending call here keeps an older parked request from being replayed
                // by a later close.
                if (uniMP.isRunning()) {
                    //当前已经有已打开的Uni小程序
                    openUniMpMethod = null;
                    Log.i(TAG, "openUniApp uniMP running, do not reopen");
                } else {
                    //当前有Uni小程序对象，但是未打开，先保存调用后，在关闭回调中进行打开新的Uni小程序
                    openUniMpMethod = call;
                    Log.i(TAG, "openUniApp uniMP no running, cache waiting to open");
                }
            }
            // Success is also returned when the request was only parked or ignored, so Dart cannot
            // tell these cases from a fresh open.
            result.success(null);
        }else if (call.method.equals("getAppBasePath")) {
            String app_path = DCUniMPSDK.getInstance().getAppBasePath(_context);
            result.success(app_path);
        } else if (call.method.equals("closeUniMP")) {
            closeUniMp();
            result.success(null);
        }else{
            if (uniMP == null) {
                result.notImplemented();
            } else {
                result.success(uniMP.sendUniMPEvent(call.method, call.arguments));
            }
        }
    }

    /**
     * Only the method handler is unhooked; the basic channel and the SDK callbacks stay
     * registered.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        Log.e(TAG, "onDetachedFromEngine----");
        channel.setMethodCallHandler(null);
    }

    /**
     * On first use it initializes the SDK with the capsule and background running turned off, then
     * registers both callbacks once initialization finishes. Later calls register the callbacks
     * straight away. Both openUniApp and initUniSDK go through here, so the callbacks are in place
     * before any open.
     */
    private void initUniSDK() {
        boolean isInit = DCUniMPSDK.getInstance()
                .isInitialize();
        Log.i(TAG, "isInit----" + isInit);
        if (!isInit) {
            DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                    .setCapsule(false)
                    .setEnableBackground(false)//是否开启后台运行
                    .build();


            DCUniMPSDK.getInstance().initialize(
                    _context,
                    config,
                    new IDCUniMPPreInitCallback() {
                        @Override
                        public void onInitFinished(boolean b) {
                            // The callbacks are registered whatever the flag b reports.
                            Log.i(TAG, "onInitFinished----" + b);
                            setUniMPEventCallBack();
                            setUnitMpCloseCallback();
                        }
                    });
        } else {
            //防止反复多余的进行初始化
            setUniMPEventCallBack();
            setUnitMpCloseCallback();
        }
    }

    /**
     * The close handler waits 300 ms, forgets the closed instance and then opens any parked
     * request. For example, suppose openUniApp for appid B arrives while instance A exists but is
     * stopped: B is cached, and when A's close fires, uniMP becomes null and openUniMp(B) runs 300
     * ms later.
     */
    private void setUnitMpCloseCallback() {
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(msg -> {
            Log.i(TAG, "onClose callback, delay 300, msg:" + msg);
            handler.postDelayed(() -> {
                Log.i(TAG, "onClose callback, openUniMpMethod:" + openUniMpMethod);
                // This must come before the reopen, because openUniMp assigns the new instance to
                // uniMP and a later reset would discard it.
                uniMP = null;
                if (openUniMpMethod != null) {
                    //uniMP关闭后，如果有新的Uni操作，进行打开操作
                    openUniMp(openUniMpMethod);
                    openUniMpMethod = null;
                }

            }, 300);
        });
    }


    /**
     * Each event is wrapped as {event, args} and sent to Dart. The exception is navigateBack,
     * which closes the mini-program and is never forwarded, so its JS callback is not invoked.
     */
    private void setUniMPEventCallBack() {
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(
                new IOnUniMPEventCallBack() {
                    @Override
                    public void onUniMPEventReceive(String appid, String event, Object data, DCUniMPJSCallback invokeCallBack) {
                        Log.i(TAG, "appid----" + appid + ":event:" + event + ";参数：" + data.toString());
                        Map _dynamicMap=new HashMap();
                        _dynamicMap.put("event", event);
                        _dynamicMap.put("args", data);
                        if (event.equals("navigateBack")) {
                            //navigateBack为uni小程序中的返回
                            closeUniMp();
                            return;
                        }
                        basicChannel.send(_dynamicMap,new BasicMessageChannel.Reply() {

                            @Override
                            public void reply(Object reply) {
                                // String.valueOf turns a null reply from Dart into the text "null"
                                // before it reaches the mini-program.
                                invokeCallBack.invoke(String.valueOf(reply));
                                Log.d("mMessageChannel", "mMessageChannel send 回调 " + reply);
                            }
                        });
                    }

                });
    }

    /**
     * The arguments must be a map with an appid, and redirectPath is optional and defaults to "".
     * Every other key is copied into extraData; for example {appid: "x", redirectPath: "pages/a",
     * token: 1} opens "x" at "pages/a" with extraData {token: 1}. Any exception is printed and
     * leaves uniMP unchanged.
     */
    private void openUniMp(MethodCall call) {
        Log.i(TAG, "openUniMp, call:" + call);
        try {

            HashMap map = (HashMap) call.arguments;
            String appid = map.get("appid").toString();
            String path = "";
            if (map.containsKey("redirectPath")){
                path = map.get("redirectPath").toString();
            }
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.redirectPath = path;
            for(Object key : map.keySet()){
                if (!key.toString().equals("appid") && !key.toString().equals("redirectPath")){
                    configuration.extraData.put(key.toString(), map.get(key));
                }
            }
            uniMP = DCUniMPSDK.getInstance().openUniMP(
                    _context,
                    appid,
                    configuration);
            Log.i(TAG, "openUniMp, uniMP open finish, isRunning:" + uniMP.isRunning());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This does nothing when no instance is held. It does not reset uniMP; that happens in the
     * close callback.
     */
    private void closeUniMp() {
        Log.i(TAG, "closeUniMP, uniMP:" + uniMP);
        if(uniMP == null){
            return;
        }
        uniMP.closeUniMP();
        Log.i(TAG, "closeUniMP, uniMP run:" + uniMP.isRunning());
    }
}
