/*
 * Static helpers that turn a raw user response into a list result for a UserCallback. The Object
 * form casts to XsBaseData and calls onCall. The typed onCall unwraps the UserBean payload into
 * its user list and max count, copies the response code, and passes both to onResult.
 */
package app.bluetooth.callback;

import com.ss.bluetooth.callback.UserCallback;
import com.ss.bluetooth.data.UserBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsUserInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserCallbackDefaults {
    public static void $default$onCall(UserCallback userCallback, Object obj) {
        userCallback.onCall((XsBaseData) obj);
    }

    public static void $default$onCall(UserCallback userCallback, XsBaseData xsBaseData) {
        XsBaseData<List<XsUserInfo>> result = new XsBaseData<>();
        // A null payload still produces exactly one onResult call, with an empty list, the
        // original code and a max count of 0.
        if (xsBaseData.getResponseData() == null) {
            result.setResponseData(new ArrayList<>());
            result.setCode(xsBaseData.getCode());
            userCallback.onResult(0, result);
            return;
        }
        result.setResponseData(((UserBean) xsBaseData.getResponseData()).getUsers());
        result.setCode(xsBaseData.getCode());
        userCallback.onResult(((UserBean) xsBaseData.getResponseData()).getMaxCount(), result);
    }
}
