/*
 * Routes JSON commands from a script-side caller to one of three body-scale SDK operation objects
 * and sends each result back through a MyUniJSCallback. handleFunction parses the request text,
 * picks a branch by its "func" string, reads arguments from the nested "data" object, and chooses
 * the target operation by testing the runtime class of the bodyScaleOperation argument or, in some
 * branches, by calling more than one operation. The three operation fields and the Gson instance
 * come from the constructor and are shared by every branch. Apart from the two algorithm-decoding
 * commands, which return their result directly, replies arrive in ICallback or UserCallback
 * handlers. Listener registrations and syncHistory reply through invokeAndKeepAlive; the other
 * commands reply through invoke.
 */
package com.renletor.renletor.operation;

import android.util.Log;

import hybrid.body.BodyListInvokeCallback;
import hybrid.body.BodyListReplyCallback;

import com.google.gson.Gson;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.callback.UserCallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsBodyFatProTestInfo;
import com.ss.bluetooth.data.XsBodyFatTestInfo;
import com.ss.bluetooth.data.XsBodyInfo;
import com.ss.bluetooth.data.XsBodyProInfo;
import com.ss.bluetooth.data.XsEncodeUserInfo;
import com.ss.bluetooth.data.XsFunctionState;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.BodyScaleOperation;
import com.ss.bluetooth.sscore.operation.body.BodyBLEBodyScaleOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBLEOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatBrocastOperation;
import com.ss.bluetooth.sscore.operation.body.BodyFatProBLEOperation;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xs.base.utils.SharedPreferencesUtil;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyUtils {
    /**
     * Shared serializer for nearly every reply. getSupportFunc alone builds a new default Gson, so
     * any settings on this field do not reach that reply.
     */
    public Gson gson ;
    /**
     * Target of the pro branch of most commands. getWifiList, getWifiConfigState,
     * setWifiStateCallback, setStateCallback, getResultEightElectrodeAlg and setFunctionHeartRate
     * call it whatever operation is passed in, so it has to be set even when another scale type is
     * active.
     */
    public BodyFatProBLEOperation proBleOperation;
    /**
     * Used for broadcast paths: the weight listeners and setUserInfo when the passed operation is
     * not pro or BLE-body, getAlgStandard when the passed operation is a broadcast one, and
     * four-electrode decoding when the parsed connection type is bleBroadcast.
     */
    public BodyFatBrocastOperation broadcastOperation;
    /**
     * Fallback target of the non-pro branch in most commands, so a broadcast operation passed in
     * is usually served by this BLE object. It is also called alongside proBleOperation in the
     * Wi-Fi list, Wi-Fi config state and Wi-Fi state listener branches.
     */
    public BodyFatBLEOperation bleOperation;


    /**
     * Stores the four references as given, without checks. In handleFunction the instanceof tests
     * mostly only choose which of these fields to call. The passed operation itself is called only
     * in setResultWeightCallback, setUserInfo, removeUser, removeAllUser, getAllUser and
     * getSupportFunc.
     */
    public BodyUtils(BodyFatProBLEOperation proBleOperation, BodyFatBrocastOperation broadcastOperation, BodyFatBLEOperation bleOperation, Gson gson) {
        this.proBleOperation = proBleOperation;
        this.broadcastOperation = broadcastOperation;
        this.bleOperation = bleOperation;
        this.gson = gson;
    }

    /**
     * Each if block compares func with a different literal, so a call runs at most one branch. An
     * unknown func matches none and sends no reply. object.toString() must yield JSON object text,
     * or the JSONObject constructor throws JSONException out of this method. Every branch except
     * setWifiStateCallback, setTempWeightCallback and setResultWeightCallback dereferences the
     * "data" object, so those other requests need to carry one.
     */
    public void handleFunction(Object object, MyUniJSCallback callback, BodyScaleOperation bodyScaleOperation) throws JSONException {
        //处理公共的功能
        JSONObject JsonData = new JSONObject(object.toString());
        // optString returns "" when "func" is missing, and "" matches no branch below, so such a
        // request is silently ignored.
        String func = JsonData.optString("func");

        // Missing fields fall back to the org.json opt defaults: pin and type become 0, and xsId
        // and name become "". A request with a BodyFatProBLEOperation goes to proBleOperation. Any
        // other operation, including a broadcast one, goes to bleOperation. This split recurs in
        // most branches below.
        if ("syncUserName".equals(func)) {
            //同步用户姓名到设备
            JSONObject param = JsonData.optJSONObject("data");
            String xsId = param.optString("xsId");
            String name = param.optString("name");
            int pin = param.optInt("pin");
            int type = param.optInt("type");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.syncUserName(xsId, pin, type, name, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        // The reply is the whole result object, code and response data together,
                        // serialized by the shared Gson.
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.syncUserName(xsId, pin, type, name, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("syncSevenDayData".equals(func)) {
            //同步七日小卡
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // The list is forwarded as text without parsing. If the caller sent a JSON array,
            // optString hands over that array's JSON string form.
            String list = jsonObject.optString("list");
            int type = jsonObject.optInt("type");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.syncSevenDayData(xsId, type, list, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        Log.i("SdkPluginUtils", "onCall: syncSevenDayData");
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.syncSevenDayData(xsId, type, list, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        Log.i("SdkPluginUtils", "onCall: syncSevenDayData");
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }


        }
        if ("setFunctionByType".equals(func)) {
            //按类型设置功能开关
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            int type = jsonObject.optInt("type");
            // optBoolean also accepts the strings "true" and "false". A missing or unparseable
            // value gives false, which asks the device to switch the function off.
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setFunctionByType(xsId, type, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.setFunctionByType(xsId, type, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("setFunctionPet".equals(func)) {
            //电子宠物功能开关
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // Same pro-or-ble routing as the other switches. The device's answer is returned
            // unchanged as serialized JSON.
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setFunctionPet(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.setFunctionPet(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("setFunctionWakeUp".equals(func)) {
            //唤醒功能
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setFunctionWakeUp(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.setFunctionWakeUp(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("getRemainingPower".equals(func)) {
            //获取剩余电量
            JSONObject jsonObject = JsonData.optJSONObject("data");
            // Only xsId is needed. The power level itself comes back inside the serialized result
            // object.
            String xsId = jsonObject.optString("xsId");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.getRemainingPower(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.getRemainingPower(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("syncUserWeight".equals(func)) {
            //同步体重秤的历史数据列表
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // An empty default string is passed when "list" is absent, rather than null.
            String list = jsonObject.optString("list", "");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                // The result object is cast but not inspected. Whichever operation answers, the
                // caller receives the literal string "0" when this callback fires.
                proBleOperation.bfSyncUserWeight(xsId, list, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        replyZero();
                    }

                    public void replyZero() {
                        callback.invoke("0");
                    }

                });
            } else {
                bleOperation.bfSyncUserWeight(xsId, list, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        replyZero();
                    }

                    public void replyZero() {
                        callback.invoke("0");
                    }


                });
            }


        }
        if ("syncUserTarget".equals(func)) {
            //同步用户目标
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            int pin = jsonObject.optInt("pin");
            int type = jsonObject.optInt("type");
            // Every target field defaults to 0 when absent. Times are read as long values and
            // passed through unchanged.
            long startTime = jsonObject.optLong("startTime", 0);
            long endTime = jsonObject.optLong("endTime", 0);
            // JSON numbers are read as double and narrowed to float. For example, a targetWeight
            // of 60.1 reaches the SDK as the nearest float, about 60.099998.
            float originalWeight = (float) jsonObject.optDouble("originalWeight", 0.0);
            float targetWeight = (float) jsonObject.optDouble("targetWeight", 0.0);
            long weightTime = jsonObject.optLong("weightTime", 0);
            float weightStatus = (float) jsonObject.optDouble("weightStatus", 0f);
            float originalFat = (float) jsonObject.optDouble("originalFat", 0f);
            float targetFat = (float) jsonObject.optDouble("targetFat", 0f);
            long fatTime = jsonObject.optLong("fatTime", 0);
            float fatStatus = (float) jsonObject.optDouble("fatStatus", 0f);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.syncUserTarget(xsId, pin, type, startTime, endTime, originalWeight, targetWeight, weightTime, weightStatus, originalFat, targetFat, fatTime, fatStatus, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.syncUserTarget(xsId, pin, type, startTime, endTime, originalWeight, targetWeight, weightTime, weightStatus, originalFat, targetFat, fatTime, fatStatus, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }


        }
        if ("getVoiceVolume".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            // The volume value itself is carried in the serialized result rather than extracted
            // here.
            String xsId = jsonObject.optString("xsId");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.getVoiceVolume(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.getVoiceVolume(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }


        }

        if ("setVoiceVolume".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // A missing volume becomes 0 and is sent to the device as a real setting, not skipped.
            int volume = jsonObject.optInt("volume", 0);

            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setVoiceVolume(xsId, volume, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.setVoiceVolume(xsId, volume, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }


        }
        if ("setFunctionVoiceSet".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // Same switch pattern as the pet and wake-up branches: isOpen defaults to false, and
            // the whole result is echoed back.
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setFunctionVoiceSet(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            } else {
                bleOperation.setFunctionVoiceSet(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }
        if ("getFunctionState".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");


            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.getFunctionState(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        // When response data is present, it is taken to be an XsFunctionState and
                        // converted with the result code into a JSONObject, whose text becomes the
                        // reply. If that conversion throws JSONException, the exception is only
                        // printed and the caller gets no reply.
                        XsBaseData xsBaseData = (XsBaseData) o;
                        try {
                            if (xsBaseData.getResponseData() != null) {
                                XsFunctionState xsFunctionState = (XsFunctionState) xsBaseData.getResponseData();
                                JSONObject jsonObject = xsFunctionState.toJsonForUniAppWrapped(xsBaseData.getCode());
                                callback.invoke(jsonObject.toString());
                            } else
                                callback.invoke(gson.toJson(xsBaseData));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                bleOperation.getFunctionState(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        // Same as the pro path except when response data is null: this path
                        // replies with only the serialized code, while the pro path serializes the
                        // whole result.
                        XsBaseData xsBaseData = (XsBaseData) o;
                        try {
                            if (xsBaseData.getResponseData() != null) {
                                XsFunctionState xsFunctionState = (XsFunctionState) xsBaseData.getResponseData();
                                JSONObject jsonObject = xsFunctionState.toJsonForUniAppWrapped(xsBaseData.getCode());
                                callback.invoke(jsonObject.toString());
                            } else
                                callback.invoke(gson.toJson(xsBaseData.getCode()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }
        if ("setFunctionBaby".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setFunctionBaby(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        // When response data is present, only that data is serialized, without the
                        // result code. If it is null, the pro path replies with the serialized
                        // code alone.
                        XsBaseData xsBaseData = (XsBaseData) o;
                        if (xsBaseData.getResponseData() != null)
                            callback.invoke(gson.toJson(xsBaseData.getResponseData()));
                        else
                            callback.invoke(gson.toJson(xsBaseData.getCode()));
                    }
                });
            } else {
                bleOperation.setFunctionBaby(xsId, isOpen, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        // If response data is null, this BLE path serializes the whole result
                        // object instead of just the code.
                        XsBaseData xsBaseData = (XsBaseData) o;
                        if (xsBaseData.getResponseData() != null)
                            callback.invoke(gson.toJson(xsBaseData.getResponseData()));
                        else
                            callback.invoke(gson.toJson(xsBaseData));
                    }
                });
            }

        }

        if ("getWifiList".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            int zone = jsonObject.optInt("zone", 0);
            String xsId = jsonObject.optString("xsId");

            // No instanceof test here: both proBleOperation and bleOperation are asked for the
            // list on every request. Each gets a different wrapper class, built from this utility
            // and the same script callback. zone defaults to 0.
            proBleOperation.getWifiList(xsId, zone, new BodyListReplyCallback(this, callback));
            bleOperation.getWifiList(xsId, zone, new BodyListInvokeCallback(this, callback));

        }


        if ("getResultFourEleAlgDecode".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // The variable named res500k is filled from the "resistance100k" key. It is passed as
            // the second resistance only on the BLE path; the broadcast path sends 0 instead.
            int res50k = jsonObject.optInt("resistance");
            int heartRate = jsonObject.optInt("heartRate");
            int res500k = jsonObject.optInt("resistance100k");
            int algType = jsonObject.optInt("algType");
            JSONObject jsonObject1 = jsonObject.optJSONObject("uInfo");
            // uInfo must be present in data, because its text is deserialized into an
            // XsEncodeUserInfo that is used here through the XsUserInfo type.
            XsUserInfo userInfo = gson.fromJson(jsonObject1.toString(), XsEncodeUserInfo.class);
            // If uInfo has no algVersion, the value stored under the xsId key in
            // SharedPreferencesUtil fills it. If that value is also null or empty, the field is
            // set to "", so this path never hands the decoder a null version.
            if (userInfo.getAlgVersion() == null || userInfo.getAlgVersion().isEmpty()) {
                String version = SharedPreferencesUtil.getString(xsId);
                if (version != null && !version.isEmpty()) {
                    userInfo.setAlgVersion(version);
                } else {
                    userInfo.setAlgVersion("");
                }
            }
            // The decoder is chosen from the connection type parsed out of xsId, not from
            // bodyScaleOperation. If parsing gives null, no decoder runs and the caller gets no
            // reply. Both decoders return their result at once, and it is sent with invoke.
            DeviceInfo deviceInfo = SdkPresenter.getInstance().parseXsId(xsId);
            if (deviceInfo != null) {
                if (deviceInfo.getConType() == DeviceConType.bleBroadcast) {
                    // The broadcast decoder takes no algorithm type, and its second resistance is
                    // fixed at 0. algType and res500k from the request are ignored here.
                    XsBaseData<XsBodyInfo> baseData = broadcastOperation.getResultFourEleAlgDecode(xsId, userInfo, res50k, 0, heartRate);
                    callback.invoke(gson.toJson(baseData));
                } else {
                    XsBaseData<XsBodyInfo> baseData = bleOperation.getResultFourEleAlgDecode(xsId, userInfo, res50k, res500k, heartRate, algType);
                    callback.invoke(gson.toJson(baseData));
                }
            }
        }

        if ("getResultEightElectrodeAlg".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            JSONObject jsonObject1 = jsonObject.optJSONObject("uInfo");
            XsUserInfo userInfo = gson.fromJson(jsonObject1.toString(), XsEncodeUserInfo.class);
            // Same version fallback as the four-electrode branch: the request value first, then
            // the stored value for xsId, then "".
            if (userInfo.getAlgVersion() == null || userInfo.getAlgVersion().isEmpty()) {
                String version = SharedPreferencesUtil.getString(xsId);
                if (version != null && !version.isEmpty()) {
                    userInfo.setAlgVersion(version);
                } else {
                    userInfo.setAlgVersion("");
                }
            }
            // "resistance" is expected to be the text of a JSON array with ten integers in a fixed
            // segment order. If the key is missing, optString gives "", and the JSONArray
            // constructor throws JSONException out of handleFunction.
            String resistance = jsonObject.optString("resistance");
            int heartRate = jsonObject.optInt("heartRate");
            int algType = jsonObject.optInt("algType");
            JSONArray jsonElements = new JSONArray(resistance);
            // Indices map in pairs of fat then muscle: 0-1 left arm, 2-3 right arm, 4-5 left leg,
            // 6-7 right leg, 8-9 trunk. For "[510,480,505,470,300,290,310,295,20,18]", leftArmFat
            // is 510 and trunkMuscle is 18. With "[510,480]", indices 2 to 9 read as 0 through
            // optInt.
            int leftArmFat = jsonElements.optInt(0);
            int leftArmMuscle = jsonElements.optInt(1);
            int rightArmFat = jsonElements.optInt(2);
            int rightArmMuscle = jsonElements.optInt(3);
            int leftLegFat = jsonElements.optInt(4);
            int leftLegMuscle = jsonElements.optInt(5);
            int rightLegFat = jsonElements.optInt(6);
            int rightLegMuscle = jsonElements.optInt(7);
            int trunkFat = jsonElements.optInt(8);
            int trunkMuscle = jsonElements.optInt(9);
            // The eight-electrode decoder is always proBleOperation, whatever operation was passed
            // in. The result is returned directly and sent once.
            XsBaseData<XsBodyProInfo> baseData = proBleOperation.getResultEightElectrodeAlg(xsId, userInfo, leftArmFat, leftArmMuscle, rightArmFat, rightArmMuscle, leftLegFat, leftLegMuscle, rightLegFat, rightLegMuscle, trunkFat, trunkMuscle, heartRate, algType);
            callback.invoke(gson.toJson(baseData));

        }

        if ("getWifiConfigState".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");

            // Both operations are queried with no instanceof test, and each callback replies
            // through the same script callback.
            proBleOperation.getWifiConfigState(xsId, new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    callback.invoke(gson.toJson(xsBaseData));

                }

            });
            bleOperation.getWifiConfigState(xsId, new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    callback.invoke(gson.toJson(xsBaseData));

                }
            });


        }
        if ("configWifi".equals(func)) {
            //xsId,ssid,psw,address,port
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            String ssId = jsonObject.optString("ssid");
            String psw = jsonObject.optString("psw");
            String url = jsonObject.optString("address");
            // A missing port becomes 0, and a missing ssid, psw or address becomes "". None of
            // them is checked before being sent.
            int port = jsonObject.optInt("port");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.configWifi(xsId, ssId, psw, url, port, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        // The reply is a numeric code as text. If the response data, taken to be
                        // an SSdkCode, is present, its code is serialized with Gson. Otherwise the
                        // result's own code is turned into a string.
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(gson.toJson(sSdkCode.getCode()));
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }

                    }
                });
                Log.i("SdkPluginUtils", "parseBodyScaleOperation: configWifi");
            } else {
                bleOperation.configWifi(xsId, ssId, psw, url, port, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(gson.toJson(sSdkCode.getCode()));
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }
                    }
                });
                Log.i("SdkPluginUtils", "parseBodyScaleOperation: configWifi");
            }


        }
        if ("wifiOTA".equals(func)) {
            //xsId,address
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // The address is passed as given. The reply uses the same code mapping as configWifi.
            String address = jsonObject.optString("address");

            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.wifiOTA(xsId, address, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        // The response data is treated as an SSdkCode. When it is absent, the
                        // reply falls back to the result's own code.
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(gson.toJson(sSdkCode.getCode()));
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }

                    }
                });
                Log.i("SdkPluginUtils", "parseBodyScaleOperation: configWifi");
            } else {
                bleOperation.wifiOTA(xsId, address, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(gson.toJson(sSdkCode.getCode()));
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }

                    }
                });
            }


        }
        if ("setWifiStateCallback".equals(func)) {
            String xsId;
            JSONObject jsonObject = JsonData.optJSONObject("data");
            // Unlike the other data-reading branches, this one tolerates a missing data object and
            // then registers with xsId "".
            if (jsonObject != null) {
                xsId = jsonObject.optString("xsId", "");
            } else {
                xsId = "";
            }


            // Registered on both operations. Replies go through invokeAndKeepAlive, like the other
            // listener registrations in this method.
            proBleOperation.setWifiStateCallback(xsId, new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    callback.invokeAndKeepAlive(gson.toJson(xsBaseData));

                }
            });
            bleOperation.setWifiStateCallback(xsId, new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    callback.invokeAndKeepAlive(gson.toJson(xsBaseData));

                }
            });
        }
        if ("setTempWeightCallback".equals(func)) {
            // For a pro operation, only the pro temporary-weight listener is set, and its events
            // are XsBodyFatProTestInfo objects. Otherwise three listeners feed the same script
            // callback: BLE temporary weight, broadcast temporary weight and broadcast final
            // weight. A non-pro caller therefore receives both temporary and final broadcast
            // readings through this one registration.
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                proBleOperation.setTempWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatProTestInfo xsBodyFatProTestInfo = (XsBodyFatProTestInfo) o;
                        Log.i("SdkPluginUtils", "setTempWeightCallback: " + xsBodyFatProTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatProTestInfo));

                    }
                });
            } else {
                bleOperation.setTempWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatTestInfo xsBodyFatTestInfo = (XsBodyFatTestInfo) o;
                        Log.i("SdkPluginUtils", "setTempWeightCallback: " + xsBodyFatTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatTestInfo));
                    }
                });
                broadcastOperation.setTempWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatTestInfo xsBodyFatTestInfo = (XsBodyFatTestInfo) o;
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatTestInfo));
                    }
                });
                broadcastOperation.setWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatTestInfo xsBodyFatTestInfo = (XsBodyFatTestInfo) o;
                        Log.i("SdkPluginUtils", "setWeightCallback: " + xsBodyFatTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatTestInfo));
                    }
                });
            }


        }
        if ("setStateCallback".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // Always registered on proBleOperation, whatever operation was passed in. Only xsId is
            // read from data.
            proBleOperation.setStateCallback(xsId, new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    callback.invokeAndKeepAlive(gson.toJson(xsBaseData));
                }
            });

        }
        if ("setResultWeightCallback".equals(func)) {
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                // The pro branch registers on the passed operation itself, which the instanceof
                // test has shown to be a pro one, rather than on the proBleOperation field.
                bodyScaleOperation.setResultWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatProTestInfo xsBodyFatProTestInfo = (XsBodyFatProTestInfo) o;
                        Log.i("SdkPluginUtils", "setResultWeightCallback: " + xsBodyFatProTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatProTestInfo));
                    }
                });
            } else {
                // In the non-pro case, both the BLE and the broadcast result listeners are set, so
                // either kind of scale reports its final result to the same callback.
                bleOperation.setResultWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatTestInfo xsBodyFatTestInfo = (XsBodyFatTestInfo) o;
                        Log.i("SdkPluginUtils", "setResultWeightCallback: " + xsBodyFatTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatTestInfo));
                    }
                });
                broadcastOperation.setResultWeightCallback(new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBodyFatTestInfo xsBodyFatTestInfo = (XsBodyFatTestInfo) o;
                        Log.i("SdkPluginUtils", "setTempWeightCallback: " + xsBodyFatTestInfo);
                        callback.invokeAndKeepAlive(gson.toJson(xsBodyFatTestInfo));
                    }
                });
            }

        }
        if ("syncHistory".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // The user number is read from the "userId" key and defaults to 0.
            int pin = jsonObject.optInt("userId", 0);
            // The test here is for BodyFatBLEOperation. Only that class goes to bleOperation;
            // every other operation, including a broadcast one, goes to proBleOperation.
            if (bodyScaleOperation instanceof BodyFatBLEOperation) {
                bleOperation.syncHistory(xsId, pin, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData baseData = (XsBaseData) o;
                        Log.i("SdkPluginUtils", "syncHistory: " + gson.toJson(baseData));
                        callback.invokeAndKeepAlive(gson.toJson(baseData));
                    }
                });
            } else {
                proBleOperation.syncHistory(xsId, pin, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData baseData = (XsBaseData) o;
                        Log.i("SdkPluginUtils", "syncHistory: " + gson.toJson(baseData));
                        callback.invokeAndKeepAlive(gson.toJson(baseData));
                    }
                });
            }
        }
        if ("setUserInfo".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            JSONObject jsonObject1 = jsonObject.optJSONObject("uInfo");
            // Here the user info stays typed as XsEncodeUserInfo and is passed to both setUserInfo
            // paths.
            XsEncodeUserInfo userInfo = gson.fromJson(jsonObject1.toString(), XsEncodeUserInfo.class);
            Log.i("SdkPluginUtils", "setUserInfo: " + userInfo.toString());
            // Pro and plain BLE operations are served through the passed object cast to
            // BodyBLEBodyScaleOperation. Any other operation goes to broadcastOperation.
            if (bodyScaleOperation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) bodyScaleOperation).setUserInfo(xsId, userInfo, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            Log.i("SdkPluginUtils", "setUserInfo: " + sSdkCode.name());
                            callback.invoke(sSdkCode.getCode() + "");
                        } else
                            callback.invoke(xsBaseData.getCode() + "");
                    }
                });
            } else {
                broadcastOperation.setUserInfo(xsId, userInfo, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        // The broadcast callback receives an SSdkCode directly rather than an
                        // XsBaseData. When it is null, the fixed text "12001" is sent instead of a
                        // code read from the device.
                        SSdkCode sSdkCode = (SSdkCode) o;
                        if (sSdkCode != null) {
                            Log.i("SdkPluginUtils", "setUserInfo: " + sSdkCode.name());
                            callback.invoke(sSdkCode.getCode() + "");
                        } else
                            callback.invoke("12001");
                    }
                });
            }

        }
        if ("removeUser".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            int pin = jsonObject.optInt("userId");
            // Only BodyBLEBodyScaleOperation instances are handled. For any other operation, no
            // call is made and no reply is sent. The user number comes from "userId", not "pin".
            if (bodyScaleOperation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) bodyScaleOperation).removeUser(xsId, pin, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }
                    }
                });
            }
        }
        if ("removeAllUser".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            if (bodyScaleOperation instanceof BodyFatProBLEOperation) {
                ((BodyFatProBLEOperation) bodyScaleOperation).removeAllUser(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }
                    }
                });
            } else {
                bleOperation.removeAllUser(xsId, new ICallback() {

                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }
                    }
                });
            }
        }

        if ("getAllUser".equals(func)) {

            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            if (bodyScaleOperation instanceof BodyBLEBodyScaleOperation) {
                ((BodyBLEBodyScaleOperation) bodyScaleOperation).getAllUser(xsId, new UserCallback() {
                    @Override
                    public void onResult(int maxCount, XsBaseData<List<XsUserInfo>> xsBaseData) {
                        HashMap<String, Object> map = new HashMap<>();
                        // A positive maxCount is sent with the result unchanged. Otherwise the
                        // result code is overwritten with SUCCESS and maxCount is reported as 0.
                        // For example, maxCount -1 gives {"maxCount":0,...} with a success code.
                        if (maxCount > 0) {
                            map.put("maxCount", maxCount);
                            map.put("xsBaseData", xsBaseData);
                            Log.i("SdkPluginUtils", "onCall: " + gson.toJson(map));
                        } else {
                            xsBaseData.setCode(SSdkCode.SUCCESS.getCode());
                            map.put("maxCount", 0);
                            map.put("xsBaseData", xsBaseData);
                        }
                        callback.invokeAndKeepAlive(gson.toJson(map));

                    }
                });
            }
        }
        if ("getAlgStandard".equals(func)) {
            Log.i("SdkPluginUtils", "getAlgStandard: ");
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            JSONObject jsonObject1 = jsonObject.optJSONObject("uInfo");
            // countryCode is read from uInfo, not from data. If it is absent, 156 is used, and the
            // next step writes 156 into uInfo so Gson sets that field too. For example, uInfo
            // without countryCode deserializes with 156, and uInfo with 840 is left untouched.
            int countryCode = jsonObject1.optInt("countryCode", 156);
            int algType = jsonObject.optInt("algType", 0);
            if (countryCode == 156)
                jsonObject1.put("countryCode", 156);
            XsUserInfo userInfo = gson.fromJson(jsonObject1.toString(), XsUserInfo.class);
            // Three-way routing by class: a broadcast operation goes to broadcastOperation, a
            // BodyFatBLEOperation to bleOperation, and any other to proBleOperation. All three
            // reply with the serialized result.
            if (bodyScaleOperation instanceof BodyFatBrocastOperation) {
                broadcastOperation.getAlgStandard(xsId, userInfo, algType, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        callback.invoke(gson.toJson(xsBaseData));
                        Log.i("SdkPluginUtils", "getAlgStandard: " + xsBaseData);
                    }
                });
            } else {
                if (bodyScaleOperation instanceof BodyFatBLEOperation) {
                    bleOperation.getAlgStandard(xsId, userInfo, algType, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData) o;
                            callback.invoke(gson.toJson(xsBaseData));
                            Log.i("SdkPluginUtils", "getAlgStandard: " + gson.toJson(xsBaseData));
                        }
                    });
                } else {
                    proBleOperation.getAlgStandard(xsId, userInfo, algType, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData) o;
                            callback.invoke(gson.toJson(xsBaseData));
                            Log.i("SdkPluginUtils", "getAlgStandard: " + gson.toJson(xsBaseData));
                        }
                    });
                }
            }

        }
        if ("syncDate".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // A missing minute becomes 0 and is still sent.
            int minute = jsonObject.optInt("minute");
            // Every operation except BodyFatBLEOperation goes to proBleOperation, including a
            // broadcast one. For a BodyFatBLEOperation, no call is made and no reply is sent.
            if (!(bodyScaleOperation instanceof BodyFatBLEOperation)) {
                proBleOperation.syncDate(xsId, minute, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        SSdkCode sSdkCode = (SSdkCode) xsBaseData.getResponseData();
                        if (sSdkCode != null) {
                            callback.invoke(sSdkCode.getCode() + "");
                        } else {
                            callback.invoke(xsBaseData.getCode() + "");
                        }
                    }
                });
            }
        }
        if ("getSupportFunc".equals(func)) {
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            // Any operation that is not a broadcast one is cast to BodyBLEBodyScaleOperation. The
            // branch therefore assumes that every non-broadcast operation passed in has that type.
            if (!(bodyScaleOperation instanceof BodyFatBrocastOperation)) {
                ((BodyBLEBodyScaleOperation) bodyScaleOperation).getSupportFunc(xsId, new ICallback() {
                    @Override
                    public void onCall(Object o) {
                        XsBaseData xsBaseData = (XsBaseData) o;
                        Log.i("SdkPluginUtils", "getSupportFunc: " + new Gson().toJson(xsBaseData));
                        callback.invoke(new Gson().toJson(xsBaseData));
                    }
                });
            }
        }
        if ("setFunctionHeartRate".equals(func)){
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            boolean isOpen = jsonObject.optBoolean("isOpen");

            // Always sent to proBleOperation. The reply is the text "true" or "false", not JSON.
            proBleOperation.setFunctionHeartRate(xsId, isOpen,new ICallback() {
                @Override
                public void onCall(Object o) {
                    XsBaseData xsBaseData = (XsBaseData) o;
                    Integer data = (Integer) xsBaseData.getResponseData();
                    // A response value of 1 echoes the requested state; any other value sends its
                    // opposite. For example, isOpen true with data 1 replies "true", and isOpen
                    // true with data 0 replies "false".
                    if (data==1){
                        callback.invoke(""+isOpen);
                    }else {
                        callback.invoke(""+!isOpen);
                    }
                }
            });
        }
        if ("syncUserRemInfo".equals(func)){
            JSONObject jsonObject = JsonData.optJSONObject("data");
            String xsId = jsonObject.optString("xsId");
            int type = jsonObject.optInt("type", 0);
            int userId = jsonObject.optInt("pin", 0);

            // type 0 means a query, in which only xsId and pin are used. Any other type writes
            // reminder settings with that type passed through.
            if(type == 0){
                // 查询提醒
                if(bodyScaleOperation instanceof BodyFatProBLEOperation){
                    proBleOperation.queryRemInfo(xsId, userId, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData)o;
                            callback.invoke(gson.toJson(xsBaseData));
                        }
                    });
                }else {
                    bleOperation.queryRemInfo(xsId, userId, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData)o;
                            callback.invoke(gson.toJson(xsBaseData));
                        }
                    });

                }
            }else {
                // total and the "weight" value (as minWeight) default to 0 and are sent only on
                // the write path. The weight is narrowed from double to float.
                int total = jsonObject.optInt("total", 0);
                float minWeight = (float) jsonObject.optDouble("weight", 0);
                String listStr = jsonObject.optString("list", "");
                // The list text is split on commas, and each piece keeps only its digits. For
                // example, "[3, 5,x7]" yields 3, 5 and 7. A piece such as "-2" becomes 2, and a
                // piece with no digits is dropped.
                ArrayList<Integer> list = new ArrayList<>();
                if(listStr != null && !listStr.isEmpty()) {
                    String[] parts = listStr.split(",");
                    for (String part : parts) {
                        // Integer.parseInt can still fail on a digit run too large for int, such
                        // as 99999999999. That piece is then logged and skipped, and the remaining
                        // entries are kept.
                        try {
                            String cleanedPart = part.replaceAll("[^0-9]", "");
                            if (!cleanedPart.isEmpty()) {
                                list.add(Integer.parseInt(cleanedPart));
                            }
                        } catch (NumberFormatException e) {
                            Log.e("SdkPluginUtils", "syncUserRemInfo: 解析list失败 " + part);
                        }
                    }
                }
                // The parsed list is sent with the same pro-or-ble routing as the query path, and
                // the whole result is echoed back.
                if(bodyScaleOperation instanceof BodyFatProBLEOperation){
                    proBleOperation.syncRemInfo(xsId, type, userId, total, minWeight, list, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData)o;
                            callback.invoke(gson.toJson(xsBaseData));
                        }
                    });
                }else {
                    bleOperation.syncRemInfo(xsId, type, userId, total, minWeight, list, new ICallback() {
                        @Override
                        public void onCall(Object o) {
                            XsBaseData xsBaseData = (XsBaseData)o;
                            callback.invoke(gson.toJson(xsBaseData));
                        }
                    });
                }
            }
        }

    }
}
