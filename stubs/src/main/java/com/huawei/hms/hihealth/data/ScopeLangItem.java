// Stand-in for Health Kit's ScopeLangItem (com.huawei.hms:health, not served here): the app's
// granted scopes with their descriptions.
package com.huawei.hms.hihealth.data;

import java.util.Map;

public final class ScopeLangItem {
    private final Map<String, String> url2Desc;

    public ScopeLangItem(Map<String, String> url2Desc) {
        this.url2Desc = url2Desc;
    }

    public Map<String, String> getUrl2Desc() {
        return url2Desc;
    }

    @Override
    public String toString() {
        return "ScopeLangItem" + url2Desc;
    }
}
