/*
 * Click listener that finishes the WebActivity it holds, closing the web page screen whichever
 * view was clicked.
 */
package app.ui.click;

import android.view.View;

import com.xs.smartlink.ui.WebActivity;

public final class WebBackClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public WebBackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
