/*
 * Shows the device's Bluetooth name, plus its MAC address below Android 6.0, and runs the wizard
 * step that makes the device discoverable and then pairs through a Bluetooth server service. Both
 * the scan-mode broadcast receiver and the discoverable-request activity result feed
 * updateDiscoveryButton(), which restyles the button only when the cached discoverable flag
 * changes. While the page is both resumed and visible, setServiceConnected(true) registers with
 * the service through a BluetoothServerHandle; leaving either state unregisters and unbinds. The
 * annotated service callbacks chain further calls: on connect the state is requested, a message 7
 * whose arg1 is 3 triggers connect(), and a message 2 sends a Pair message whose success advances
 * the wizard.
 */
package com.cylerix.merchant_facing.android.bluetooth_wizard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerix.bluetooth_sdk.android.bluetooth.BluetoothServerHandle;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.activity.BluetoothWizardActivity;
import com.cylerix.ipc.service.MessageFactory;
import com.cylerix.service.binding.annotation.OnServiceConnected;
import com.cylerix.service.binding.annotation.OnServiceMessage;
import com.cylerix.ipc.service.ServiceCaller.Cancelable;
import com.cylerix.ui.android.views.ButtonCustomFont;
import com.cylerix.ui.android.views.TextViewCustomFont;

/**
 * Bluetooth discovery mode activation steps
 */
public class BluetoothDiscoveryFragment extends BluetoothWizardStepFragment
{
    private static final String TAG = BluetoothDiscoveryFragment.class.getCanonicalName();

    /**
     * Pending registration from singleCall(); it is cancelled before every connect or disconnect,
     * so at most one is outstanding, and it is cleared once it succeeds.
     */
    private Cancelable serviceRegistration;
    private BluetoothServerHandle serverClient;
    private ButtonCustomFont discoveryButton;
    /**
     * Last state applied to the button; because it starts false, an update with false before any
     * true leaves the inflated styling untouched.
     */
    private boolean discoverable;

