/*
 * Click listener that finishes the MainActivity it was built with, whichever view was clicked.
 */
package app.ui.click;

import android.view.View;

import com.xs.smartlink.MainActivity;

public final class ExitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
