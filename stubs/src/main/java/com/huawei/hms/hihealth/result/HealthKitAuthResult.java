// Stand-in for Health Kit's HealthKitAuthResult (com.huawei.hms:health, not served here): the
// answer of the Health app's authorisation screen.
package com.huawei.hms.hihealth.result;

import com.huawei.hms.support.api.entity.auth.Scope;

import java.util.Set;

public final class HealthKitAuthResult {
    private final int errorCode;
    private final Account account;

    public HealthKitAuthResult(int errorCode, Set<Scope> scopes) {
        this.errorCode = errorCode;
        this.account = errorCode == 0 ? new Account(scopes) : null;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Account getAuthAccount() {
        return account;
    }

    public static final class Account {
        private final Set<Scope> scopes;

        Account(Set<Scope> scopes) {
            this.scopes = scopes;
        }

        public Set<Scope> getAuthorizedScopes() {
            return scopes;
        }
    }
}
