// Stand-in for the uni-app runtime (DCloud uniMP SDK): how a mini program is opened.
package io.dcloud.feature.unimp.config;

import com.alibaba.fastjson.JSONObject;

public class UniMPOpenConfiguration {
    public String redirectPath;
    public JSONObject extraData = new JSONObject();
}
