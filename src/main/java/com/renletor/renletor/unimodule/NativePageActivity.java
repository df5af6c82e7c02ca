/*
 * Transparent activity that exists only to run Google Sign-In and return the account to whatever
 * started it. onCreate builds options requesting email and profile and launches the sign-in
 * intent. onActivityResult reads the account from the returned intent, puts four strings in a
 * "google" extra, sets result code 9002 and finishes.
 */
package com.renletor.renletor.unimodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class NativePageActivity extends Activity {

    private static final String TAG = "NativePageActivity";

    /**
     * Request code passed to startActivityForResult in onCreate.
     */
    public final int RC_SIGN_IN = 9001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when sign-in fails or is cancelled; the catch only
            // prints the trace, so on that path no result is set and the activity stays open.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Values go in a fixed order that readers index by position: display name, email,
            // photo URL or an empty string, then account id.
            ArrayList<String> res = new ArrayList<>();
            res.add(account.getDisplayName());
            res.add(account.getEmail());
            res.add(account.getPhotoUrl() != null ?  account.getPhotoUrl().toString() : "");
            res.add(account.getId());
            Intent intent = new Intent();
            intent.putStringArrayListExtra("google", res);
            // 9002 is sent as the result code and returns the sign-in data to the caller.
            setResult(9002, intent);
            finish();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置 Activity 的背景颜色为完全透明
        getWindow().setDimAmount(0f); // 取消窗口背后的变暗效果
        // 打开 Google 登录页面
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult above.
        startActivityForResult(signInIntent, RC_SIGN_IN);


    }
}
