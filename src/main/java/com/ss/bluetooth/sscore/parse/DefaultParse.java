/*
 * Routes incoming device strings to the parser registered for each ParseType. init must run first:
 * it creates each class in PARSES by reflection, calls its init, and stores it in a static map
 * keyed by the parser's own getType. Before that, doParse and doParseForDevice only log that no
 * parser was found. doParse maps a CBType to a ParseType and swaps the passed callback for the one
 * SdkPresenter holds, while doParseForDevice passes a ReceiveCmd through unchanged. setDevice
 * forwards the connected device to every registered parser, and parser failures are logged rather
 * than rethrown.
 */
package com.ss.bluetooth.sscore.parse;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.parse.common.DataParse;
import com.ss.bluetooth.sscore.parse.common.DeviceParse;
import com.ss.bluetooth.sscore.parse.common.ErrorParse;
import com.ss.bluetooth.sscore.parse.common.StatusParse;
import com.ss.bluetooth.sscore.parse.scale.BabyParse;
import com.ss.bluetooth.sscore.parse.scale.BodyParse;
import com.ss.bluetooth.sscore.parse.scale.KitchenParse;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.xshq.sdk.Protocol;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

 public enum DefaultParse {
     instance;

     /**
      * The order in which parser classes are created is fixed here, and the list is wrapped
      * unmodifiable, so the set of classes cannot change at runtime.
      */
     @SuppressWarnings("unchecked")
     private static final List<Class<? extends IParse>> PARSES = Collections.unmodifiableList(
             createParseList());

    /**
     * Static and concurrent, so one map is shared by all callers and can be read while init or
     * setDevice runs on another thread.
     */
    private static final Map<ParseType, IParse> parseMaps = new ConcurrentHashMap<>();
    public Protocol protocol = new Protocol();

    private static List<Class<? extends IParse>> createParseList() {
        ArrayList<Class<? extends IParse>> list = new ArrayList<>();
        list.add(DeviceParse.class);
        list.add(DataParse.class);
        list.add(StatusParse.class);
        list.add(BodyParse.class);
        list.add(BabyParse.class);
        list.add(KitchenParse.class);
        list.add(TapParse.class);
        list.add(HeightParse.class);
        list.add(ErrorParse.class);
        return list;
    }

     public void doParse(CBType cbType, String data, ICallback callback) {
        try {
            // Starts as data, so types that fall to default are parsed as device data with the
            // caller's own callback.
            ParseType parseType = ParseType.data;
            switch (cbType) {
                case deviceData:
                    parseType = ParseType.data;
                    // For each known type, the caller's callback is replaced by the one registered
                    // in SdkPresenter. That callback may be null, and the parser receives it as
                    // is.
                    callback = SdkPresenter.getInstance().getCallback(CBType.deviceData);
                     break;
                 case deviceFound:
                    parseType = ParseType.foundDevice;
                    callback = SdkPresenter.getInstance().getCallback(CBType.deviceFound);
                     break;
                 case operation:
                    parseType = ParseType.operation;
                    callback = SdkPresenter.getInstance().getCallback(CBType.operation);
                     break;
                case deviceStatus:
                    parseType = ParseType.status;
                    callback = SdkPresenter.getInstance().getCallback(CBType.deviceStatus);
                     break;
                case error:
                case connect:
                     // error and connect share the connect callback, which is fetched and then
                     // removed, so it serves a single message.
                     parseType = ParseType.error;
                     callback = SdkPresenter.getInstance().getCallback(CBType.connect);
                     SdkPresenter.getInstance().offCallbackByType(CBType.connect);
                     break;
                case deviceHardware:
                     // Hardware data bypasses the parsers and goes straight to a one-shot
                     // callback, which is removed even when it was null.
                     callback = SdkPresenter.getInstance().getCallback(CBType.deviceHardware);
                     if (callback != null) {
                         callback.onCall(data);
                     }
                     SdkPresenter.getInstance().offCallbackByType(CBType.deviceHardware);
                     return;
                 case bleState:
                     try {
                         // valueOf throws for a name not in BluetoothStateEnum or for null data.
                         // Either case is logged and the message is dropped.
                         BluetoothStateEnum ble = BluetoothStateEnum.valueOf(data);
                         callback = SdkPresenter.getInstance().getCallback(CBType.bleState);
                         if (callback != null) {
                             callback.onCall(ble);
                         }
                     } catch (Exception e) {
                         Log.e("DefaultParse", "Error handling bleState: " + e.getMessage(), e);
                     }
                     return;
                 case undefined:
                     // Undefined types are only logged, with no parser or callback involved.
                     Log.w("DefaultParse", "Received undefined cbType with data: " + data);
                     return;
                 default:
                     // Other types are parsed as data with the given callback
                     break;

             }

             // A missing entry means init has not run or that parser failed to construct.
             IParse parse = parseMaps.get(parseType);
             if (parse != null) {
                 parse.doParse(data, callback);
             } else {
                 Log.w("DefaultParse", "No parser found for type: " + parseType + ", cbType: " + cbType);
             }
         } catch (Exception e) {
             Log.e("DefaultParse", "Error in doParse for cbType " + cbType + ": " + e.getMessage(), e);
         }
     }

     public void doParseForDevice(ParseType parseType, String data, ReceiveCmd receiveCmd) {
         try {
            IParse parser = parseMaps.get(parseType);
             if (parser != null) {
                 parser.doParse(data, receiveCmd);
             } else {
                 Log.w("DefaultParse", "No parser found for type: " + parseType);
             }
        } catch (Exception e) {
            Log.e("DefaultParse", "Error parsing for type " + parseType + ": " + e.getMessage(), e);
        }
    }

    public void init() throws IllegalAccessException, InstantiationException {
        // Clearing first lets init be called again to rebuild every parser from scratch.
        parseMaps.clear();
        for (Class<? extends IParse> parseClass : PARSES) {
            try {
                // newInstance needs a public no-argument constructor. A class that fails is logged
                // and skipped while the rest still register. If two parsers return the same
                // ParseType, the later one in PARSES replaces the earlier.
                IParse parse = parseClass.newInstance();
                parse.init();
                parseMaps.put(parse.getType(), parse);
            } catch (Exception e) {
                Log.e("DefaultParse", "Failed to initialize parser: " + parseClass.getSimpleName(), e);
            }
        }
        Log.d("DefaultParse", "Initialized " + parseMaps.size() + " parsers");
    }

    public void setDevice(DeviceInfo deviceInfo) {
        try {
            // Only parsers that override setDevice do anything with the device; the interface
            // default ignores it.
            for (IParse parse : parseMaps.values()) {
                if (parse != null) {
                    parse.setDevice(deviceInfo);
                }
            }
            Log.d("DefaultParse", "Device set for " + parseMaps.size() + " parsers");
        } catch (Exception e) {
            Log.e("DefaultParse", "Error setting device: " + e.getMessage(), e);
        }
    }
}
