/*
 * Connects a Flutter method channel to body-composition calculations in the Myndk class. For each
 * call, the argument map is parsed into an Info profile plus any extra numbers, passed to one
 * Myndk method, and the fields of the returned object are copied into a map that goes back as a
 * JSON string. onAttachedToEngine must run first, because it creates the channel and registers
 * onMethodCall; onDetachedFromEngine unregisters it. Seven method names are handled inline with
 * repeated parsing code, and three delegate to private helpers that use FormulasConvert. Every
 * recognised call replies through success, and any failure becomes an empty string.
 */
package com.xs.formulas;

import androidx.annotation.NonNull;

import com.example.jnipack.AlgType;
import com.example.jnipack.FourElectrodeAlg;
import com.example.jnipack.FourElectrodeResult;
import com.example.jnipack.FourElectrodeStandard;
import com.example.jnipack.IdealBodyType;
import com.example.jnipack.Info;
import com.example.jnipack.InfoStandard;
import com.example.jnipack.Myndk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stateless apart from the channel reference, so the same instance can serve every call; each call
 * builds its own Info and result map.
 */
public class FormulasPlugin implements FlutterPlugin, MethodCallHandler {

  /**
   * Channel name that the Dart side must also use when it creates its MethodChannel, or calls
   * never reach this handler.
   */
  private static final String NAMESPACE = "com.xs.formulas/formulas";

  /// Channel to the Flutter side; its handler is cleared when the plugin is detached from the engine.
  private MethodChannel channel;

