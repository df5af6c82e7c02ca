/*
 * Callback for user data. Its generic onCall is typed to XsBaseData<UserBean> and defaults to
 * UserCallbackDefaults. onResult instead carries an int state and a wrapped list of XsUserInfo, so
 * implementers deal with two different payload types.
 */
package com.ss.bluetooth.callback;

import com.ss.bluetooth.data.UserBean;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.data.XsUserInfo;

import java.util.List;

import app.bluetooth.callback.UserCallbackDefaults;

public interface UserCallback extends ICallback<XsBaseData<UserBean>> {

    default void onCall(XsBaseData<UserBean> data) {
        UserCallbackDefaults.$default$onCall(this, data);
    }

    void onResult(int state, XsBaseData<List<XsUserInfo>> xsUserInfos);

}
