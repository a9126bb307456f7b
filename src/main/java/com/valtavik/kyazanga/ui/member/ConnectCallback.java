package com.valtavik.kyazanga.ui.member;

import android.util.Log;

import e5.q_2;

import f5.p_2;

import kotlin.Unit;

final class ConnectCallback extends p_2 implements q_2 {
    public static final ConnectCallback INSTANCE = new ConnectCallback();

    ConnectCallback() {
        // The 3 matches the three arguments e unpacks.
        super(3);
    }

    @Override
    public Object e(Object p, Object p2, Object p3) {
        // Arguments must be Boolean, Integer and String in that order; a null first argument
        // throws on unboxing.
        this.invoke(((Boolean)p).booleanValue(), (Integer)p2, (String)p3);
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
