/*
 * Callback with three arguments that writes the result of the kernel connection to the log. The
 * untyped invoke casts and unboxes its arguments, so the first must be a non-null Boolean, then
 * calls the typed invoke and returns Unit. Success is logged at debug level, and failure at error
 * level with the code and message.
 */
package com.valtavik.kyazanga.ui.member;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class ConnectCallback extends Lambda implements Function3 {
    public static final ConnectCallback INSTANCE = new ConnectCallback();

    ConnectCallback() {
        // The 3 matches the three arguments invoke unpacks.
        super(3);
    }

    @Override
    public Object invoke(Object isConnected, Object code, Object message) {
        this.invoke(((Boolean)isConnected).booleanValue(), (Integer)code, (String)message);
        return Unit.INSTANCE;
    }

    public final void invoke(boolean isConnected, Integer code, String message) {
        if (isConnected) {
            Log.d("MainActivity", "Connected to Kernel successfully");
        } else if (!isConnected) {
            Log.e("MainActivity", "Could not connect to Kernel. Code: " + code + ". Message: " + message);
        }

    }
}
