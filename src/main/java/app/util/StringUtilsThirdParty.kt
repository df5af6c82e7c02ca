/*
 * Helpers that append one value to a caller's StringBuilder or join two strings, then return the
 * text or pass it with a tag to a third-party logger. A few also wrap fastjson lexer and
 * ASM-writer calls, an RTMP handler message, a Firebase protobuf field descriptor and a Kotlin
 * Ref. The object keeps no state. Each builder passed in is changed in place, so its earlier
 * content stays at the front of every result.
 */
package app.util

import android.content.Context
import android.os.Message
import androidx.recyclerview.widget.RecyclerView
import cn.jiguang.w.f_2
import cn.jpush.android.helper.Logger
import com.alibaba.fastjson.asm.Label
import com.alibaba.fastjson.asm.MethodWriter
import com.alibaba.fastjson.parser.JSONLexerBase
import com.alibaba.fastjson.parser.JSONScanner
import com.alibaba.fastjson.parser.deserializer.ASMDeserializerFactory
import com.bun.miitmdid.provider.zte.MsaClient
import com.github.faucamp.simplertmp.RtmpHandler
import com.github.faucamp.simplertmp.amf.AmfString
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.huawei.hms.support.log.HMSLog
import com.huawei.secure.android.common.encrypt.utils.b_2
import com.kwad.sdk.core.e.c_2
import com.kwad.sdk.h_2
import com.taobao.weex.utils.WXLogUtils
import com.umeng.commonsdk.debug.UMLogUtils
import com.vivo.push.util.p
import kotlin.jvm.internal.Ref

// Left out of the build (pom LEAVE-OUTS): functions moved unchanged from StringUtils.kt that wrap
// obfuscated or unobtainable third-party internals; nothing calls them.
/**
 * Helper methods for string building, logging and small calculations.
 */
object StringUtilsThirdParty {
    /**
     * The builder is changed in place, so the returned string is everything it already held plus
     * the URL text; "a" plus the URL gives "a" followed by that text.
     */
    fun appendUrlLog(url: String, builder: StringBuilder): String {
        builder.append(UMLogUtils.makeUrl(url))
        return builder.toString()
    }

    fun appendExceptionLabel(recyclerView: RecyclerView, builder: StringBuilder): String {
        builder.append(recyclerView.exceptionLabel())
        return builder.toString()
    }

    /**
     * A null suffix is appended as the four characters "null", because StringBuilder.append does
     * that with a null String.
     */
    fun appendSdkVersion(builder: StringBuilder, suffix: String?): String {
        builder.append(h_2.QN()).append(suffix)
        return builder.toString()
    }

    /**
     * Joining two nullable Strings with + in Kotlin turns each null into "null", so a null dump
     * with prompt "x" logs "nullx". The tag str is the first argument.
     */
    fun logDebugLogger(dump: String?, promptText: String?, str: String?) {
        Logger.d(str, dump + promptText)
    }

    /**
     * A Throwable joined with + contributes its toString(), which is the class name and, when
     * present, the message.
     */
    fun logWarnThrowable(dump: String?, promptText: Throwable?, str: String?) {
        Logger.w(str, dump + promptText)
    }

    fun logVerboseWarn(dump: String?, promptText: Throwable?, str: String?) {
        Logger.ww(str, dump + promptText)
    }

    /**
     * The stack trace is appended before logging, so the caller's builder keeps it afterwards.
     */
    fun logStackTrace(promptText: Throwable?, builder: StringBuilder, str: String?) {
        builder.append(WXLogUtils.getStackTrace(promptText))
        WXLogUtils.e(str, builder.toString())
    }

    fun logDebugThrowable(dump: String?, promptText: Throwable?, str: String?) {
        Logger.d(str, dump + promptText)
    }

    /**
     * A null exception message is appended as "null". The tag is passed first and the built text
     * second.
     */
    fun logHmsError(promptText: Exception, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        HMSLog.e(str, builder.toString())
    }

    fun logJiguangInfo(dump: String?, promptText: Throwable?, str: String?) {
        f_2.i(str, dump + promptText)
    }

    fun logJiguangError(promptText: Exception, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        cn.jiguang.commons.w.a.c(str, builder.toString())
    }

    fun logJiguangFatal(promptText: Exception, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        cn.jiguang.commons.w.a.f(str, builder.toString())
    }

    fun logFiInfo(promptText: Throwable, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        f_2.i(str, builder.toString())
    }

    fun logJiguangLog(dump: String?, promptText: Throwable?, str: String?) {
        f_2.l(str, dump + promptText)
    }

