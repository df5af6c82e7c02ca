package app.ui.click;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.xs.smartlink.ui.WebActivity;

public final class SslProceedListener implements DialogInterface.OnClickListener {
    public final SslErrorHandler handler;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SslErrorHandler handler = this.handler;
        int defaultCode = WebActivity.MyWebViewClient.DEFAULT_CODE;
        // Continues loading despite the certificate error; this runs when the user picks this
        // dialog button.
        handler.proceed();
    }

    public SslProceedListener(SslErrorHandler handler) {
        this.handler = handler;
    }
}
