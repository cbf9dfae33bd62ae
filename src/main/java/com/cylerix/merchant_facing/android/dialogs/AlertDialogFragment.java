/*
 * Untitled dialog that inflates alert_dialog and sends clicks on both its positive and negative
 * buttons to one listener. That listener is the hosting context, which must implement
 * OnDialogButtonClickListener. The clicked View is passed along so the host can tell the buttons
 * apart by id. onAttach checks the host's type before any view is created.
 */
package com.cylerix.merchant_facing.android.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class AlertDialogFragment
        extends com.cylerix.ui.android.fragment.dialog.AlertDialogFragment {

    //
    // MEMBERS
    //

    private OnDialogButtonClickListener listener;

    //
    // ANDROID LIFECYCLE
    //

    // attached to the hosting context, which must be the listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails at attach time, before the view exists. That keeps the click handlers
        // from ever running against a null listener.
        try {
            this.listener = (OnDialogButtonClickListener) context;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(context + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // untitled dialog style, default theme
        this.setStyle(STYLE_NO_TITLE,
               0);
    }

    // inflates the dialog's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.alert_dialog,
                                        container,
                                        false);

        // The layout must contain both button ids. Otherwise findViewById returns null and setting
        // the listener throws.
        final View positiveBtn = v.findViewById(R.id.postive_button);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onAttach always runs before onCreateView, so the listener is already set when a
                // click arrives.
                AlertDialogFragment.this.listener.onDialogButtonClickListener(v);
            }
        });
        final View negativeBtn = v.findViewById(R.id.negative_button);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogFragment.this.listener.onDialogButtonClickListener(v);
            }
        });

        return v;
    }

    //
    // INNER CLASSES
    //

    public interface OnDialogButtonClickListener {

        /**
         * Receives the button that was clicked.
         */
        void onDialogButtonClickListener(View button);
    }
}
