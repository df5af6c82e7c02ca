/*
 * Click listener that opens WebActivity on the privacy agreement page. It passes the page address
 * as the webUrl extra and the screen title as the title extra.
 */
package app.ui.click;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.StringUtils;

import com.xs.smartlink.MainActivity;
import com.xs.smartlink.ui.WebActivity;

import java.util.Objects;

public final class PrivacyAgreementClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PrivacyAgreementClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // A null activity throws here, before the Intent is built.
        Objects.requireNonNull(activity);
        Intent intent = new Intent(activity, WebActivity.class);
        // The current time in milliseconds becomes the timestamp query value, so clicks in
        // different milliseconds produce different addresses.
        intent.putExtra("webUrl", StringUtils.newBuilder("https://agreements.example/experience/#/agreement/privacy?timestamp=").append(System.currentTimeMillis()).toString());
        intent.putExtra("title", "隐私协议");
        activity.startActivity(intent);
    }
}
