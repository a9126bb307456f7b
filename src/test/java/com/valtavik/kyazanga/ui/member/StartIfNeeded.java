package com.valtavik.kyazanga.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host support: Robolectric's activity manager drops startActivityIfNeeded (the registration steps'
 * Back); here it starts the activity for a result, as a device does with a request code of 0 or more.
 */
@Implements(Activity.class)
public class StartIfNeeded extends ShadowActivity {
    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        realActivity.startActivityForResult(intent, requestCode, options);
        return true;
    }
}
