/*
 * Click listener that finishes the activity reached through this$0 of the held MainActivity$2,
 * whichever view was clicked.
 */
package app.ui.click;

import android.view.View;

import com.xs.smartlink.ui.MainActivity$2;

public final class FinishDialogClickListener implements View.OnClickListener {
    public final MainActivity$2 activity;

    public FinishDialogClickListener(MainActivity$2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.this$0.finish();
    }
}
