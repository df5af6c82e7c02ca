/*
 * Routes JSON commands from the uni-app/Flutter bridge to the matching body-scale SDK operation,
 * and sends each result back through the bridge callback as a string, usually Gson-serialized. A
 * request carries a "func" name and a "data" object. The func is first checked against
 * BodyOperationContract, then matched by a chain of independent if-blocks. Most blocks use the
 * runtime type of the passed operation to choose one of three injected operation fields:
 * eight-electrode pro BLE, four-electrode BLE, or broadcast. Listener registrations (setters whose
 * names end in "Callback", plus syncHistory and getAllUser) reply through invokeAndKeepAlive.
 * Single requests reply once through invoke.
 */
package com.example.xs_flutter_lib.operation;

import android.util.Log;

import com.example.xs_flutter_lib.JsonInputNormalizer;
import com.example.xs_flutter_lib.MyUniJSCallback;
import com.google.gson.Gson;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.UserBean;
import com.ss.bluetooth.data.WiFiBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatProTestInfo;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsBodyProStandarInfo;
import com.ss.bluetooth.data.XsBodyStandarInfo;
import com.ss.bluetooth.data.XsBodyTargetInfo;
import com.ss.bluetooth.data.XsEncodeUserInfo;
import com.ss.bluetooth.data.XsFunctionState;
import com.ss.bluetooth.data.XsSupportFunction;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.BodyScaleOperation;
import com.ss.bluetooth.sscore.operation.body.BodyBLEBodyScaleOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatProBLEOperation;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. Each parseBodyScaleOperation call reads only its arguments and the
 * three operation instances plus the Gson given at construction, so one BodyUtils can serve every
 * bridge call.
 */
public class BodyUtils {

    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "SdkPluginUtils";

    /**
     * Target for eight-electrode calls, and the default branch for several funcs that do not check
     * the operation type at all.
     */
    BodyFatProBLEOperation bodyFatProBLEOperation;
    /**
     * Target for broadcast-scale calls: four-electrode decoding of broadcast devices, broadcast
     * weight listeners, setUserInfo on non-BLE operations, and getAlgStandard.
     */
    BodyFatBrocastOperation bodyFatBrocastOperation;
    /**
     * Four-electrode BLE operation. It takes the else branch of most instanceof
     * BodyFatProBLEOperation checks, so any non-pro operation type lands here.
     */
    BodyFatBLEOperation bodyFourBLEOperation;
    Gson mGson;

    /**
     * All three operations are supplied by the caller. The dispatcher never creates or replaces
     * them, and the same instances are reused for every request.
     */
    public BodyUtils(BodyFatProBLEOperation bodyFatProBLEOperation, BodyFatBrocastOperation bodyFatBrocastOperation, BodyFatBLEOperation bodyFourBLEOperation, Gson mGson) {
        this.bodyFatProBLEOperation = bodyFatProBLEOperation;
        this.bodyFatBrocastOperation = bodyFatBrocastOperation;
        this.bodyFourBLEOperation = bodyFourBLEOperation;
        this.mGson = mGson;
    }

