package app.ui.click;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.xs.smartlink.ui.WebActivity;

public final class SslCancelListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SslErrorHandler handler = this.handler;
        int defaultCode = WebActivity.MyWebViewClient.DEFAULT_CODE;
        // Cancels the load held by the certificate error; each of the two dialog buttons answers
        // the pending handler.
        handler.cancel();
    }

    public SslCancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }
}
