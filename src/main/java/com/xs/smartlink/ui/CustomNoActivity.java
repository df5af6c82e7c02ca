/*
 * Entry activity that keeps PandoraEntryActivity's startup unchanged and adds nothing in onCreate.
 */
package com.xs.smartlink.ui;

import android.os.Bundle;

import io.dcloud.PandoraEntryActivity;

public class CustomNoActivity extends PandoraEntryActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