    /**
     * Normalizes the input, rejects unknown funcs, then runs the one block whose name equals func.
     * Each block that validates its inputs replies once with a missing-parameter payload and
     * returns. Blocks from setFunctionBaby onward skip that check and read absent keys as org.json
     * defaults ("" or 0). The operation argument mostly only selects a branch; the call itself
     * usually goes to the matching field.
     */
    public void parseBodyScaleOperation(Object json, MyUniJSCallback callback, BodyScaleOperation operation) throws JSONException {
        JSONObject jsonObject = JsonInputNormalizer.toJsonObject(json);
        String func = jsonObject.optString("func");
        // A request without a "data" object still proceeds with an empty one, so the required-key
        // checks below report every key as missing instead of failing on null.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }

        // Unknown names get a single unsupported-func reply and no SDK call is made. Adding a new
        // func therefore needs an entry in BodyOperationContract as well as a block here.
        if (!BodyOperationContract.isSupportedFunc(func)) {
            callback.invoke(mGson.toJson(BodyOperationContract.buildUnsupportedFuncPayload(func)));
            return;
        }
        // 同步姓名
        if ("syncUserName".equals(func)) {
            // Lists every absent key in one reply. For example, data {"xsId":"a"} yields a payload
            // naming pin, type and name, and the device is not contacted.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId", "pin", "type", "name");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            String name = data.optString("name");
            int pin = data.optInt("pin");
            int type = data.optInt("type");
            // Pro operations go to the eight-electrode instance; every other operation type,
            // broadcast included, goes to the four-electrode BLE instance.
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.syncUserName(xsId, pin, type, name, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.syncUserName(xsId, pin, type, name, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }


        // 同步七日数据
        if ("syncSevenDayData".equals(func)) {
            // "list" is forwarded to the SDK as a raw string. optString gives the JSON text if the
            // value is an array or object, and it is not parsed here.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId", "type", "list");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            String list = data.optString("list");
            int type = data.optInt("type");
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.syncSevenDayData(xsId,  type, list, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.syncSevenDayData(xsId, type, list, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 按类型设置功能开关
        if ("setFunctionByType".equals(func)) {
            // isOpen must be present to pass validation, but optBoolean still falls back to false
            // if its value is not a boolean or boolean-like string.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId", "type", "isOpen");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            int type = data.optInt("type");
            boolean isOpen = data.optBoolean("isOpen", false);
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.setFunctionByType(xsId, type, isOpen,new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.setFunctionByType(xsId, type, isOpen, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 电量
        if ("getRemainingPower".equals(func)) {
            // Only xsId is needed; the battery level returned by the SDK is serialized as is.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.getRemainingPower(xsId, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.getRemainingPower(xsId, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 同步用户体重
        if ("syncUserWeight".equals(func)) {
            // Only xsId is validated. A missing "list" is sent as an empty string.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            String list = data.optString("list", "");
            if (operation instanceof BodyFatProBLEOperation) {
                // The SDK result is discarded: the bridge always receives the literal "0" once
                // this callback fires, whatever code the device returned.
                bodyFatProBLEOperation.bfSyncUserWeight(xsId, list, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke("0");
                    }
                });
            } else {
                bodyFourBLEOperation.bfSyncUserWeight(xsId, list, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke("0");
                    }
                });
            }
        }
        // 同步用户目标值
        if ("syncUserTarget".equals(func)) {
            // All thirteen target fields are required. Times are read as longs, and weights, fats
            // and statuses as doubles narrowed to float. For example, targetWeight 60.25 reaches
            // the SDK as 60.25f.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId", "pin", "type", "startTime", "endTime", "originalWeight", "targetWeight", "weightTime", "weightStatus", "originalFat", "targetFat", "fatTime", "fatStatus");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            int pin = data.optInt("pin");
            int type = data.optInt("type");
            long startTime = data.optLong("startTime");
            long endTime = data.optLong("endTime");
            float originalWeight = (float) data.optDouble("originalWeight");
            float targetWeight = (float) data.optDouble("targetWeight");
            long weightTime = data.optLong("weightTime");
            float weightStatus = (float) data.optDouble("weightStatus");
            float originalFat = (float) data.optDouble("originalFat");
            float targetFat = (float) data.optDouble("targetFat");
            long fatTime = data.optLong("fatTime");
            float fatStatus = (float) data.optDouble("fatStatus");
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.syncUserTarget(xsId, pin, type, startTime, endTime, originalWeight, targetWeight, weightTime, weightStatus, originalFat, targetFat, fatTime, fatStatus, new ICallback<XsBaseData<XsBodyTargetInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBodyTargetInfo> xsBodyTargetInfoXsBaseData) {
                        callback.invoke(mGson.toJson(xsBodyTargetInfoXsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.syncUserTarget(xsId, pin, type, startTime, endTime, originalWeight, targetWeight, weightTime, weightStatus, originalFat, targetFat, fatTime, fatStatus, new ICallback<XsBaseData<XsBodyTargetInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBodyTargetInfo> xsBodyTargetInfoXsBaseData) {
                        callback.invoke(mGson.toJson(xsBodyTargetInfoXsBaseData));
                    }
                });
            }
        }
        // 获 取 音 量
        if ("getVoiceVolume".equals(func)) {
            // Reads the current volume. Same pro-versus-other split and serialized reply as
            // setVoiceVolume below.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.getVoiceVolume(xsId, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.getVoiceVolume(xsId, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 设 置 音 量
        if ("setVoiceVolume".equals(func)) {
            // volume must be present; its default of 0 only applies when the value is not numeric.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId", "volume");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            int volume = data.optInt("volume", 0);
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.setVoiceVolume(xsId, volume, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFourBLEOperation.setVoiceVolume(xsId, volume, new ICallback<XsBaseData<Integer>>() {
                    @Override
                    public void onCall(XsBaseData<Integer> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 获取功能状态
        if ("getFunctionState".equals(func)) {
            // Unlike the other getters, a non-null state is converted by XsFunctionState itself
            // into a wrapped JSON object that carries the SDK code, rather than going through
            // Gson.
            List<String> missingKeys = BodyOperationContract.findMissingRequiredKeys(data, "xsId");
            if (!missingKeys.isEmpty()) {
                callback.invoke(mGson.toJson(BodyOperationContract.buildMissingParamPayload(func, missingKeys)));
                return;
            }
            String xsId = data.optString("xsId");
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.getFunctionState(xsId, new ICallback<XsBaseData<XsFunctionState>>() {
                    @Override
                    public void onCall(XsBaseData<XsFunctionState> xsBaseData) {
                        try {
                            if (xsBaseData.getResponseData() != null) {
                                   callback.invoke(xsBaseData.getResponseData().toJsonForUniAppWrapped(xsBaseData.getCode()).toString());
                            } else {
                                callback.invoke(mGson.toJson(xsBaseData)); // Fallback if responseData is null
                            }
                        } catch (JSONException e) {
                            callback.invoke(mGson.toJson(xsBaseData)); // Fallback on error
                        }
                    }
                });
            } else {
                bodyFourBLEOperation.getFunctionState(xsId, new ICallback<XsBaseData<XsFunctionState>>() {
                    @Override
                    public void onCall(XsBaseData<XsFunctionState> xsBaseData) {
                        try {
                            if (xsBaseData.getResponseData() != null) {
                                 callback.invoke(xsBaseData.getResponseData().toJsonForUniAppWrapped(xsBaseData.getCode()).toString());
                            } else {
                                callback.invoke(mGson.toJson(xsBaseData)); // Fallback if responseData is null
                            }
                        } catch (JSONException e) {
                            callback.invoke(mGson.toJson(xsBaseData)); // Fallback on error
                        }
                    }
                });
            }

        }
        // 设置功能宝宝模式
        if ("setFunctionBaby".equals(func)) {
            // Uses the operation passed in. The reply is XsBaseData's toString output, not JSON.
            String xsId = data.optString("xsId");
            boolean isOpen = data.optBoolean("isOpen", false);
            operation.setFunctionBaby(xsId, isOpen, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invoke(xsBaseData + "");
                }
            });
        }
        // 获取 wifi 列表
        if ("getWifiList".equals(func)) {
            // zone defaults to 0 when absent. Both the pro and the four-electrode instance are
            // asked, and each forwards its list to the same bridge callback.
            int zone = data.optInt("zone", 0);
            String xsId = data.optString("xsId");
            bodyFatProBLEOperation.getWifiList(xsId, zone, new ICallback<List<WiFiBean>>() {
                @Override
                public void onCall(List<WiFiBean> wifiList) {
                    callback.invoke(mGson.toJson(wifiList));
                }
            });
            // Second scan request on the four-electrode instance. Its result reaches the bridge
            // through invoke just like the pro one.
            bodyFourBLEOperation.getWifiList(xsId, zone, new ICallback<List<WiFiBean>>() {
                @Override
                public void onCall(List<WiFiBean> wifiList) {
                    callback.invoke(mGson.toJson(wifiList));
                }
            });
        }
        // 四电极算法结果解析
        if ("getResultFourEleAlgDecode".equals(func)) {
            // Absent numeric fields read as 0. uInfo is the user profile object that feeds the
            // algorithm.
            String xsId = data.optString("xsId");
            int resistance = data.optInt("resistance");
            int heartRate = data.optInt("heartRate");
            int resistance100k = data.optInt("resistance100k");
            int algType = data.optInt("algType");
            JSONObject u_info = data.optJSONObject("uInfo");
            // Gson maps the uInfo JSON fields onto XsEncodeUserInfo by field name. Fields it does
            // not recognize are ignored.
            XsEncodeUserInfo uInfo = mGson.fromJson(u_info.toString(), XsEncodeUserInfo.class);
            // A null algorithm version is replaced with an empty string before the profile reaches
            // the SDK decoders.
            if (uInfo.getAlgVersion() == null) {
                uInfo.setAlgVersion("");
            }
            //解析sdk 里的 xsId加密字符串  判断 是否是 广播设备
            DeviceInfo device = SdkPresenter.getInstance().parseXsId(xsId);
            // When xsId cannot be parsed into a device, the block ends without replying, so the
            // bridge callback is never invoked for that request.
            if(null != device) {
                if (device.getConType() == DeviceConType.bleBroadcast) {
                    //广播 四电极算法
                    XsBaseData<XsBodyInfo> result = bodyFatBrocastOperation.getResultFourEleAlgDecode(xsId, uInfo, resistance, 0, heartRate);
                    callback.invoke(mGson.toJson(result));
                } else {
                    //蓝牙 四电极算法
                    XsBaseData<XsBodyInfo> result = bodyFourBLEOperation.getResultFourEleAlgDecode(xsId, uInfo, resistance, resistance100k, heartRate, algType);
                    callback.invoke(mGson.toJson(result));
                }
            }
        }

        // 八电极算法结果解析
        if ("getResultEightElectrodeAlg".equals(func)) {
            // Decoded synchronously on the pro instance, whatever operation or device type was
            // passed; the result is sent straight back.
            String xsId = data.optString("xsId");
            JSONObject u_info = data.optJSONObject("uInfo");
            XsEncodeUserInfo uInfo = mGson.fromJson(u_info.toString(), XsEncodeUserInfo.class);
            if (uInfo.getAlgVersion() == null) {
                uInfo.setAlgVersion("");
            }
            // 只接受 resistance 十项整数阻抗数组，否则不回调
            String resistanceArrayJson = data.optString("resistance");
            int heartRate = data.optInt("heartRate");
            int algType = data.optInt("algType");
            JSONArray resistanceArray;
            try {
                // "resistance" must be a JSON array text or an array value, since optString turns
                // an array into its text. Anything else fails to parse and ends the request
                // silently.
                resistanceArray = new JSONArray(resistanceArrayJson);
            } catch (JSONException e) {
                return;
            }
            // Exactly ten entries are required. For example, a nine-value array returns with no
            // reply and no SDK call.
            if (resistanceArray.length() != 10) {
                return;
            }
            // Every entry must be a whole number within int range. For example, [500, 480.0, ...]
            // passes, but a single 480.5 or "480" ends the request.
            for (int i = 0; i < resistanceArray.length(); i++) {
                if (!isIntegerResistanceValue(resistanceArray.get(i))) {
                    return;
                }
            }
            // Entries 0–4 are whole-segment impedances and 5–9 fat-frequency impedances, in the
            // order right arm, left arm, right leg, left leg, trunk. The SDK takes them in pairs
            // per segment (fat, then whole), left arm, right arm, left leg, right leg, trunk.
            int resistance0_right_arm_all = resistanceArray.optInt(0);
            int resistance1_left_arm_all = resistanceArray.optInt(1);
            int resistance2_right_leg_all = resistanceArray.optInt(2);
            int resistance3_left_leg_all = resistanceArray.optInt(3);
            int resistance4_trunk_all = resistanceArray.optInt(4);
            int resistance5_right_arm_fat = resistanceArray.optInt(5);
            int resistance6_left_arm_fat = resistanceArray.optInt(6);
            int resistance7_right_leg_fat = resistanceArray.optInt(7);
            int resistance8_left_leg_fat = resistanceArray.optInt(8);
            int resistance9_trunk_fat = resistanceArray.optInt(9);

            // Synchronous decode. Heart rate and algType default to 0 when absent.
            XsBaseData<XsBodyProInfo> result  =  bodyFatProBLEOperation.getResultEightElectrodeAlg(xsId,uInfo,resistance6_left_arm_fat,resistance1_left_arm_all,resistance5_right_arm_fat,resistance0_right_arm_all,resistance8_left_leg_fat,resistance3_left_leg_all,resistance7_right_leg_fat,resistance2_right_leg_all,resistance9_trunk_fat,resistance4_trunk_all, heartRate, algType);
            callback.invoke(  mGson.toJson(result));
        }
        // 获取 wifi 配置状态
        if ("getWifiConfigState".equals(func)) {
            // xsId is not validated here. Both the pro and the four-electrode instance are
            // queried, and each replies to the same callback.
            String xsId = data.optString("xsId");
            bodyFatProBLEOperation.getWifiConfigState(xsId, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invoke(mGson.toJson(xsBaseData));
                }
            });
            bodyFourBLEOperation.getWifiConfigState(xsId, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invoke(mGson.toJson(xsBaseData));
                }
            });
        }
        // 配置 wifi
        if ("configWifi".equals(func)) {
            // Every field defaults to "" or 0 when absent. port is read as an int.
            String xsId = data.optString("xsId");
            String ssid = data.optString("ssid");
            String psw = data.optString("psw");
            String address = data.optString("address");
            int port = data.optInt("port");

            // Only the SDK code from the result is sent back, serialized by Gson, not the whole
            // XsBaseData.
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.configWifi(xsId, ssid, psw, address, port, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData.getCode()));
                    }
                });
                Log.i(TAG, "parseBodyScaleOperation: configWifi");
            } else {
                bodyFourBLEOperation.configWifi(xsId, ssid, psw, address, port, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData.getCode()));
                    }
                });
                Log.i(TAG, "parseBodyScaleOperation: configWifi");
            }
        }
        // wifi OTA
        if ("wifiOTA".equals(func)) {
            String xsId = data.optString("xsId");
            String otaUrl = data.optString("url");
            // Same split as configWifi. Only the code of the OTA result is returned.
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.wifiOTA(xsId, otaUrl, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData.getCode()));
                    }
                });
                Log.i(TAG, "parseBodyScaleOperation: configWifi");
            } else {
                bodyFourBLEOperation.wifiOTA(xsId, otaUrl, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData.getCode()));
                    }
                });
            }
        }
        // 设置wifi状态回调
        if ("setWifiStateCallback".equals(func)) {
            String xsId = data != null ? data.optString("xsId", "") : "";
            // Registers the same listener on both the pro and the four-electrode instance, so
            // state changes from either kind of scale reach this bridge callback.
            bodyFatProBLEOperation.setWifiStateCallback(xsId, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invokeAndKeepAlive(mGson.toJson(xsBaseData));
                }
            });
            // invokeAndKeepAlive is used on both instances because a state listener can fire many
            // times for one registration.
            bodyFourBLEOperation.setWifiStateCallback(xsId, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invokeAndKeepAlive(mGson.toJson(xsBaseData));
                }
            });
        }
        // 设置测试回调 实时测量
        if ("setTempWeightCallback".equals(func)) {
            // Registers live-weight listeners. The pro type gets its own info class; every other
            // operation registers on both the four-electrode and broadcast instances, so either
            // device kind streams readings here.
            if (operation instanceof BodyFatProBLEOperation) {
                bodyFatProBLEOperation.setTempWeightCallback(new ICallback<XsBodyFatProTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatProTestInfo testInfo) {
                        Log.i(TAG, "setTempWeightCallback: " + testInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(testInfo));
                    }
                });
            } else {
                bodyFourBLEOperation.setTempWeightCallback(new ICallback<XsBodyFatTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatTestInfo testInfo) {
                        Log.i(TAG, "setTempWeightCallback: " + testInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(testInfo));
                    }
                });
                // Broadcast scales report live readings through this instance, separately from the
                // BLE four-electrode one.
                bodyFatBrocastOperation.setTempWeightCallback(new ICallback<XsBodyFatTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatTestInfo testInfo) {
                        Log.i(TAG, "setTempWeightCallback: " + testInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(testInfo));
                    }
                });
                // 广播设备的体重回调同样转发
                bodyFatBrocastOperation.setWeightCallback(new ICallback<XsBodyFatTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatTestInfo testInfo) {
                        Log.i(TAG, "setWeightCallback: " + testInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(testInfo));
                    }
                });
            }

        }

        // 设置状态回调
        if ("setStateCallback".equals(func)) {
            String xsId = data.optString("xsId");
            // Registers on the operation passed in.
            operation.setStateCallback(xsId, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    callback.invokeAndKeepAlive(mGson.toJson(xsBaseData));
                }
            });
        }

        // 设置结果回调
        if ("setResultWeightCallback".equals(func)) {
            // Final-result listeners. The pro branch registers on the passed operation itself,
            // while the other branch registers on both the four-electrode and broadcast fields.
            if (operation instanceof BodyFatProBLEOperation) {
                operation.setResultWeightCallback(new ICallback<XsBodyFatProTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatProTestInfo xsBodyFatProTestInfo) {
                        Log.i(TAG, "setResultWeightCallback: " + xsBodyFatProTestInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(xsBodyFatProTestInfo));
                    }
                });
            } else {
                bodyFourBLEOperation.setResultWeightCallback(new ICallback<XsBodyFatTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatTestInfo xsBodyFatTestInfo) {
                        Log.i(TAG, "setResultWeightCallback: " + xsBodyFatTestInfo);
                        callback.invokeAndKeepAlive(mGson.toJson(xsBodyFatTestInfo));
                    }
                });
                // Broadcast results go through the same bridge callback as BLE four-electrode
                // results.
                bodyFatBrocastOperation.setResultWeightCallback(new ICallback<XsBodyFatTestInfo>() {
                    @Override
                    public void onCall(XsBodyFatTestInfo xsBodyFatTestInfo) {
                        Log.i(TAG, "setResultWeightCallback: " + xsBodyFatTestInfo);
                        // A user id of 0 from a broadcast result is sent as 1; any other id passes
                        // through unchanged.
                        if (xsBodyFatTestInfo.getUserId() == 0) {
                            xsBodyFatTestInfo.setUserId(1);
                        }
                        callback.invokeAndKeepAlive(mGson.toJson(xsBodyFatTestInfo));
                    }
                });
            }
        }
        // 同步历史记录
        if ("syncHistory".equals(func)) {
            // userId 0, or an absent userId, selects the SDK overload without a user id.
            String xsId = data.optString("xsId");
            int userId = data.optInt("userId");
            // The algorithm version of the SDK context's current user is read once, before the
            // request. It fills records whose body info has none; with no current user the fill
            // value is an empty string.
            XsUserInfo localUser = SdkPresenter.getInstance().getContext().getInfo();
            String localAlgVersion = localUser != null ? localUser.getAlgVersion() : "";
            // Raw ICallback, because the pro and four-electrode syncHistory methods deliver
            // different XsBaseData payloads. fillAlgVersion inspects the payload type at run time.
            ICallback historyCallback = new ICallback<XsBaseData>() {
                @Override
                public void onCall(XsBaseData xsBaseData) {
                    fillAlgVersion(xsBaseData, localAlgVersion);
                    Log.i(TAG, "syncHistory: " + mGson.toJson(xsBaseData));
                    callback.invokeAndKeepAlive(mGson.toJson(xsBaseData));
                }
            };

            // The check here is for the four-electrode type first, so any other operation,
            // broadcast included, is sent to the pro instance.
            if (operation instanceof BodyFatBLEOperation) {
                if (userId != 0) {
                    bodyFourBLEOperation.syncHistory(xsId, userId, historyCallback);
                } else {
                    bodyFourBLEOperation.syncHistory(xsId, historyCallback);
                }
            } else {
                if (userId != 0) {
                    bodyFatProBLEOperation.syncHistory(xsId, userId, historyCallback);
                } else {
                    bodyFatProBLEOperation.syncHistory(xsId, historyCallback);
                }
            }

        }
        // 设置用户信息
        if ("setUserInfo".equals(func)) {
            // uInfo is required in practice: a missing object makes u_info null before the Gson
            // mapping.
            String xsId = data.optString("xsId");
            JSONObject u_info = data.optJSONObject("uInfo");
            XsEncodeUserInfo uInfo = mGson.fromJson(u_info.toString(), XsEncodeUserInfo.class);
            Log.i(TAG, "setUserInfo: " + uInfo.toString());
            // BLE-capable operations take the user through the passed operation. All others use
            // the broadcast instance, whose callback delivers a bare SSdkCode instead of
            // XsBaseData.
            if (operation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) operation).setUserInfo(xsId, uInfo, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        Log.i(TAG, "setUserInfo: " + xsBaseData.toString());
                        callback.invoke("" + xsBaseData.getCode());
                    }
                });
            } else {
                bodyFatBrocastOperation.setUserInfo(xsId, uInfo, new ICallback<SSdkCode>() {
                    @Override
                    public void onCall(SSdkCode sdkCode) {
                        Log.i(TAG, "setUserInfo: " + sdkCode.toString());
                        // Both branches reply with the numeric code as a plain string.
                        callback.invoke("" + sdkCode.getCode());
                    }
                });
            }
        }
        // 删除用户
        if ("removeUser".equals(func)) {
            String xsId = data.optString("xsId");
            int userId = data.optInt("userId");
            // Only BLE-capable operations handle this; for any other type no SDK call is made and
            // no reply is sent.
            if (operation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) operation).removeUser(xsId, userId, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke("" + xsBaseData.getCode());
                    }
                });
            }
        }
        // 删除所有用户
        if ("removeAllUser".equals(func)) {
            String xsId = data.optString("xsId");
            // Non-pro operations are cast to the four-electrode type, so this func expects either
            // a pro or a four-electrode operation.
            if (operation instanceof BodyFatProBLEOperation) {
                ((BodyFatProBLEOperation) operation).removeAllUser(xsId, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke("" + xsBaseData.getCode());
                    }
                });
            } else {
                ((BodyFatBLEOperation) operation).removeAllUser(xsId, new ICallback<XsBaseData<SSdkCode>>() {
                    @Override
                    public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                        callback.invoke("" + xsBaseData.getCode());
                    }
                });
            }
        }
        // 获取所有用户
        if ("getAllUser".equals(func)) {
            String xsId = data.optString("xsId");
            // Like removeUser, only BLE-capable operations get an SDK call and a reply.
            if (operation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) operation).getAllUser(xsId, new ICallback<XsBaseData<UserBean>>() {
                    @Override
                    public void onCall(XsBaseData<UserBean> xsBaseData) {
                        // A null result or payload is tolerated: it is logged and replaced below
                        // by an empty user list and a maxCount of 0.
                        UserBean responseData = xsBaseData != null ? xsBaseData.getResponseData() : null;
                        if (responseData == null) {
                            Log.w(TAG, "getAllUser: responseData is null, xsId=" + xsId + ", code=" + (xsBaseData != null ? xsBaseData.getCode() : "null"));
                        }
                        // 无用户数据时返回空列表而非 null
                        List users = responseData != null && responseData.getUsers() != null
                                ? responseData.getUsers()
                                : Collections.emptyList();
                        // A fresh XsBaseData carries only the user list and the SDK code. A
                        // missing result reports code 0.
                        XsBaseData baseData = new XsBaseData<>();
                        baseData.setResponseData(users);
                        baseData.setCode(xsBaseData != null ? xsBaseData.getCode() : 0);
                        // The reply is a JSON map with the keys "maxCount" and "xsBaseData", so
                        // the bridge reads the capacity beside the list.
                        Map<String, Object> map = new HashMap<>();
                        map.put("maxCount", responseData != null ? responseData.getMaxCount() : 0);
                        map.put("xsBaseData", baseData);
                        Log.i(TAG, "onCall: " + mGson.toJson(map));
                        callback.invokeAndKeepAlive(mGson.toJson(map));
                    }
                });
            }
        }
        // 获取算法标准
        if ("getAlgStandard".equals(func)) {
            Log.i(TAG, "getAlgStandard: ");
            String xsId = data.optString("xsId");
            int algType = data.optInt("algType", 0);
            // uInfo must be present, since the next line reads from it directly.
            JSONObject u_info = data.optJSONObject("uInfo");
            // An absent countryCode reads as the default 156 and is then written back explicitly,
            // so the Gson mapping always sees that field. Any other present value, such as 840, is
            // left untouched.
            if (u_info.optInt("countryCode", 156) == 156) {
                u_info.put("countryCode", 156);
            }
            // Mapped to XsUserInfo, not the encoded profile class used by the decode funcs.
            XsUserInfo uInfo = mGson.fromJson(u_info.toString(), XsUserInfo.class);
            // Broadcast and four-electrode operations get standard info for their type. Any other
            // operation falls through to the pro instance, which returns pro standard info.
            if (operation instanceof BodyFatBrocastOperation) {
                bodyFatBrocastOperation.getAlgStandard(xsId, uInfo, algType, new ICallback<XsBaseData<XsBodyStandarInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBodyStandarInfo> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                        Log.i(TAG, "getAlgStandard: " + xsBaseData);
                    }
                });
            } else if (operation instanceof BodyFatBLEOperation) {
                bodyFourBLEOperation.getAlgStandard(xsId, uInfo, algType, new ICallback<XsBaseData<XsBodyStandarInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBodyStandarInfo> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                        Log.i(TAG, "getAlgStandard: " + mGson.toJson(xsBaseData));
                    }
                });
            } else {
                bodyFatProBLEOperation.getAlgStandard(xsId, uInfo, algType, new ICallback<XsBaseData<XsBodyProStandarInfo>>() {
                    @Override
                    public void onCall(XsBaseData<XsBodyProStandarInfo> xsBaseData) {
                        callback.invoke(mGson.toJson(xsBaseData));
                        Log.i(TAG, "getAlgStandard: " + mGson.toJson(xsBaseData));
                    }
                });
            }
        }
        // 同步时间
        if ("syncDate".equals(func)) {
            String xsId = data.optString("xsId");
            int minute = data.optInt("minute");
            // Sent through the operation passed in. minute defaults to 0 when absent, and the reply
            // is the code as a plain string.
            operation.syncDate(xsId, minute, new ICallback<XsBaseData<SSdkCode>>() {
                @Override
                public void onCall(XsBaseData<SSdkCode> xsBaseData) {
                    callback.invoke("" + xsBaseData.getCode());
                }
            });
        }
        // 获取支持的功能
        if ("getSupportFunc".equals(func)) {
            String xsId = data.optString("xsId");
            // Every operation other than broadcast is cast to the BLE type. Broadcast operations
            // get no SDK call and no reply.
            if (!(operation instanceof BodyFatBrocastOperation)) {
                ((BodyBLEBodyScaleOperation) operation).getSupportFunc(xsId, new ICallback<XsBaseData<XsSupportFunction>>() {
                    @Override
                    public void onCall(XsBaseData<XsSupportFunction> xsBaseData) {
                        // This reply is serialized with a new default Gson, not the injected
                        // mGson, so any configuration on mGson does not apply here.
                        Log.i(TAG, "getSupportFunc: " + new Gson().toJson(xsBaseData));
                        callback.invoke(new Gson().toJson(xsBaseData));
                    }
                });
            }

        }
        // 设置功能心率
        if ("setFunctionHeartRate".equals(func)) {
            String xsId = data.optString("xsId");
            // isOpen defaults to false when absent. The operation passed in is used.
            boolean isOpen = data.optBoolean("isOpen");
            operation.setFunctionHeartRate(xsId, isOpen, new ICallback<XsBaseData<Integer>>() {
                @Override
                public void onCall(XsBaseData<Integer> xsBaseData) {
                    // The reply is the switch state after the request: the scale's state of 1
                    // in the response data confirms the requested value, anything else reports
                    // the opposite. For example, isOpen true with state 1 sends "true"; with
                    // state 0 it sends "false".
                    if (Integer.valueOf(1).equals(xsBaseData.getResponseData())) {
                        callback.invoke("" + isOpen);
                    } else {
                        callback.invoke("" + !isOpen);
                    }
                    Log.i(TAG, "onCall: ");
                }
            });
        }
    }

    /**
     * Accepts only numeric JSON values that hold an exact int. For example, 500 or 500.0 passes,
     * while 500.5, NaN, 3e10 or the string "500" fail.
     */
    private static boolean isIntegerResistanceValue(Object value) {
        if (!(value instanceof Number)) {
            return false;
        }
        // Widening to double lets one check cover Integer, Long and Double values from
        // JSONArray.get.
        double doubleValue = ((Number) value).doubleValue();
        // rint equality rejects fractional parts, and the bounds keep the later optInt from
        // truncating an out-of-range long.
        return !Double.isNaN(doubleValue)
                && !Double.isInfinite(doubleValue)
                && doubleValue == Math.rint(doubleValue)
                && doubleValue >= Integer.MIN_VALUE
                && doubleValue <= Integer.MAX_VALUE;
    }

    /**
     * Only for syncHistory: it sets algVersion in place on the record before serialization, and
     * only when the record has none.
     */
    private void fillAlgVersion(XsBaseData xsBaseData, String algVersion) {
        // Empty results and non-record payloads pass through unchanged.
        if (xsBaseData == null || xsBaseData.getResponseData() == null) return;
        Object responseData = xsBaseData.getResponseData();
        if (responseData instanceof XsBodyFatTestInfo) {
            XsBodyFatTestInfo info = (XsBodyFatTestInfo) responseData;
            XsBodyInfo bodyInfo = info.getBodyInfo();
            // An existing non-empty version is kept. For example, "" or null becomes the local
            // version, while a set value such as "v2" stays "v2".
            if (bodyInfo != null && (bodyInfo.algVersion == null || bodyInfo.algVersion.isEmpty())) {
                bodyInfo.algVersion = algVersion;
            }
        } else if (responseData instanceof XsBodyFatProTestInfo) {
            XsBodyFatProTestInfo info = (XsBodyFatProTestInfo) responseData;
            XsBodyProInfo bodyInfo = info.getBodyInfo();
            if (bodyInfo != null && (bodyInfo.algVersion == null || bodyInfo.algVersion.isEmpty())) {
                bodyInfo.algVersion = algVersion;
            }
        }
    }
}
