package com.valtavik.kyazanga.ui.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.k;

import com.valtavik.kyazanga.R;

import f5.g_2;
import f5.o_2;

/**
 * Terms dialog. Its text comes from the "message" argument, or from R.string.large_text when there
 * is no argument bundle or no such key.
 */
public final class TermsDialogFragment extends k {

    public static final Companion FACTORY = new Companion(null);

    @Override
    public Dialog S1(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m());
        alertDialogBuilder.setTitle("Terms and Conditions");
        Bundle bundle = q();
        String message = bundle != null ? bundle.getString("message") : null;
        if (message == null) {
            message = W(R.string.large_text);
        }

        o_2.c(message);
        alertDialogBuilder.setMessage(message);

        // Okay only calls onOkayClicked. Nothing is handed back to the caller.
        alertDialogBuilder.setPositiveButton("Okay", (dialogInterface, which) -> {
            onOkayClicked();
        });

        AlertDialog dialog = alertDialogBuilder.create();
        o_2.e(dialog, "create(...)");
        return dialog;
    }

    private void onOkayClicked() {
        O1();
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(g_2 $constructor_marker) {
            this();
        }

        /**
         * The message is stored under "message", the same key S1 reads back. A renamed key would
         * silently fall back to the default text.
         */
        public final TermsDialogFragment newInstance(String message) {
            o_2.f(message, "message");
            TermsDialogFragment fragment = new TermsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            fragment.B1(bundle);
            return fragment;
        }
    }
}
