/*
 * Shows a "Terms and Conditions" alert dialog whose message comes from the fragment arguments.
 * Callers get an instance through FACTORY.newInstance, which stores the text in a Bundle.
 * onCreateDialog reads that text back and falls back to the R.string.large_text resource when
 * there are no arguments or no message. The single "Okay" button dismisses the fragment.
 */
package com.valtavik.kyazanga.ui.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.valtavik.kyazanga.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TermsDialogFragment extends DialogFragment {

    /**
     * FACTORY is the static entry point for building the fragment; it is created through the
     * marker constructor with a null argument.
     */
    public static final Companion FACTORY = new Companion(null);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
        alertDialogBuilder.setTitle("Terms and Conditions");
        Bundle bundle = getArguments();
        // Arguments are null when the fragment is created with plain new instead of newInstance;
        // the null message then selects the default text below.
        String message = bundle != null ? bundle.getString("message") : null;
        if (message == null) {
            message = getString(R.string.large_text);
        }

        Intrinsics.checkNotNull(message);
        alertDialogBuilder.setMessage(message);

        // The click runs onOkayClicked, which calls DialogFragment.dismiss so the fragment removes
        // its own dialog.
        alertDialogBuilder.setPositiveButton("Okay", (dialogInterface, which) -> {
            onOkayClicked();
        });

        AlertDialog dialog = alertDialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
        return dialog;
    }

    private void onOkayClicked() {
        dismiss();
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The marker argument is ignored; this constructor only delegates to the private one so
         * FACTORY can be built from outside.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The message is stored under "message", the same key onCreateDialog reads back. A renamed key would
         * silently fall back to the default text.
         */
        public final TermsDialogFragment newInstance(String message) {
            // A null message throws here, before any fragment is created.
            Intrinsics.checkNotNullParameter(message, "message");
            TermsDialogFragment fragment = new TermsDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
