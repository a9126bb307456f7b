package com.valtavik.kyazanga.ui.member;

import e5.a_2;

import f5.p_2;

import kotlin.Unit;

final class NoOpCallback extends p_2 implements a_2 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
        // 0 matches invoke taking no arguments; disconnect notices are ignored.
        super(0);
    }

    @Override
    public Object invoke() {
        this.onDisconnected();
        return Unit.INSTANCE;
    }

    public final void onDisconnected() {
    }
}
