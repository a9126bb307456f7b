/*
 * Activity that shows the activity_cp layout and, in onCreate, asks its base class to connect to
 * the kernel service under the given app id. ConnectCallback logs the result of the connection and
 * NoOpCallback ignores disconnects. The Companion holds no members; its marker constructor only
 * forwards to the private one.
 */
package com.valtavik.kyazanga.ui.member;

import android.os.Bundle;
import android.util.Log;

import com.valtavik.kyazanga.R;
import com.valtavik.kyazanga.utils.CompassKernelUIController;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CP extends CompassKernelUIController.BaseActivity {
    public static final CP.Companion Companion = new CP.Companion(null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cp);
        Log.d("MainActivity", "Connected to Kernel successfully");
        String reliantAppGUID = "YOUR_KERNEL_APP_ID";
        this.connectKernelService(reliantAppGUID, ConnectCallback.INSTANCE);
        this.setDisconnectCallback(NoOpCallback.INSTANCE);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
