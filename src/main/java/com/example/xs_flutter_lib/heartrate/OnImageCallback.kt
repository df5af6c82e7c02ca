/*
 * Callback that delivers a result image as a nullable string.
 */
package com.example.xs_flutter_lib.heartrate

interface OnImageCallback {

    /**
     * 结果图像回调
     */
    fun onImage(data: String?)
}
