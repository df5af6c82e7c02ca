// Stand-in for the uni-app runtime (DCloud): the screen a mini program runs in. It becomes the context of
// the running mini program's modules and hands activity results on to them.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.feature.sdk.DCUniMPSDK;

public class PandoraEntryActivity extends Activity {
    private DCUniMPSDK.UniMP mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mp = DCUniMPSDK.getInstance().running(this);
        mp.instance.setContext(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mp.instance.onActivityResult(requestCode, resultCode, data);
    }
}