  /**
   * Runs when the Flutter engine attaches the plugin, and must come before any call can arrive.
   */
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The binary messenger comes from the binding, so the channel is tied to the engine that
    // attached this plugin.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAMESPACE);
    // After this line, every invocation on the channel is dispatched to onMethodCall on this
    // instance.
    channel.setMethodCallHandler(this);
  }

  /**
   * Dispatches on the method name with an if/else chain, and each branch replies to result exactly
   * once. A successful reply is JSON text. A failed one is the empty string "", never
   * result.error, so Dart callers must check for an empty string. Names that match no branch fall
   * through to notImplemented.
   */
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    // Combined call: one Myndk request returns both the measured values and their reference
    // ranges, all packed into one JSON object.
    if (call.method.equals("getBodyCompositionFourElectrodeDecode")) {
      try{
        // The arguments must be a HashMap. Any other type throws ClassCastException, and null
        // arguments throw on the first get. Both end in the empty-string reply.
        HashMap map = (HashMap) call.arguments;

        // Every required key is read with get(...).toString(), so a missing key or a null value
        // throws NullPointerException. Because parseInt accepts integers only, a Dart double such
        // as 30.0 becomes "30.0" and also fails, so sex and age must be sent as ints.
        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        // parseFloat accepts both "170" and "170.5", so height and weight may be sent as int or
        // double.
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        // 2 is the activity level used when the caller omits sportMode. A key that is present with
        // a null value still throws on toString.
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        // Without bhNationality the profile gets the literal "internal". Any other value is passed
        // through unchanged as its string form.
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        // bodyImpedance is required here, and its absence fails the whole call like any other
        // missing key.
        float bodyImpedance = Float.parseFloat(map.get("bodyImpedance").toString());

        // The same six profile fields are copied into a fresh Info in every inline branch, so
        // changing what the profile carries means editing each branch.
        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;

        // Only this call returns a FourElectrodeAlg, and that type carries both the measurement
        // fields and the ListMin/ListStandard/ListMax range fields copied below.
        FourElectrodeAlg f = Myndk.getBodyCompositionFourElectrodeDecode(info, bodyImpedance);

        // Keys match the field names one to one, and the Dart side reads values by these keys, so
        // renaming a key changes the JSON contract.
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMI", f.bhBMI);
        hashMap.put("bhBodyFatKg", f.bhBodyFatKg);
        hashMap.put("bhBodyFatFreeMassKg", f.bhBodyFatFreeMassKg);
        hashMap.put("bhBodyFatRate", f.bhBodyFatRate);
        hashMap.put("bhWaterKg", f.bhWaterKg);
        hashMap.put("bhWaterRate", f.bhWaterRate);
        hashMap.put("bhBoneKg", f.bhBoneKg);
        hashMap.put("bhBoneRate", f.bhBoneRate);
        hashMap.put("bhMuscleKg", f.bhMuscleKg);
        hashMap.put("bhMuscleRate", f.bhMuscleRate);
        hashMap.put("bhSkeletalMuscleKg", f.bhSkeletalMuscleKg);
        hashMap.put("bhSkeletalMuscleRate", f.bhSkeletalMuscleRate);
        hashMap.put("bhBodyFatSubCutKg", f.bhBodyFatSubCutKg);
        hashMap.put("bhBodyFatSubCutRate", f.bhBodyFatSubCutRate);
        hashMap.put("bhProteinRate", f.bhProteinRate);
        hashMap.put("bhProteinKg", f.bhProteinKg);
        hashMap.put("bhVFAL", f.bhVFAL);
        hashMap.put("bhBodyScore", f.bhBodyScore);
        hashMap.put("bhBodyAge", f.bhBodyAge);
        hashMap.put("bhBMR", f.bhBMR);
        hashMap.put("bhAMR", f.bhAMR);
        hashMap.put("bhBodyType", f.bhBodyType);
        hashMap.put("bhMuscleStorageLevel", f.bhMuscleStorageLevel);
        hashMap.put("bhMineralKg", f.bhMineralKg);
        // From here on, the range fields are copied. Some metrics have only Min and Max and no
        // Standard entry, so the set of keys differs per metric.
        hashMap.put("bhBMIListMin", f.bhBMIListMin);
        hashMap.put("bhBMIListStandard", f.bhBMIListStandard);
        hashMap.put("bhBMIListMax", f.bhBMIListMax);
        hashMap.put("bhWeightKgListMin", f.bhWeightKgListMin);
        hashMap.put("bhWeightKgListStandard", f.bhWeightKgListStandard);
        hashMap.put("bhWeightKgListMax", f.bhWeightKgListMax);
        hashMap.put("bhBodyFatRateListMin", f.bhBodyFatRateListMin);
        hashMap.put("bhBodyFatRateListStandard", f.bhBodyFatRateListStandard);
        hashMap.put("bhBodyFatRateListMax", f.bhBodyFatRateListMax);
        hashMap.put("bhWaterRateListMin", f.bhWaterRateListMin);
        hashMap.put("bhWaterRateListMax", f.bhWaterRateListMax);
        hashMap.put("bhSkeletalMuscleRateListMin", f.bhSkeletalMuscleRateListMin);
        hashMap.put("bhSkeletalMuscleRateListMax", f.bhSkeletalMuscleRateListMax);
        hashMap.put("bhBoneRateListMin", f.bhBoneRateListMin);
        hashMap.put("bhBoneRateListMax", f.bhBoneRateListMax);
        hashMap.put("bhProteinRateListMin", f.bhProteinRateListMin);
        hashMap.put("bhProteinRateListMax", f.bhProteinRateListMax);
        hashMap.put("bhMuscleRateListMin", f.bhMuscleRateListMin);
        hashMap.put("bhMuscleRateListMax", f.bhMuscleRateListMax);
        hashMap.put("bhVFALListMin", f.bhVFALListMin);
        hashMap.put("bhVFALListStandard", f.bhVFALListStandard);
        hashMap.put("bhVFALListMax", f.bhVFALListMax);
        hashMap.put("bhBodyFatSubCutRateListMin", f.bhBodyFatSubCutRateListMin);
        hashMap.put("bhBodyFatSubCutRateListMax", f.bhBodyFatSubCutRateListMax);
        hashMap.put("bhBodyFatSubCutKgListMin", f.bhBodyFatSubCutKgListMin);
        hashMap.put("bhBodyFatSubCutKgListMax", f.bhBodyFatSubCutKgListMax);
        hashMap.put("bhBodyFatFreeMassKgListMin", f.bhBodyFatFreeMassKgListMin);
        hashMap.put("bhBodyFatFreeMassKgListStandard", f.bhBodyFatFreeMassKgListStandard);
        hashMap.put("bhBodyFatFreeMassKgListMax", f.bhBodyFatFreeMassKgListMax);
        hashMap.put("bhMuscleStorageLevelListMin", f.bhMuscleStorageLevelListMin);
        hashMap.put("bhMuscleStorageLevelListStandard", f.bhMuscleStorageLevelListStandard);
        hashMap.put("bhMuscleStorageLevelListMax", f.bhMuscleStorageLevelListMax);
        hashMap.put("bhBMRLevelListMin", f.bhBMRLevelListMin);
        hashMap.put("bhBMRLevelListMax", f.bhBMRLevelListMax);
        hashMap.put("bhMineralKgListMin", f.bhMineralKgListMin);
        hashMap.put("bhMineralKgListMax", f.bhMineralKgListMax);
        // The result field of the Myndk object is forwarded unchanged and is not checked here, so
        // any status it carries is left to the caller.
        hashMap.put("result", f.result);
        // JSONObject is built from the whole map at once. Key order in the output is not fixed, so
        // consumers must look values up by name.
        JSONObject resultsJSON = new JSONObject(hashMap);
        // The reply is a String rather than a Map, so the Dart side has to decode the JSON itself.
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        // Any Exception from casting, parsing, the Myndk call or JSON building ends here and still
        // counts as success with an empty payload.
        result.success("");
      }  catch (Throwable throwable) {
        // Catching Throwable as well covers Errors, which the Exception clause does not, so the
        // Dart future completes even then.
        result.success("");
      }
    }
    else if (call.method.equals("getResultFourElectrodeDecode")) {
      // Measurement-only variant: the same inputs as the combined call, but the reply has no range
      // fields and adds algVersion.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        float bodyImpedance = Float.parseFloat(map.get("bodyImpedance").toString());

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;

        // Returns a FourElectrodeResult, which is the result type shared by the HR, direct and
        // algType-based variants below.
        FourElectrodeResult f = Myndk.getResultFourElectrodeDecode(info, bodyImpedance);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMI", f.bhBMI);
        hashMap.put("bhBodyFatKg", f.bhBodyFatKg);
        hashMap.put("bhBodyFatFreeMassKg", f.bhBodyFatFreeMassKg);
        hashMap.put("bhBodyFatRate", f.bhBodyFatRate);
        hashMap.put("bhWaterKg", f.bhWaterKg);
        hashMap.put("bhWaterRate", f.bhWaterRate);
        hashMap.put("bhBoneKg", f.bhBoneKg);
        hashMap.put("bhBoneRate", f.bhBoneRate);
        hashMap.put("bhMuscleKg", f.bhMuscleKg);
        hashMap.put("bhMuscleRate", f.bhMuscleRate);
        hashMap.put("bhSkeletalMuscleKg", f.bhSkeletalMuscleKg);
        hashMap.put("bhSkeletalMuscleRate", f.bhSkeletalMuscleRate);
        hashMap.put("bhBodyFatSubCutKg", f.bhBodyFatSubCutKg);
        hashMap.put("bhBodyFatSubCutRate", f.bhBodyFatSubCutRate);
        hashMap.put("bhProteinRate", f.bhProteinRate);
        hashMap.put("bhProteinKg", f.bhProteinKg);
        hashMap.put("bhVFAL", f.bhVFAL);
        hashMap.put("bhBodyScore", f.bhBodyScore);
        hashMap.put("bhBodyAge", f.bhBodyAge);
        hashMap.put("bhBMR", f.bhBMR);
        hashMap.put("bhAMR", f.bhAMR);
        hashMap.put("bhBodyType", f.bhBodyType);
        hashMap.put("bhMuscleStorageLevel", f.bhMuscleStorageLevel);
        hashMap.put("bhMineralKg", f.bhMineralKg);
        // algVersion is included so a later getStandardFourElectrodeDecode call can be given the
        // same value to fetch matching ranges.
        hashMap.put("algVersion", f.algVersion);
        hashMap.put("result", f.result);
        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getResultFourElectrodeHRDecode")) {
      // Same inputs as getResultFourElectrodeDecode plus a required heartRate.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        float bodyImpedance = Float.parseFloat(map.get("bodyImpedance").toString());
        // heartRate is parsed with parseInt, so like sex and age it must arrive as an integer, not
        // a double.
        int heartRate = Integer.parseInt(map.get("heartRate").toString());

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;

        // Heart rate is passed as a third argument, and its reply carries bhCI, which the plain
        // four-electrode result does not.
        FourElectrodeResult f = Myndk.getResultFourElectrodeHRDecode(info, bodyImpedance, heartRate);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMI", f.bhBMI);
        hashMap.put("bhBodyFatKg", f.bhBodyFatKg);
        hashMap.put("bhBodyFatFreeMassKg", f.bhBodyFatFreeMassKg);
        hashMap.put("bhBodyFatRate", f.bhBodyFatRate);
        hashMap.put("bhWaterKg", f.bhWaterKg);
        hashMap.put("bhWaterRate", f.bhWaterRate);
        hashMap.put("bhBoneKg", f.bhBoneKg);
        hashMap.put("bhBoneRate", f.bhBoneRate);
        hashMap.put("bhMuscleKg", f.bhMuscleKg);
        hashMap.put("bhMuscleRate", f.bhMuscleRate);
        hashMap.put("bhSkeletalMuscleKg", f.bhSkeletalMuscleKg);
        hashMap.put("bhSkeletalMuscleRate", f.bhSkeletalMuscleRate);
        hashMap.put("bhBodyFatSubCutKg", f.bhBodyFatSubCutKg);
        hashMap.put("bhBodyFatSubCutRate", f.bhBodyFatSubCutRate);
        hashMap.put("bhProteinRate", f.bhProteinRate);
        hashMap.put("bhProteinKg", f.bhProteinKg);
        hashMap.put("bhVFAL", f.bhVFAL);
        hashMap.put("bhBodyScore", f.bhBodyScore);
        hashMap.put("bhBodyAge", f.bhBodyAge);
        hashMap.put("bhBMR", f.bhBMR);
        hashMap.put("bhAMR", f.bhAMR);
        hashMap.put("bhBodyType", f.bhBodyType);
        hashMap.put("bhMuscleStorageLevel", f.bhMuscleStorageLevel);
        hashMap.put("bhMineralKg", f.bhMineralKg);
        hashMap.put("algVersion", f.algVersion);
        // bhCI is the only key this branch adds over the plain result map.
        hashMap.put("bhCI", f.bhCI);
        hashMap.put("result", f.result);
        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getStandardFourElectrodeDecode")) {
      // Range-only request: no impedance is read, but algVersion is required and chooses which set
      // of reference ranges Myndk returns.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        // A missing algVersion key fails the call, so callers need a version string, for example
        // the algVersion from an earlier result reply.
        String algVersion = map.get("algVersion").toString();

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;


        // FourElectrodeStandard holds only range fields, so every key below ends in ListMin,
        // ListStandard or ListMax.
        FourElectrodeStandard f = Myndk.getStandardFourElectrodeDecode(info, algVersion);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMIListMin", f.bhBMIListMin);
        hashMap.put("bhBMIListStandard", f.bhBMIListStandard);
        hashMap.put("bhBMIListMax", f.bhBMIListMax);
        hashMap.put("bhWeightKgListMin", f.bhWeightKgListMin);
        hashMap.put("bhWeightKgListStandard", f.bhWeightKgListStandard);
        hashMap.put("bhWeightKgListMax", f.bhWeightKgListMax);
        hashMap.put("bhBodyFatRateListMin", f.bhBodyFatRateListMin);
        hashMap.put("bhBodyFatRateListStandard", f.bhBodyFatRateListStandard);
        hashMap.put("bhBodyFatRateListMax", f.bhBodyFatRateListMax);
        hashMap.put("bhWaterRateListMin", f.bhWaterRateListMin);
        hashMap.put("bhWaterRateListMax", f.bhWaterRateListMax);
        hashMap.put("bhSkeletalMuscleRateListMin", f.bhSkeletalMuscleRateListMin);
        hashMap.put("bhSkeletalMuscleRateListMax", f.bhSkeletalMuscleRateListMax);
        hashMap.put("bhBoneRateListMin", f.bhBoneRateListMin);
        hashMap.put("bhBoneRateListMax", f.bhBoneRateListMax);
        hashMap.put("bhProteinRateListMin", f.bhProteinRateListMin);
        hashMap.put("bhProteinRateListMax", f.bhProteinRateListMax);
        hashMap.put("bhMuscleRateListMin", f.bhMuscleRateListMin);
        hashMap.put("bhMuscleRateListMax", f.bhMuscleRateListMax);
        hashMap.put("bhVFALListMin", f.bhVFALListMin);
        hashMap.put("bhVFALListStandard", f.bhVFALListStandard);
        hashMap.put("bhVFALListMax", f.bhVFALListMax);
        hashMap.put("bhBodyFatSubCutRateListMin", f.bhBodyFatSubCutRateListMin);
        hashMap.put("bhBodyFatSubCutRateListMax", f.bhBodyFatSubCutRateListMax);
        hashMap.put("bhBodyFatSubCutKgListMin", f.bhBodyFatSubCutKgListMin);
        hashMap.put("bhBodyFatSubCutKgListMax", f.bhBodyFatSubCutKgListMax);
        hashMap.put("bhBodyFatFreeMassKgListMin", f.bhBodyFatFreeMassKgListMin);
        hashMap.put("bhBodyFatFreeMassKgListStandard", f.bhBodyFatFreeMassKgListStandard);
        hashMap.put("bhBodyFatFreeMassKgListMax", f.bhBodyFatFreeMassKgListMax);
        hashMap.put("bhMuscleStorageLevelListMin", f.bhMuscleStorageLevelListMin);
        hashMap.put("bhMuscleStorageLevelListStandard", f.bhMuscleStorageLevelListStandard);
        hashMap.put("bhMuscleStorageLevelListMax", f.bhMuscleStorageLevelListMax);
        hashMap.put("bhBMRLevelListMin", f.bhBMRLevelListMin);
        hashMap.put("bhBMRLevelListMax", f.bhBMRLevelListMax);
        hashMap.put("bhMineralKgListMin", f.bhMineralKgListMin);
        hashMap.put("bhMineralKgListMax", f.bhMineralKgListMax);
        // The CI and heart-rate ranges appear in this reply but not in
        // getStandardDirectElectrodeDecode, which uses the same FourElectrodeStandard type without
        // copying them.
        hashMap.put("bhCIListMin", f.bhCIListMin);
        hashMap.put("bhCIListMax", f.bhCIListMax);
        hashMap.put("bhHeartRateListMin", f.bhHeartRateListMin);
        hashMap.put("bhHeartRateListMax", f.bhHeartRateListMax);

        // Unlike the result branches, no result field is copied here, so the Dart side gets ranges
        // with no status key.
        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getResultDirectElectrodeDecode")) {
      // The channel name says Electrode while the Myndk method called below is
      // getResultDirectCurrentDecode, so both names are needed when tracing this path.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        float bodyImpedance = Float.parseFloat(map.get("bodyImpedance").toString());

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;

        // This call takes the same two arguments as getResultFourElectrodeDecode and fills the
        // same FourElectrodeResult fields, so the reply keys are identical to that branch.
        FourElectrodeResult f = Myndk.getResultDirectCurrentDecode(info, bodyImpedance);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMI", f.bhBMI);
        hashMap.put("bhBodyFatKg", f.bhBodyFatKg);
        hashMap.put("bhBodyFatFreeMassKg", f.bhBodyFatFreeMassKg);
        hashMap.put("bhBodyFatRate", f.bhBodyFatRate);
        hashMap.put("bhWaterKg", f.bhWaterKg);
        hashMap.put("bhWaterRate", f.bhWaterRate);
        hashMap.put("bhBoneKg", f.bhBoneKg);
        hashMap.put("bhBoneRate", f.bhBoneRate);
        hashMap.put("bhMuscleKg", f.bhMuscleKg);
        hashMap.put("bhMuscleRate", f.bhMuscleRate);
        hashMap.put("bhSkeletalMuscleKg", f.bhSkeletalMuscleKg);
        hashMap.put("bhSkeletalMuscleRate", f.bhSkeletalMuscleRate);
        hashMap.put("bhBodyFatSubCutKg", f.bhBodyFatSubCutKg);
        hashMap.put("bhBodyFatSubCutRate", f.bhBodyFatSubCutRate);
        hashMap.put("bhProteinRate", f.bhProteinRate);
        hashMap.put("bhProteinKg", f.bhProteinKg);
        hashMap.put("bhVFAL", f.bhVFAL);
        hashMap.put("bhBodyScore", f.bhBodyScore);
        hashMap.put("bhBodyAge", f.bhBodyAge);
        hashMap.put("bhBMR", f.bhBMR);
        hashMap.put("bhAMR", f.bhAMR);
        hashMap.put("bhBodyType", f.bhBodyType);
        hashMap.put("bhMuscleStorageLevel", f.bhMuscleStorageLevel);
        hashMap.put("bhMineralKg", f.bhMineralKg);
        hashMap.put("algVersion", f.algVersion);
        hashMap.put("result", f.result);
        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getStandardDirectElectrodeDecode")) {
      // Direct-current counterpart of getStandardFourElectrodeDecode, with the same inputs
      // including the required algVersion.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        String algVersion = map.get("algVersion").toString();

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;


        // The reply stops at the mineral ranges, so the bhCIListMin, bhCIListMax,
        // bhHeartRateListMin and bhHeartRateListMax keys are absent for this mode.
        FourElectrodeStandard f = Myndk.getStandardDirectCurrentDecode(info, algVersion);

        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("bhBMIListMin", f.bhBMIListMin);
        hashMap.put("bhBMIListStandard", f.bhBMIListStandard);
        hashMap.put("bhBMIListMax", f.bhBMIListMax);
        hashMap.put("bhWeightKgListMin", f.bhWeightKgListMin);
        hashMap.put("bhWeightKgListStandard", f.bhWeightKgListStandard);
        hashMap.put("bhWeightKgListMax", f.bhWeightKgListMax);
        hashMap.put("bhBodyFatRateListMin", f.bhBodyFatRateListMin);
        hashMap.put("bhBodyFatRateListStandard", f.bhBodyFatRateListStandard);
        hashMap.put("bhBodyFatRateListMax", f.bhBodyFatRateListMax);
        hashMap.put("bhWaterRateListMin", f.bhWaterRateListMin);
        hashMap.put("bhWaterRateListMax", f.bhWaterRateListMax);
        hashMap.put("bhSkeletalMuscleRateListMin", f.bhSkeletalMuscleRateListMin);
        hashMap.put("bhSkeletalMuscleRateListMax", f.bhSkeletalMuscleRateListMax);
        hashMap.put("bhBoneRateListMin", f.bhBoneRateListMin);
        hashMap.put("bhBoneRateListMax", f.bhBoneRateListMax);
        hashMap.put("bhProteinRateListMin", f.bhProteinRateListMin);
        hashMap.put("bhProteinRateListMax", f.bhProteinRateListMax);
        hashMap.put("bhMuscleRateListMin", f.bhMuscleRateListMin);
        hashMap.put("bhMuscleRateListMax", f.bhMuscleRateListMax);
        hashMap.put("bhVFALListMin", f.bhVFALListMin);
        hashMap.put("bhVFALListStandard", f.bhVFALListStandard);
        hashMap.put("bhVFALListMax", f.bhVFALListMax);
        hashMap.put("bhBodyFatSubCutRateListMin", f.bhBodyFatSubCutRateListMin);
        hashMap.put("bhBodyFatSubCutRateListMax", f.bhBodyFatSubCutRateListMax);
        hashMap.put("bhBodyFatSubCutKgListMin", f.bhBodyFatSubCutKgListMin);
        hashMap.put("bhBodyFatSubCutKgListMax", f.bhBodyFatSubCutKgListMax);
        hashMap.put("bhBodyFatFreeMassKgListMin", f.bhBodyFatFreeMassKgListMin);
        hashMap.put("bhBodyFatFreeMassKgListStandard", f.bhBodyFatFreeMassKgListStandard);
        hashMap.put("bhBodyFatFreeMassKgListMax", f.bhBodyFatFreeMassKgListMax);
        hashMap.put("bhMuscleStorageLevelListMin", f.bhMuscleStorageLevelListMin);
        hashMap.put("bhMuscleStorageLevelListStandard", f.bhMuscleStorageLevelListStandard);
        hashMap.put("bhMuscleStorageLevelListMax", f.bhMuscleStorageLevelListMax);
        hashMap.put("bhBMRLevelListMin", f.bhBMRLevelListMin);
        hashMap.put("bhBMRLevelListMax", f.bhBMRLevelListMax);
        hashMap.put("bhMineralKgListMin", f.bhMineralKgListMin);
        hashMap.put("bhMineralKgListMax", f.bhMineralKgListMax);

        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getIdealBodyTypeDecode")) {
      // Besides the profile, this branch needs four extra floats, and all of them must be present.
      // The caller supplies the weight and mass values rather than having them computed here.
      try{
        HashMap map = (HashMap) call.arguments;

        int sex = Integer.parseInt(map.get("sex").toString());
        int age = Integer.parseInt(map.get("age").toString());
        float height = Float.parseFloat(map.get("height").toString());
        float weight = Float.parseFloat(map.get("weight").toString());
        int sportMode = 2;
        if(map.containsKey("sportMode")){
          sportMode = Integer.parseInt(map.get("sportMode").toString());
        }
        String nationality = "internal";
        if(map.containsKey("bhNationality")){
          nationality = map.get("bhNationality").toString();
        }

        // weightMin and weightStandard match the names of the weight range fields in the replies
        // above, so callers can feed those range values back in.
        float weightMin = Float.parseFloat(map.get("weightMin").toString());
        float weightStandard = Float.parseFloat(map.get("weightStandard").toString());
        float bodyFatKg = Float.parseFloat(map.get("bodyFatKg").toString());
        float muscleKg = Float.parseFloat(map.get("muscleKg").toString());

        Info info = new Info();
        info.bhNationality = nationality;
        info.bhSex = sex;
        info.bhAge = age;
        info.bhHeightCm = height;
        info.bhWeightKg = weight;
        info.bhActivityLevel = sportMode;

        // Unlike the other inline branches, impedance is not read at all, and the four floats are
        // passed to Myndk in the order shown.
        IdealBodyType f = Myndk.getIdealBodyTypeDecode(info, weightMin, weightStandard, bodyFatKg, muscleKg);

        Map<String, Object> hashMap = new HashMap<>();
        // The reply has only four keys and no result status field.
        hashMap.put("bhIdealWeightKg", f.bhIdealWeightKg);
        hashMap.put("bhWeightKgCon", f.bhWeightKgCon);
        hashMap.put("bhMuscleKgCon", f.bhMuscleKgCon);
        hashMap.put("bhBodyFatKgCon", f.bhBodyFatKgCon);
        JSONObject resultsJSON = new JSONObject(hashMap);
        result.success(resultsJSON.toString());

      } catch (Exception e) {
        result.success("");
      }  catch (Throwable throwable) {
        result.success("");
      }
    }
    else if (call.method.equals("getResultFourEleAlgDecode")) {
      // The three remaining names are handled by helpers that parse through FormulasConvert
      // instead of repeating the inline parsing.
      getResultFourEleAlgDecode(call, result);
    }
    else if (call.method.equals("getStandardFourEleAlgDecode")) {
      getStandardFourEleAlgDecode(call, result);
    }
    else if (call.method.equals("getInfoStandard")) {
      getInfoStandard(call, result);
    }
    else {
      // Tells the Dart side that no handler exists, so its call fails with MissingPluginException
      // rather than an empty string.
      result.notImplemented();
    }
  }

  /**
   * Builds Info from the map via FormulasConvert, adds impedance, heart rate and an AlgType, and
   * lets FormulasConvert turn the FourElectrodeResult into the reply map. The algorithm is chosen
   * by the AlgType argument rather than by the method name.
   */
  private void getResultFourEleAlgDecode(@NonNull MethodCall call, @NonNull Result result) {
    try{
      HashMap map = (HashMap) call.arguments;

      // Any exception thrown inside FormulasConvert is caught below like the others and yields the
      // empty-string reply.
      Info info = FormulasConvert.getUserInfo(map);
      float bodyImpedance = Float.parseFloat(map.get("bodyImpedance").toString());
      AlgType algType = FormulasConvert.getAlgType(map);
      // heartRate is read unconditionally, so this call fails without it even when the chosen
      // AlgType might not use it.
      int heartRate = Integer.parseInt(map.get("heartRate").toString());
      // The AlgType chooses the algorithm, so this one call covers what the separate name-based
      // branches above do.
      FourElectrodeResult f = Myndk.getResultFourEleAlgDecode(info, bodyImpedance, heartRate, algType);
      // The key set of the reply is decided by FormulasConvert.getResultFourData, not by this
      // class.
      Map<String, Object> hashMap = FormulasConvert.getResultFourData(f);
      JSONObject resultsJSON = new JSONObject(hashMap);
      result.success(resultsJSON.toString());

    } catch (Exception e) {
      result.success("");
    }  catch (Throwable throwable) {
      result.success("");
    }
  }
  /**
   * Range counterpart of getResultFourEleAlgDecode: it needs the profile and AlgType but no
   * impedance or heart rate.
   */
  private void getStandardFourEleAlgDecode(@NonNull MethodCall call, @NonNull Result result) {
    try{
      HashMap map = (HashMap) call.arguments;

      Info info = FormulasConvert.getUserInfo(map);
      AlgType algType = FormulasConvert.getAlgType(map);
      // AlgType is passed where the older standard branches pass an algVersion string.
      FourElectrodeStandard f = Myndk.getStandardFourEleAlgDecode(info, algType);
      // The reply keys come from FormulasConvert.getStandardFourData, so any change to the range
      // keys belongs there.
      Map<String, Object> hashMap = FormulasConvert.getStandardFourData(f);

      JSONObject resultsJSON = new JSONObject(hashMap);
      result.success(resultsJSON.toString());

    } catch (Exception e) {
      result.success("");
    }  catch (Throwable throwable) {
      result.success("");
    }
  }
  /**
   * Needs no user profile: only the AlgType is read from the arguments, and the reply depends on
   * nothing else.
   */
  private void getInfoStandard(@NonNull MethodCall call, @NonNull Result result) {

    try{
      HashMap map = (HashMap) call.arguments;

      // The arguments still have to be a HashMap, since getAlgType reads from it; null arguments
      // reach getAlgType as a null map.
      AlgType algType = FormulasConvert.getAlgType(map);
      // Whatever InfoStandard holds is passed to FormulasConvert.getInfoStandardData without
      // further checks here.
      InfoStandard f = Myndk.getInfoStandard(algType);
      Map<String, Object> hashMap = FormulasConvert.getInfoStandardData(f);

      JSONObject resultsJSON = new JSONObject(hashMap);
      result.success(resultsJSON.toString());

    } catch (Exception e) {
      result.success("");
    }  catch (Throwable throwable) {
      result.success("");
    }
  }
  /**
   * Called when the engine releases the plugin. The channel field must already be set by
   * onAttachedToEngine, or the next line throws NullPointerException.
   */
  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Passing null unregisters this instance, so later calls on the channel get no handler and the
    // plugin is no longer reachable from that engine.
    channel.setMethodCallHandler(null);
  }
}
