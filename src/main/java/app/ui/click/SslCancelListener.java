/*
 * Dialog button listener that cancels the held SslErrorHandler whatever button index is passed, so
 * the load that raised the SSL error is halted.
 */
package app.ui.click;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;


public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.handler.cancel();
    }

    public SslCancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }
}
