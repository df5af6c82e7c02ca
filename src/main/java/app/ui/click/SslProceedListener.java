/*
 * Dialog button listener that calls proceed on the held SslErrorHandler whatever button index is
 * passed, so the WebView continues loading despite the SSL error.
 */
package app.ui.click;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;


public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.handler.proceed();
    }

    public SslProceedListener(SslErrorHandler handler) {
        this.handler = handler;
    }
}
