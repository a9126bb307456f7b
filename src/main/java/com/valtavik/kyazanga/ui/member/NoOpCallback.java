/*
 * Zero-argument callback whose invoke calls onDisconnected, which does nothing, and returns Unit,
 * so disconnect events are ignored.
 */
package com.valtavik.kyazanga.ui.member;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    NoOpCallback() {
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