    /**
     * Keeps the button in step with every adapter scan-mode change, including discoverability
     * ending after its timeout.
     */
    private final BroadcastReceiver scanModeReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action))
            {
                // A missing extra defaults to SCAN_MODE_NONE, and only CONNECTABLE_DISCOVERABLE
                // counts as on, so SCAN_MODE_CONNECTABLE also shows as off.
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE);
                updateDiscoveryButton(mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
            }
        }
    };

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // A new handle is made on every attach and is set to null again in onDetach().
        serverClient = new BluetoothServerHandle(context, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout must supply the discovery, back, device-name and MAC-address views that are
        // looked up below.
        View rootView = inflater.inflate(R.layout.bluetooth_device_name_mac_address, container, false);
        discoveryButton = (ButtonCustomFont) rootView.findViewById(R.id.button_turn_on_discovery_mode);
        discoveryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Request code 1 is the one onActivityResult() checks; if the user accepts, the
                // scan-mode broadcast also reports the change.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                BluetoothDiscoveryFragment.this.startActivityForResult(intent, 1);
            }
        });
        rootView.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                BluetoothDiscoveryFragment.this.goToPreviousStep();
            }
        });

        // Without the activity, the name and address views keep whatever text the layout gives
        // them.
        if (activity != null)
        {
            ((TextViewCustomFont) rootView.findViewById(R.id.device_name)).setText(activity.bluetoothAdapter.getName());

            // The MAC address is not accessible starting with Android 6.0, so hide it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                rootView.findViewById(R.id.mac_address).setVisibility(View.INVISIBLE);
            }
            else
            {
                ((TextViewCustomFont) rootView.findViewById(R.id.mac_address)).setText(activity.bluetoothAdapter.getAddress());
            }
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View viewCreated, Bundle savedInstanceState)
    {
        super.onViewCreated(viewCreated, savedInstanceState);
        // This receiver must be unregistered in onDestroyView(); registering it twice, or unregistering it
        // when it is not registered, breaks that pairing.
        getContext().registerReceiver(scanModeReceiver, new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));
        // Reads the current mode once, so the button is right before any broadcast arrives; the
        // receiver only reports later changes.
        updateDiscoveryButton(activity != null && activity.bluetoothAdapter.getScanMode() ==
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // onResume() and onPause() use the same getUserVisibleHint() check, so a connect here is
        // always matched by a disconnect there.
        if (getUserVisibleHint())
        {
            setServiceConnected(true);
        }
    }

    @Override
    public final void onPause()
    {
        if (getUserVisibleHint())
        {
            setServiceConnected(false);
        }

        super.onPause();
    }

    @Override
    protected final void onUserVisibilityChanged(boolean isVisibleToUser)
    {
        super.onUserVisibilityChanged(isVisibleToUser);
        // Only react once the fragment has been resumed
        if (isResumed())
        {
            // Paging to or away from this step while resumed connects or disconnects; before
            // resume, onResume() makes the same choice from getUserVisibleHint().
            setServiceConnected(isVisibleToUser);
        }
    }

    private void setServiceConnected(boolean connected)
    {
        // Cancels any registration still pending, so each switch starts with no outstanding call.
        if (serviceRegistration != null)
        {
            serviceRegistration.cancel();
        }

        if (connected)
        {
            // singleCall() registers with the service, and the result arrives through the
            // callback, not on return.
            serviceRegistration = serverClient.singleCall();
            serviceRegistration.enqueue(new Cancelable.CallResultCallback()
            {
                @Override
                public final void onSuccess()
                {
                    // Clearing the field on success leaves the next setServiceConnected() with
                    // nothing to cancel.
                    serviceRegistration = null;
                }

                @Override
                public final boolean onError(Throwable cause)
                {
                    Log.w(TAG, "Failed to register with the Bluetooth server service. Will try again.", cause);
                    return false;
                }
            });

            return;
        }

        // Disconnect path: message code 6 is sent through multiCall(), and unbind() runs even when
        // that send throws RemoteException.
        serviceRegistration = null;
        try
        {
            serverClient.multiCall(MessageFactory.newMessage(6)).execute();
        }
        catch (RemoteException cause)
        {
            Log.e(TAG, "Failed to send disconnect message to Bluetooth server service.", cause);
        }
        serverClient.unbind();
    }

    private void updateDiscoveryButton(boolean discoverable)
    {
        // Skips all view work when the state is unchanged; for example, repeated broadcasts
        // reporting discoverable leave the green button as it is.
        if (this.discoverable != discoverable)
        {
            this.discoverable = discoverable;
            if (discoverable)
            {
                discoveryButton.setBackgroundResource(R.drawable.rounded_rectangle_button_selector_green);
                discoveryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vector_check_mark_off_white, 0);
                discoveryButton.setText(R.string.discovery_mode_is_on);
                return;
            }

            // The off branch removes the check mark that the on branch set, by passing 0 for every
            // compound drawable.
            discoveryButton.setBackgroundResource(R.drawable.rounded_rectangle_default_aqua_pressed_aqua_pressed);
            discoveryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            discoveryButton.setText(R.string.turn_on_discovery_mode);
        }
    }

    @OnServiceConnected
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        // Asks the service for its state once the binding is up; success needs no action here, and
        // failures are only logged.
        serverClient.requestState().enqueue(new Cancelable.CallResultCallback()
        {
            @Override
            public final void onSuccess()
            {
            }

            @Override
            public final boolean onError(Throwable cause)
            {
                Log.w(TAG, "Failed to request Bluetooth server service state. Service may have died.", cause);
                return false;
            }
        });
    }

    @OnServiceMessage(what = 2)
    public void onBluetoothServiceConnected(Message message)
    {
        // The wizard advances only after the Pair message is accepted, and only if this is the
        // pager's current page; a failure leaves the step in place and is only logged.
        serverClient.sendPosMessage(new Pair()).enqueue(new Cancelable.CallResultCallback()
        {
            @Override
            public final void onSuccess()
            {
                BluetoothDiscoveryFragment.this.goToNextStep();
            }

            @Override
            public final boolean onError(Throwable cause)
            {
                Log.e(TAG, "Failed to send Pair message. Service may have died.", cause);
                return false;
            }
        });
    }

    @OnServiceMessage(what = 7)
    public void onBluetoothServiceStateChange(Message message)
    {
        // Only a state message whose arg1 is 3 leads to a connect() request; every other value is
        // ignored.
        if (message.arg1 == 3)
        {
            serverClient.connect().enqueue(new Cancelable.CallResultCallback()
            {
                @Override
                public final void onSuccess()
                {
                }

                @Override
                public final boolean onError(Throwable cause)
                {
                    Log.e(TAG, "Failed to send connect request to Bluetooth server service, the service may have died.", cause);
                    return false;
                }
            });
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the discoverable request sent from the button.
        if (requestCode == 1)
        {
            // On success the platform returns the discoverable duration as the result code, so any
            // code other than RESULT_CANCELED is treated as discoverable.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                updateDiscoveryButton(false);
            }
            else
            {
                updateDiscoveryButton(true);
            }
        }
    }

    @Override
    public final void onDestroyView()
    {
        // Unregistering first stops broadcasts before the button reference they update is dropped.
        getContext().unregisterReceiver(scanModeReceiver);
        discoveryButton = null;
        // The next view is inflated showing discovery as off.
        discoverable = false;
        super.onDestroyView();
    }

    @Override
    public final void onDetach()
    {
        serverClient = null;
        super.onDetach();
    }
}
