/*
 * Welcome page whose begin button advances the wizard; advancing from the last page opens
 * IdleActivity instead.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class BluetoothWelcomeFragment extends BluetoothWizardStepFragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bluetooth_welcome, container, false);
        view.findViewById(R.id.button_begin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // As with every step, the page changes only if this fragment is the pager's
                // current page.
                BluetoothWelcomeFragment.this.goToNextStep();
            }
        });
        return view;
    }
}
