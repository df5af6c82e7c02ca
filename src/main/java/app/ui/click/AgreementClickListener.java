/*
 * Click listener that calls agreeAndToUni on the activity reached through the this$0 field of the
 * held MainActivity$2.
 */
package app.ui.click;

import android.view.View;

import com.xs.smartlink.ui.MainActivity$2;

public final class AgreementClickListener implements android.view.View.OnClickListener {
    public final MainActivity$2 activity;

    public AgreementClickListener(MainActivity$2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.this$0.agreeAndToUni();
    }
}
