/*
 * Empty activity that the DFU notification opens; it only runs the default AppCompat creation.
 */
package com.xs.flutter_dfu_library;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
