package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.bluetooth.BluetoothWizardPrefs;

public final class BluetoothSetupFragment extends BluetoothWizardStepFragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bluetooth_setup, container, false);
        view.findViewById(R.id.button_exit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                goToNextStep();
            }
        });
        return view;
    }

    @Override
    protected final void onUserVisibilityChanged(boolean isVisibleToUser)
    {
        // The completion flag is written as soon as this page is shown, not on exit, so reaching
        // this screen alone marks setup as done.
        // The pager builds this view ahead, while the step before is still on screen.
        if (isVisibleToUser)
        {
            BluetoothWizardPrefs.createReader(getContext()).edit().setSetupCompleted().apply();
        }
    }
}