    /**
     * This makes the same call as logJiguangFatal and differs only in taking a Throwable instead
     * of an Exception.
     */
    fun logJiguangMessage(promptText: Throwable, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        cn.jiguang.commons.w.a.f(str, builder.toString())
    }

    /**
     * Three arguments are passed in order: the parameter named message, the built text, then
     * cause, which may be null.
     */
    fun logJiguangWithCause(promptText: Exception, builder: StringBuilder, message: String?, cause: Exception?) {
        builder.append(promptText.message)
        cn.jiguang.commons.w.a.a(message, builder.toString(), cause)
    }

    /**
     * Integer.toHexString writes lower-case digits with no prefix, and negatives as their unsigned
     * 32-bit form: 255 gives "ff" and -1 gives "ffffffff".
     */
    fun logHex(promptText: Int, builder: StringBuilder, str: String?) {
        builder.append(Integer.toHexString(promptText))
        c_2.d(str, builder.toString())
    }

    fun logHmsInfo(dump: String?, promptText: Int, str: String?) {
        HMSLog.i(str, dump + promptText)
    }

    fun logIntBuilder(promptText: Int, builder: StringBuilder, str: String?) {
        builder.append(promptText)
        c_2.d(str, builder.toString())
    }

    /**
     * The roles differ from the names: promptText is the StringBuilder that grows, str is the text
     * appended, and the String called builder is the tag.
     */
    fun logBuilder(promptText: StringBuilder, str: String?, builder: String?) {
        promptText.append(str)
        c_2.d(builder, promptText.toString())
    }

    fun logPushWarn(promptText: Throwable, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        Logger.w(str, builder.toString())
    }

    fun logPushError(promptText: Exception, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        p.a(str, builder.toString())
    }

    fun logPushVerbose(promptText: Throwable, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        Logger.ww(str, builder.toString())
    }

    fun logSecureError(promptText: Exception, builder: StringBuilder, str: String?) {
        builder.append(promptText.message)
        b_2.b(str, builder.toString())
    }

    /**
     * The parameter named map is the key and builder is the target map. An existing entry under
     * that key is replaced.
     */
    fun putAmfString(
        str: String,
        defaultValue: Boolean,
        builder: MutableMap<String, Any>,
        map: String
    ) {
        builder[map] = AmfString(str, defaultValue)
    }

    /**
     * The three offsets are added as Int, so a sum past Int.MAX_VALUE wraps negative before y0
     * receives it. For example, 10 + 2 + 1 reads position 13.
     */
    fun charAtOffset(base: Int, offset: Int, extra: Int, builder: JSONLexerBase): Char {
        return builder.y0(base + offset + extra)
    }

    fun sendKsLog(str: String?, tag: Int, promptText: String?) {
        c_2.d(promptText, StringBuilder(str).append(tag).toString())
    }

    fun sendKsLogPair(prefix: String?, value: String?, tag: String?) {
        c_2.d(tag, StringBuilder(prefix).append(value).toString())
    }

    fun sendKsLogBoolean(prefix: String?, flag: Boolean, tag: String?) {
        c_2.d(tag, StringBuilder(prefix).append(flag).toString())
    }

    fun scannerCharAt(base: Int, offset: Int, extra: Int, scanner: JSONScanner): Char {
        return scanner.y0(base + offset + extra)
    }

    /**
     * The message is wrapped in an IllegalStateException and sent as the Message's obj, with str
     * as its what code. sendToTarget posts it to the handler that made it.
     */
    fun sendRtmpError(message: String, builder: RtmpHandler, str: Int) {
        val iae = IllegalStateException(message)
        val msg: Message = builder.obtainMessage(str, iae)
        msg.sendToTarget()
    }

    /**
     * The tag is wrapped in an AtProtobuf property and attached before build(), so the returned
     * descriptor carries that tag.
     */
    fun withProtobufTag(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
        return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()
    }

    /**
     * The returned ObjectRef is new and its element starts as null; t goes only to MsaClient.z0.
     */
    fun <T> refObject(t: T?): Ref.ObjectRef<T?> {
      MsaClient.z0(t)
      return Ref.ObjectRef<T?>()
    }
    /**
     * c receives defaultIndex and the value context.e returns for callback, and only after that is
     * d called with callback1.
     */
    fun writeContextLabel(context: ASMDeserializerFactory.Context, callback: String, builder: MethodWriter, defaultIndex: Int, callback1: Int) {
        builder.c(defaultIndex, context.e(callback))
        builder.d(callback1)
    }
    /**
     * d with defaultIndex is called before a receives callback and the label.
     */
    fun writeJump(defaultIndex: Int, builder: MethodWriter, callback: Int, promptText: Label) {
        builder.d(defaultIndex)
        builder.a(callback, promptText)
    }
}
