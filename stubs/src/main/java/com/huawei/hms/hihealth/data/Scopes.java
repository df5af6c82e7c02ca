// Stand-in for Health Kit's Scopes (com.huawei.hms:health, not served here): the scope URIs the
// app asks for, by name.
package com.huawei.hms.hihealth.data;

public final class Scopes {
    public static final String HEALTHKIT_HEIGHTWEIGHT_WRITE = "https://www.huawei.com/healthkit/heightweight.write";
    public static final String HEALTHKIT_STEP_READ = "https://www.huawei.com/healthkit/step.read";
    public static final String HEALTHKIT_ACTIVITY_RECORD_READ = "https://www.huawei.com/healthkit/activityrecord.read";

    private Scopes() {
    }
}
