// Stand-in for Health Kit's SettingController (com.huawei.hms:health, not served here): asks the
// Health app (HealthApp) for scopes and reads its answer.
package com.huawei.hms.hihealth;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hihealth.result.HealthKitAuthResult;
import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class SettingController {
    private final Context context;

    SettingController(Context context) {
        this.context = context;
    }

    public Intent requestAuthorizationIntent(String[] scopes, boolean enableHealthAuth) {
        return new Intent(context, HealthApp.class)
                .putExtra(HealthApp.EXTRA_SCOPES, scopes)
                .putExtra(HealthApp.EXTRA_HEALTH_AUTH, enableHealthAuth);
    }

    /** Null when the screen gave no answer (closed without one). */
    public HealthKitAuthResult parseHealthKitAuthResultFromIntent(Intent data) {
        if (data == null) return null;
        Set<Scope> scopes = new LinkedHashSet<>();
        String[] uris = data.getStringArrayExtra(HealthApp.EXTRA_SCOPES);
        if (uris != null) for (String uri : uris) scopes.add(new Scope(uri));
        return new HealthKitAuthResult(data.getIntExtra(HealthApp.EXTRA_ERROR, uris == null ? 1 : 0), scopes);
    }

    public Task<Boolean> getHealthAppAuthorization() {
        return Task.call(() -> HealthApp.healthAppAuthorized);
    }
}
