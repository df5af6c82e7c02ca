/*
 * Small stateless helpers: string concatenation and StringBuilder appends, wrappers around Android
 * and CameraX logging, HashMap filling, float linear formulas, a Bluetooth scale command send,
 * reporting result codes to a JS callback, substring and list index arithmetic, CameraX surface
 * combination building and GLES texture binding. The object has no fields, so calls share no state
 * and can come in any order. Helpers that take a StringBuilder change the caller's builder, and
 * those that return a String return its whole contents, including any text it already held.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.opengl.GLES20
import android.util.Log
import android.view.ViewParent
import androidx.camera.core.CameraControl
import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.utils.futures.Futures
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.Fragment
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.stream.JsonReader
import com.renletor.renletor.unimodule.MyUniJSCallback
import com.ss.bluetooth.callback.ICallback
import com.ss.bluetooth.data.XsBaseData
import com.ss.bluetooth.sscore.SdkPresenter
import com.ss.bluetooth.sscore.command.Command
import com.ss.bluetooth.sscore.operation.body.BodyBLEBodyScaleOperation
import com.ss.bluetooth.ssenum.SSdkCode
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

/**
 * Helper methods for string building, logging and small calculations.
 */
object StringUtils {

    /**
     * String plus calls toString on the File, which gives the path as it was given to the File, so
     * the result is prefix followed by that path.
     */
    fun joinFile(prefix: String, file: File): String = prefix + file

    fun joinUri(prefix: String, uri: Uri): String = prefix + uri

    fun joinClass(prefix: String, clazz: Class<*>): String = prefix + clazz

    fun joinFragment(prefix: String, fragment: Fragment, suffix: String): String = prefix + fragment + suffix

    fun appendString(prefix: String, suffix: String): String =
        StringBuilder(prefix).append(suffix).toString()

    fun concatInt(prefix: String, number: Int): String =
        StringBuilder(prefix).append(number).toString()

    /**
     * StringBuilder(Int) treats number as the initial capacity, not as text, so builderInt(5, "a",
     * 7) returns "a7"; a negative number throws NegativeArraySizeException.
     */
    fun builderInt(number: Int, prefix: String, suffix: Int): String =
        StringBuilder(number).append(prefix).append(suffix).toString()

    /**
     * Integer arithmetic that can overflow silently; for example value 12, minValue 10, scale 3
     * and offset 1 give (12 - 10) * 3 + 1 = 7.
     */
    fun scaleOffset(value: Int, minValue: Int, scale: Int, offset: Int): Int =
        (value - minValue) * scale + offset

    fun joinInt(parent: String, number: Int): String = parent + number

    fun joinIntAround(prefix: String, middle: Int, suffix: String): String =
        prefix + middle + suffix

    fun joinLong(prefix: String, number: Long): String = prefix + number

    fun joinLongAround(prefix: String, middle: Long, suffix: String): String =
        prefix + middle + suffix

    /**
     * A null message is appended as the text "null".
     */
    fun joinObject(base: String, message: Any?): String = base + message

    @JvmStatic
    fun joinStrings(base: String, message: String): String = base + message

    fun joinThree(first: String, second: String, third: String): String =
        first + second + third

    fun joinTwoInts(prefix: String, first: Int, middle: String, second: Int): String =
        prefix + first + middle + second

    fun joinFour(first: String, second: String, third: String, fourth: String): String =
        first + second + third + fourth

    fun joinFive(first: String, second: String, third: String, fourth: String, fifth: String): String =
        first + second + third + fourth + fifth

    /**
     * The returned string is everything in builder after the append, not only the number and
     * suffix.
     */
    fun appendIntChar(builder: StringBuilder, number: Int, suffix: Char): String {
        return builder.append(number).append(suffix).toString()
    }

    fun appendIntString(builder: StringBuilder, number: Int, suffix: String): String {
        return builder.append(number).append(suffix).toString()
    }

    fun appendLongString(builder: StringBuilder, number: Long, suffix: String): String {
        return builder.append(number).append(suffix).toString()
    }

    fun appendStringChar(builder: StringBuilder, base: String, suffix: Char): String {
        return builder.append(base).append(suffix).toString()
    }

    fun appendTwoChars(builder: StringBuilder, first: String, second: Char, third: Char): String {
        return builder.append(first).append(second).append(third).toString()
    }

    fun appendThree(builder: StringBuilder, first: String, second: String, third: String): String {
        return builder.append(first).append(second).append(third).toString()
    }

    fun appendFour(builder: StringBuilder, first: String, second: String, third: String, fourth: String): String {
        return builder.append(first).append(second).append(third).append(fourth).toString()
    }

