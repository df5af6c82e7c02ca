// Stand-in for XPopup's XPopup (com.lxj.xpopup, JitPack only, not served here). The tree uses the
// names of a minified copy: Builder.a is the popup's settings.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.PopupInfo;

public class XPopup {
    public static class Builder {
        public final PopupInfo a = new PopupInfo();

        public Builder(Context context) {
        }
    }
}
