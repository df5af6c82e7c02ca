// Stand-in for the uni-app runtime (DCloud): base class of a native module the mini program's JS calls.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    /** The instance that created this module; its context is the mini program's screen or the app. */
    protected UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
