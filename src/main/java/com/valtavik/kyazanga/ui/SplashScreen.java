/*
 * Shows the splash layout, loads two animations from resources, and after a fixed delay posted on
 * a Handler opens LoginActivity and finishes this activity.
 */
package com.valtavik.kyazanga.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavik.kyazanga.R;

public class SplashScreen extends AppCompatActivity {
    /**
     * Delay in milliseconds before switching screens, so the splash stays up for 3 seconds.
     */
    private final int delayMillis = 3000;
    Animation slideAnimation, sloganAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide);
        sloganAnimation = AnimationUtils.loadAnimation(getApplicationContext(),  R.anim.slide_slogan);
        // A Handler built without a Looper argument binds to the calling thread, here the main
        // thread, so the Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                // Finishing removes the splash from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        }, delayMillis);
    }
}
