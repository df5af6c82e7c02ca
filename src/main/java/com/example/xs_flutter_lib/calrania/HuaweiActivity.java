/*
 * Hosts the Health Kit authorization screen for this bridge's HuaweiUtils, as
 * com.renletor.renletor.calrania.HuaweiActivity does for the uni bridge's: onCreate starts it,
 * onActivityResult hands the result to HuaweiUtils and closes.
 */
package com.example.xs_flutter_lib.calrania;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HuaweiActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HuaweiUtils.instance.requestAuth(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HuaweiUtils.instance.handlerResult(requestCode, data);
        finish();
    }
}