    /**
     * Leaves the package name and separator in builder, so later appends on the same builder
     * follow them.
     */
    fun appendPackageName(context: Context, builder: StringBuilder, separator: String): String {
        builder.append(context.packageName)
        builder.append(separator)
        return builder.toString()
    }

    fun appendClassName(clazz: Class<*>, builder: StringBuilder): String {
        builder.append(clazz.getName())
        return builder.toString()
    }

    fun appendPreviousPath(reader: JsonReader, builder: StringBuilder): String {
        builder.append(reader.previousPath)
        return builder.toString()
    }

    /**
     * toHexString reads the int as unsigned, so 255 gives "ff" and -1 gives "ffffffff", with no
     * leading zeros or prefix.
     */
    fun appendHex(input: Int, builder: StringBuilder): String {
        builder.append(Integer.toHexString(input))
        return builder.toString()
    }

    fun appendIntCharString(builder: StringBuilder, number: Int, c: Char, s: String) {
        builder.append(number).append(c).append(s)
    }

    @JvmStatic
    fun newBuilder(promptText: String): StringBuilder {
        return StringBuilder().append(promptText)
    }

    /**
     * The StringBuilder(String) constructor throws NullPointerException on a null promptText,
     * while a null dump is appended as "null".
     */
    fun newBuilderWithString(promptText: String?, dump: String?): StringBuilder {
        return StringBuilder(promptText).append(dump)
    }

    /**
     * Starts from an empty builder, so a null promptText or str becomes the text "null" instead of
     * throwing.
     */
    fun newBuilderLong(promptText: String?, number: Long, str: String?): StringBuilder {
        return StringBuilder().append(promptText).append(number).append(str)
    }

    fun newBuilderConcat(promptText: String?, dump: String): StringBuilder {
        return StringBuilder().append(promptText).append(dump)
    }

    @JvmStatic
    fun newBuilderIntString(promptText: String?, number: Int, str: String): StringBuilder {
        return StringBuilder().append(promptText).append(number).append(str)
    }

    /**
     * Appends all five arguments in order, with each null written as "null".
     */
    fun newBuilderFour(first: String?, second: String?, third: String?, fourth: String?, fifth: String?): StringBuilder {
        return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
    }

    fun newBuilderThree(first: String?, second: String?, third: String): StringBuilder {
        return StringBuilder().append(first).append(second).append(third)
    }

    fun newBuilderJoin(first: String, second: String, third: String): StringBuilder {
        return StringBuilder(first).append(second).append(third)
    }

    fun newBuilderFive(promptText: String?, firstNumber: Int, dump: String?, secondNumber: Int, str: String?): StringBuilder {
        return StringBuilder().append(promptText).append(firstNumber).append(dump).append(secondNumber).append(str)
    }

    /**
     * str is the log tag, and the message is dump followed by promptText, with a null part written
     * as "null".
     */
    fun logWarn(dump: String?, promptText: String?, str: String?) {
        Log.w(str, dump + promptText)
    }

    fun joinObjectString(dump: String?, promptText: Any?): String {
        return (dump + promptText).toString()
    }

    fun logExceptionError(dump: String?, promptText: Exception?, str: String?) {
        Log.e(str, dump + promptText)
    }

    fun logThrowableError(dump: String?, promptText: Throwable?, str: String?) {
        Log.e(str, dump + promptText)
    }

    /**
     * Goes through CameraX's Logger rather than android.util.Log, with str as the tag and the
     * three parts joined in order.
     */
    fun logCameraDebug(dump: String?, promptText: String?, dump1: String?, str: String?) {
        androidx.camera.core.Logger.d(str, dump + promptText + dump1)
    }

    fun logDebugInt(dump: String?, promptText: Int, str: String?) {
        Log.d(str, dump + promptText)
    }

    fun logErrorWithParent(
        dump: String?,
        promptText: ViewParent?,
        dump2: String?,
        str: String?,
        recyclerViewException: AbstractMethodError?
    ) {
        // Passing the error as the throwable argument makes Log.e print its stack trace after the
        // joined message.
        Log.e(str, dump + promptText + dump2, recyclerViewException)
    }

    fun putStringIntQuad(
        defaultIndex: Int,
        builder: HashMap<Any, Any>,
        id1: String,
        value: Int,
        center: String,
        id3: Int,
        valueOfDefault: String,
        id4: Int,
        id1Default: String
    ) {
        // Stores String keys with Int values: id1 to defaultIndex, center to value, valueOfDefault
        // to id3 and id1Default to id4. A repeated key keeps the value of the last put.
        builder[id1] = defaultIndex
        builder[center] = value
        builder[valueOfDefault] = id3
        builder[id1Default] = id4
    }

