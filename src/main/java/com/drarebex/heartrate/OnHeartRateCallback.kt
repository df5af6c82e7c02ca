package com.drarebex.heartrate

/** 心率回调 */
interface OnHeartRateCallback {
	/**回调
	 *  bpm：心率值，0表示计算中
	 *  stage: 0007,0105,0909,1100 指示当前计算阶段
	 *  finish: 计算进度
	 *  quality:信号质量 0-1 */
	fun onHeartRate(bpm: Int, stage:Int,  finish: Int, percent: Int, quality: Double)



}
