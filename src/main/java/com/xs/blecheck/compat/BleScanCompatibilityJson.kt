/*
 * Turns a scan result or a report into a JSON string with org.json, building nested objects from
 * the report summary and its per-mode summaries. Both public entry points share summaryToJson,
 * which calls modeSummaryToJson once for each mode entry.
 */
package com.xs.blecheck.compat

import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object BleScanCompatibilityJson {
    @Throws(JSONException::class)
    @JvmStatic
    fun toJson(result: BleScanCompatibilityResult): String {
        val root = JSONObject()
            .put("successful", result.successful)
            .put("errorCode", result.errorCode)
            .put("errorMessage", result.errorMessage)

        // The elvis branch runs only when report is null, so it writes JSONObject.NULL and the
        // summary key is always present.
        result.report?.let {
            root.put("summary", summaryToJson(it.summary))
        } ?: root.put("summary", JSONObject.NULL)

        return root.toString()
    }

    @Throws(JSONException::class)
    @JvmStatic
    fun toJson(report: BleScanCompatibilityReport): String {
        // Emits the summary object alone, without the successful and error fields that the result
        // overload adds.
        return summaryToJson(report.summary).toString()
    }

    @Throws(JSONException::class)
    private fun summaryToJson(summary: BleScanCompatibilitySummary): JSONObject {
        // The diagnosis code is written as its enum constant name, while modes are written as
        // their wireName.
        return JSONObject()
            .put("diagnosisCode", summary.diagnosisCode.name)
            .put("assessment", summary.assessment)
            .put("totalDeviceCount", summary.totalDeviceCount)
            .put("uniqueDeviceCount", summary.uniqueDeviceCount)
            .put("uniqueXsDeviceCount", summary.uniqueXsDeviceCount)
            .put("scaleFoundModes", JSONArray(summary.scaleFoundModes.map { it.wireName }))
            .put("modeResults", JSONArray(summary.modeResults.map { modeSummaryToJson(it) }))
    }

    @Throws(JSONException::class)
    private fun modeSummaryToJson(mode: BleScanModeSummary): JSONObject {
        return JSONObject()
            .put("mode", mode.mode.wireName)
            .put("durationMs", mode.durationMs)
            .put("startCode", mode.startCode)
            .put("successful", mode.successful)
            .put("deviceCount", mode.deviceCount)
            .put("xsDeviceCount", mode.xsDeviceCount)
            .put("errorMessage", mode.errorMessage)
    }
}
