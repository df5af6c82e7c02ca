package com.drarebex.heartrate

/** 图像回调 */
interface OnImageCallback {
	/**预览图, Base64 */
 	fun onImage(file: String)



}
