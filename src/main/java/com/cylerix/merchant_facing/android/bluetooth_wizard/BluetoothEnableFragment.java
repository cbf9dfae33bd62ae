/*
 * Wizard step that asks the user to turn Bluetooth on, offering the same system enable request
 * from both the normal button and the error panel's retry button. The step counts as required when
 * the device has no Bluetooth adapter or the adapter is off.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class BluetoothEnableFragment extends BluetoothErrorStepFragment
{
    private BluetoothAdapter bluetoothAdapter;

    @Override
    public final boolean isStepRequired()
    {
        return bluetoothAdapter == null || !bluetoothAdapter.isEnabled();
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // getDefaultAdapter() returns null on devices without Bluetooth, and isStepRequired()
        // treats that case as required.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        return layoutInflater.inflate(R.layout.bluetooth_enable_bluetooth, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View viewCreated, Bundle savedInstanceState)
    {
        super.onViewCreated(viewCreated, savedInstanceState);
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
            }
        };
        // okView and errorView are set by the superclass's onViewCreated(), so the super call
        // above must come first; both buttons send request code 2.
        okView.findViewById(R.id.ok_button).setOnClickListener(listener);
        errorView.getErrorButton().setOnClickListener(listener);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 2)
        {
            // RESULT_OK moves on, RESULT_CANCELED (the user declined) swaps to the error panel
            // with its retry button, and any other code leaves the screen unchanged.
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    goToNextStep();
                    break;
                case Activity.RESULT_CANCELED:
                    showErrorState(true);
                    break;
                default:
                    break;
            }
        }
    }
}
