/*
 * Shows an error log passed in the Intent's "error" extra inside the activity_error layout, with a
 * fixed notice asking the user to keep a screenshot.
 */
package com.xs.smartlink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xs.smartlink.R;

public class ErrorActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        TextView error = findViewById(R.id.error);

        // 从Intent中获取错误日志信息
        Intent intent = getIntent();
        String errorInfo = intent.getStringExtra("error");
        // With no extra, the TextView keeps whatever text the layout gives it.
        if (errorInfo != null) {
            String errorView = "开发模式，错误日志（请截图保留）:" + errorInfo;
            error.setText(errorView);
        }
    }
}
