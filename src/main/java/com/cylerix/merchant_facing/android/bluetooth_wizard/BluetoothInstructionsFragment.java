/*
 * Static instructions page whose only action is a next button that advances the wizard.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class BluetoothInstructionsFragment extends BluetoothWizardStepFragment
{
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = layoutInflater.inflate(R.layout.bluetooth_instructions, viewGroup, false);
        view.findViewById(R.id.button_next_step).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Advances only when this fragment is the pager's current page; on the last page
                // it opens IdleActivity instead.
                BluetoothInstructionsFragment.this.goToNextStep();
            }
        });
        return view;
    }
}
