/*
 * Wizard step that asks for the coarse-location permission and reports itself as required until
 * that permission is granted. The normal button and the error panel's retry button send the same
 * request, and the result either advances the wizard or shows the error panel.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.merchant_facing.android.R;

public final class BluetoothPermissionFragment extends BluetoothErrorStepFragment
{
    @Override
    public final boolean isStepRequired()
    {
        // Relies on getContext(), which is null when the fragment is not attached.
        return android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        return layoutInflater.inflate(R.layout.bluetooth_allow_permissions, viewGroup, false);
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
                String[] permissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
                // Request code 3 is the one that onRequestPermissionsResult() handles.
                requestPermissions(permissions, 3);
            }
        };
        okView.findViewById(R.id.ok_button).setOnClickListener(listener);
        errorView.getErrorButton().setOnClickListener(listener);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 3:
                // An empty grantResults array, which the platform sends when the request is
                // interrupted, falls through to the error panel just like a denial.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    goToNextStep();
                }
                else
                {
                    showErrorState(true);
                }
                break;
            default:
                break;
        }
    }
}
