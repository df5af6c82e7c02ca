// Stand-in for Umeng one-tap verify's UMAuthUIConfig (com.umeng.umverify, not served here): how
// the sign-in page looks; the stand-in shows no page and only keeps the settings.
package com.umeng.umverify.view;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder stores each setting under a fixed key in a map; create copies that map, so builder
 * calls made after create leave the built config unchanged.
 */
public class UMAuthUIConfig {
    public final Map<String, Object> settings;

    private UMAuthUIConfig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();

        private Builder set(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public Builder setNavText(String text) {
            return set("navText", text);
        }

        public Builder setNavColor(int color) {
            return set("navColor", color);
        }

        public Builder setLogBtnBackgroundPath(String drawableName) {
            return set("logBtnBackground", drawableName);
        }

        public Builder setLogoImgPath(String drawableName) {
            return set("logoImg", drawableName);
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return set("privacyColor", new int[]{baseColor, linkColor});
        }

        public Builder setStatusBarColor(int color) {
            return set("statusBarColor", color);
        }

        public Builder setWebNavColor(int color) {
            return set("webNavColor", color);
        }

        public Builder setWebViewStatusBarColor(int color) {
            return set("webViewStatusBarColor", color);
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig(new HashMap<>(settings));
        }
    }
}
