// Stand-in for Umeng one-tap verify's UMTokenResultListener (com.umeng.umverify, not served here):
// answers come as JSON text with a "code" (and "msg" or "token").
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
