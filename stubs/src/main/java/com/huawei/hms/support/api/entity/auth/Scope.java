// Stand-in for the HMS base Scope (com.huawei.hms:base, not served here): one granted scope URI.
package com.huawei.hms.support.api.entity.auth;

public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
