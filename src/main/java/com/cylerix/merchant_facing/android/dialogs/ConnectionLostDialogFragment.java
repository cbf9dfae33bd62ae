/*
 * Untitled dialog showing the Bluetooth connection-lost layout. Back presses and outside touches
 * cannot cancel it. A caller-supplied listener runs when the wizard button is clicked. The
 * listener may be set before or after the view exists: setButtonClickListener stores it and
 * applies it at once if the button is bound, and onViewCreated applies the stored one otherwise.
 */
package com.cylerix.merchant_facing.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.views.ButtonCustomFont;

public final class ConnectionLostDialogFragment
        extends com.cylerix.ui.android.fragment.dialog.AlertDialogFragment {

    // MEMBERS
    private View.OnClickListener clickListener;
    /**
     * Bound only between onCreateView and onDestroyView, and null outside that window.
     */
    private ButtonCustomFont    wizardButton;

    //
    // ANDROID LIFECYCLE
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // untitled dialog style, default theme
        setStyle(STYLE_NO_TITLE, 0);
        // not cancelable
        setCancelable(false);
    }

    // inflates the dialog's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bluetooth_connection_lost_dialog,
                                        container,
                                        false);
        this.wizardButton = (ButtonCustomFont) v.findViewById(R.id.go_to_bluetooth_wizard);

        return v;
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If no listener has been set yet, this passes null, which leaves the button without a
        // click handler.
        this.wizardButton.setOnClickListener(this.clickListener);
    }

    // view destroyed
    @Override
    public void onDestroyView() {
        this.wizardButton = null;
        super.onDestroyView();
    }

    //
    // INSTANCE METHODS
    //

    public void setButtonClickListener(View.OnClickListener wizardButtonClickListener) {
        // Kept in a field so it is reapplied when the view is recreated. It is not saved in
        // instance state, so a fragment the system recreates has no listener until this is called
        // again.
        this.clickListener = wizardButtonClickListener;
        if (this.wizardButton != null) {
            this.wizardButton.setOnClickListener(this.clickListener);
        }
    }
}