    fun putIntStringQuad(
        defaultIndex: Int,
        builder: HashMap<Any, Any>,
        id1: String,
        value: Int,
        center: String,
        id3: Int,
        valueOfDefault: String,
        id4: Int,
        id1Default: String
    ) {
        // Reverse of putStringIntQuad: Int keys map to String values, so equal ints among the four
        // keys overwrite one another.
        builder[defaultIndex] = id1
        builder[value] = center
        builder[id3] = valueOfDefault
        builder[id4] = id1Default
    }

    fun putStringIntEntries(
        defaultIndex: Int,
        builder: HashMap<Any, Any>,
        id1: String,
        value: Int,
        center: String,
        id3: Int,
        valueOfDefault: String,
        id4: Int,
        id1Default: String
    ) {
        // Stores the same four pairs, in the same order, as putStringIntQuad.
        builder[id1] = defaultIndex
        builder[center] = value
        builder[valueOfDefault] = id3
        builder[id1Default] = id4
    }

    @JvmStatic
    fun putCmdAndSend(
        cmd: Command,
        operation: BodyBLEBodyScaleOperation<*>,
        callback: ICallback<*>,
        sentCommand: Command
    ) {
        // Only cmd.cmd is used from cmd; the command actually sent is sentCommand, which may be a
        // different object.
        operation.putCmd(cmd.cmd, callback)
        // The callback is stored under cmd.cmd before this call, so it is already in place when
        // sendCommand runs.
        SdkPresenter.getInstance().sendCommand(sentCommand)
    }

    /**
     * Passes builder's full contents, which end with the data's code and the suffix, to the JS
     * callback as one string.
     */
    fun invokeWithCode(data: XsBaseData<*>, builder: StringBuilder, suffix: String, callback: MyUniJSCallback) {
        builder.append(data.getCode())
        builder.append(suffix)
        callback.invoke(builder.toString())
    }

    @JvmStatic
    fun invokeWithSdkCode(code: SSdkCode, builder: StringBuilder, suffix: String?, callback: MyUniJSCallback) {
        // Same as invokeWithCode, but the code comes from an SSdkCode; a null suffix is appended
        // as "null".
        builder.append(code.code)
        builder.append(suffix)
        callback.invoke(builder.toString())
    }

    fun scaleOffsetFloat(
        promptText: Float,
        defaultValue: Float,
        scale: Float,
        offset: Float
    ): Float {
        // Example: promptText 7.5, defaultValue 2.5, scale 2 and offset 1 give (7.5 - 2.5) * 2 + 1
        // = 11.
        return (promptText - defaultValue) * scale + offset
    }

    fun divScaleOffsetFloat(
        promptText: Float,
        defaultValue: Float,
        divisor: Float,
        offset: Float
    ): Float {
        // Float division does not throw, so a zero divisor gives Infinity or NaN. For example (10
        // - 4) / 2 + 1 = 4.
        return (promptText - defaultValue) / divisor + offset
    }

    fun solveLinear(value: Float, factor: Float, total: Float, divisor: Float): Float {
        // Solves value * factor + divisor * x = total for x; value 2, factor 3, total 12 and
        // divisor 2 give (12 - 6) / 2 = 3.
        return (total - value * factor) / divisor
    }

    fun appendLongStrings(builder: StringBuilder, number: Long, first: String, second: String) {
        builder.append(number).append(first).append(second)
    }

    fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String) {
        // Changes builder in place and returns nothing, so the caller reads the result from its
        // own builder.
        first.let { builder.append(it) }
        builder.append(second).append(third)
    }

    fun appendFourStrings(builder: StringBuilder, first: String, second: String, third: String, fourth: String) {
        first.let { builder.append(it) }
        builder.append(second).append(third).append(fourth)
    }

    fun appendMixed(builder: StringBuilder, firstNumber: Int, first: String, secondNumber: Int, second: String) {
        builder.append(firstNumber).append(first).append(secondNumber).append(second)
    }

    fun appendTwo(builder: StringBuilder, first: String, second: String): String {
        builder.append(first).append(second)
        return builder.toString()
    }

    fun appendBoolChar(builder: StringBuilder, flag: Boolean, suffix: Char): String {
        // The Boolean is appended as "true" or "false", followed by the char.
        builder.append(flag).append(suffix)
        return builder.toString()
    }

    fun appendStringCharString(builder: StringBuilder, first: String, c: Char, second: String) {
        first.let { builder.append(it) }
        builder.append(c).append(second)
    }

    @JvmStatic
    fun fileExists(path: String): Boolean {
        // A relative path is resolved against the process's working directory.
        return File(path).exists()
    }

    /**
     * optInt returns the parsed default when the key is missing or its value can't be converted to
     * an int.
     */
    fun optIntOrDefault(defaultText: String?, json: JSONObject, key: String): Int {
        // The default is parsed before optInt runs, so a null or non-numeric defaultText throws
        // NumberFormatException even when the key is present.
        return json.optInt(key, Integer.parseInt(defaultText))
    }

    fun substringOffset(text: String, endOffset: Int, start: Int): String {
        // endOffset is added to the length, so a negative value trims the end: "abcdef" with
        // endOffset -2 and start 1 gives substring(1, 4) = "bcd". An end below start or past the
        // length throws StringIndexOutOfBoundsException.
        return text.substring(start, text.length + endOffset)
    }

    fun substringTrimEnd(text: String, trimEnd: Int, start: Int): String {
        // trimEnd is subtracted from the length: "abcdef" with trimEnd 2 and start 1 gives "bcd".
        return text.substring(start, text.length - trimEnd)
    }

    fun immediateFailure(message: String): ListenableFuture<Void> {
        // The future has already failed with an IllegalArgumentException, so listeners see the
        // failure as soon as they attach.
        return Futures.immediateFailedFuture(IllegalArgumentException(message))
    }

    fun failCompleter(message: String, completer: CallbackToFutureAdapter.Completer<*>) {
        // Completes the future exceptionally, so anyone waiting on it receives
        // OperationCanceledException with this message.
        completer.setException(CameraControl.OperationCanceledException(message))
    }

    fun singletonHashMap(key: String, value: String): HashMap<String, String> {
        // Returns a mutable HashMap that starts with one entry.
        return hashMapOf(key to value)
    }

    fun addSurfaceConfig(
        combinationType: SurfaceConfig.ConfigType,
        type1: SurfaceConfig.ConfigSize,
        builder: SurfaceCombination,
        str: ArrayList<SurfaceCombination>,
        builder1: SurfaceCombination
    ): SurfaceCombination {
        // The config goes into builder while the list receives builder1. These are separate
        // parameters, so the list holds the new config only when the same object is passed for
        // both. The returned empty combination is for the next round.
        builder.addSurfaceConfig(SurfaceConfig.create(combinationType, type1))
        str.add(builder1)
        return SurfaceCombination()
    }

    fun addTwoSurfaceConfigs(
        pairType1: SurfaceConfig.ConfigType,
        combinationType: SurfaceConfig.ConfigSize,
        primaryCombination: SurfaceCombination,
        pairType2: SurfaceConfig.ConfigType,
        type1: SurfaceConfig.ConfigSize,
        str: ArrayList<SurfaceCombination>,
        builder1: SurfaceCombination
    ): SurfaceCombination {
        // Two configs are added to primaryCombination in order, and builder1, not
        // primaryCombination, is added to str.
        primaryCombination.addSurfaceConfig(
            SurfaceConfig.create(pairType1, combinationType)
        )
        primaryCombination.addSurfaceConfig(
            SurfaceConfig.create(pairType2, type1)
        )
        str.add(builder1)
        return SurfaceCombination()
    }

    fun bindTextures(
        texture: Int,
        tag: Int,
        promptText: Int,
        defaultIndex: Int,
        callback: Int,
        mixerIterations: Int,
        id: Int,
        drainIterations: Int
    ): Int {
        // The texture unit activated is the sum texture + tag + promptText. callback is bound as
        // the texture name on target defaultIndex, and mixerIterations becomes the active unit
        // afterwards. The returned id + drainIterations has nothing to do with the GL calls. GLES
        // calls need a current GL context on the calling thread.
        GLES20.glActiveTexture(texture + tag + promptText)
        GLES20.glBindTexture(defaultIndex, callback)
        GLES20.glActiveTexture(mixerIterations)
        return id + drainIterations
    }

    fun bindTextureTriple(mixerIterations: Int, target: Int, promptText: Int, defaultIndex: Int) {
        // Activates unit mixerIterations, binds texture promptText to target, then leaves
        // defaultIndex as the active unit.
        GLES20.glActiveTexture(mixerIterations)
        GLES20.glBindTexture(target, promptText)
        GLES20.glActiveTexture(defaultIndex)
    }
    /**
     * A negative index counts from the end: with size 5, index -1 gives the element at 4. A
     * non-negative index is always out of range and throws.
     */
    fun listGetOffset(list: List<*>, index: Int): Any? =
      list[list.size + index]
    /**
     * The angle goes straight to Math.cos, which takes radians; base 10, offset 2 and angle 0 give
     * 10 - 2 = 8.
     */
    fun cosOffset(degrees: Double, offset: Double, base: Double): Double =
      base - Math.cos(degrees) * offset
    /**
     * The angle is in radians for Math.sin; an angle of PI / 2 gives base + offset.
     */
    fun sinOffset(degrees: Double, offset: Double, base: Double): Double =
      base + Math.sin(degrees) * offset
}
