/*
 * Shared helpers for parse handlers: building the native Info input from user details, fanning a
 * parsed result out to listeners, and checking the display string. Subclasses call these from
 * their own execute.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.util.Log;

import com.example.jnipack.Info;
import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.IData;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

import org.json.JSONObject;

/**
 * 抽象基类，提供通用功能
 */
public abstract class AbstractBodyParseHandler implements BodyParseHandler {
    public static final String TAG = "BodyParseHandler";

    /**
     * 创建Info对象的工具方法
     */
    public Info getInfo(XsUserInfo userInfo) {
        // Copies age, sex, activity level, height and weight field by field; country code 156 sets
        // nationality to "internal", any other value to "external". userInfo must not be null.
        Info info = new Info();
        info.bhAge = userInfo.getAge();
        info.bhSex = userInfo.getSex();
        info.bhActivityLevel = userInfo.getActivityLevel();
        info.bhHeightCm = userInfo.getHeight();
        info.bhWeightKg = userInfo.getWeight();

        // 判断国籍
        if (userInfo.getCountryCode() == 156) {
            info.bhNationality = "internal";
        } else {
            info.bhNationality = "external";
        }

        return info;
    }

    /**
     * 通用的数据回调处理 - 同时处理业务回调和命令回调
     */
    public void invokeWeightCallback( List<ScaleOperation> registerList, CBType type, SendCmd sendCmd, IData data) {
        // Null data stops both passes; a null type skips only the persistent pass and a null
        // sendCmd only the command pass.
        if (data == null) {
            Log.e(TAG, "Data is null in invokeWeightCallback");
            return;
        }

        // 1. 调用业务数据回调（持久监听器）
        if (type != null && registerList != null) {
            for (ScaleOperation operation : registerList) {
                try {
                    // Persistent listeners get the data object itself; each call is wrapped so one
                    // throwing listener is logged and the rest still run.
                    ICallback customerCallback = operation.getPersistenceTypeCallback(type);
                    if (customerCallback != null) {
                        customerCallback.onCall(data);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in persistence callback for type: " + type, e);
                }
            }
        }

        // 2. 调用命令回调（一次性回调）
        if (sendCmd != null && registerList != null) {
            // 命令回调需要包装在XsBaseData中
            XsBaseData responseData = new XsBaseData();
            // Command callbacks instead receive one shared wrapper built once for the loop, marked
            // with the success code and holding data as its payload.
            responseData.setCode(SSdkCode.SUCCESS.getCode());
            responseData.setResponseData(data);

            for (ScaleOperation operation : registerList) {
                try {
                    ICallback commandCallback = operation.getCommandTypeCallback(sendCmd);
                    if (commandCallback != null) {
                        commandCallback.onCall(responseData);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in command callback for: " + sendCmd, e);
                }
            }
        }
    }

    /**
     * 验证体重是否有效
     */
    public boolean isDisplayInvalid(String display, JSONObject jsonObject) {
        // display must be non-null; an empty string logs the whole JSON object and counts as
        // invalid, while any other text, even spaces only, is valid.
        if (display.isEmpty()) {
            Log.i(TAG, new StringBuilder("here: ").append(jsonObject.toString()).toString());
            return true;
        }
        return false;
    }
}
