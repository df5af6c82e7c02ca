/*
 * Subclasses the JPush SDK's JCommonService with no changes, giving the app its own service class.
 */
package com.xs.jpush

import cn.jpush.android.service.JCommonService

class JPushCustomService : JCommonService()
