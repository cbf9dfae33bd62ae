/*
 * Untitled dialog showing the processing layout with a go-back button. Back presses and outside
 * touches cannot cancel it. The button's listener comes from the public clickListener field, which
 * is read only in onViewCreated.
 */
package com.cylerix.merchant_facing.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.ui.android.views.ButtonCustomFont;

public final class ProcessingDialogFragment
        extends com.cylerix.ui.android.fragment.dialog.AlertDialogFragment {

    /**
     * Must be assigned before the view is created. Setting it afterwards does not reach the button
     * until the view is rebuilt.
     */
    public View.OnClickListener  clickListener;
    public ButtonCustomFont      goBackButton;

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
        final View v = inflater.inflate(R.layout.processing_dialog,
                                        container,
                                        false);
        this.goBackButton = (ButtonCustomFont) v.findViewById(R.id.go_back);

        return v;
    }

    // view created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.goBackButton.setOnClickListener(this.clickListener);
    }

    // view destroyed
    @Override
    public void onDestroyView() {
        // Releases the view reference, which is rebound on the next onCreateView.
        this.goBackButton = null;
        super.onDestroyView();
    }
}
