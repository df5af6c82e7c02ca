// Stand-in for the uni-app runtime (DCloud uniMP SDK): the settings the SDK is initialised with.
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    public boolean capsule = true;
    public boolean enableBackground;

    public static class Builder {
        private final DCSDKInitConfig config = new DCSDKInitConfig();

        public Builder setCapsule(boolean capsule) {
            config.capsule = capsule;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            config.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return config;
        }
    }
}
