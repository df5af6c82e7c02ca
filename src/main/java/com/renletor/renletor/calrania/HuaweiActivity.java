/*
 * Hosts the Health Kit authorization round trip. onCreate has HuaweiUtils launch the consent
 * intent from this activity. onActivityResult hands the returned intent to
 * HuaweiUtils.handlerResult and then closes the activity.
 */
package com.renletor.renletor.calrania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;

public class HuaweiActivity extends Activity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        HuaweiUtils.instance.handlerResult(requestCode,data);
        this.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // This overload only forwards to super and does not start authorization.
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestAuth also stores the settings controller that handlerResult later uses to parse
        // the result.
        HuaweiUtils.instance.requestAuth(this);
    }
}
