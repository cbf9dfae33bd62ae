/*
 * Binds each screen to a Bluetooth server service and keeps the screen in step with that service's
 * state. On create it binds when the adapter is on, or asks the user to turn it on and recreates
 * the screen afterwards. State numbers arrive in arg1 of annotated service messages and all pass
 * through handleServiceState, which reconnects, re-sends a Pair message, and shows or hides a
 * single tagged connection-lost dialog whose button opens BluetoothWizardActivity. Subclasses
 * supply the session id placed in the Pair message.
 */
package com.cylerix.merchant_facing.android.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cylerix.bluetooth_sdk.android.bluetooth.BluetoothService;
import com.cylerix.bluetooth_sdk.android.bluetooth.BluetoothServerHandle;
import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.service.binding.annotation.OnServiceConnected;
import com.cylerix.service.binding.annotation.OnServiceDisconnected;
import com.cylerix.service.binding.annotation.OnServiceMessage;
import com.cylerix.service.binding.annotation.OnServiceMessageHandlingException;
import com.cylerix.ipc.service.ServiceCaller.Cancelable;
import com.cylerix.merchant_facing.android.R;
import com.cylerix.merchant_facing.android.dialogs.ConnectionLostDialogFragment;

import java.util.UUID;

public abstract class BluetoothActivity extends BaseActivity {
    private static final String logTag = BluetoothActivity.class.getCanonicalName();
    private static final String connectionLostTag = logTag + ".fragment.tag.BLUETOOTH_CONNECTION_LOST";

    BluetoothServerHandle bluetoothConnection;
    private Cancelable pendingRequest;

    /**
     * -1 means no state is known; it is set on create, on destroy and when the service
     * disconnects, and handleServiceState takes no action for it.
     */
    private int serviceState = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which runs onCreateLayout and handleIntent.
        bluetoothConnection = new BluetoothServerHandle(this, this);

        // The screen is not resumed yet, so this only records -1 without touching the dialog.
        handleServiceState(-1);

        if(BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Kept so onDestroy can cancel the bind while it is still pending; cleared once it
            // succeeds.
            pendingRequest = bluetoothConnection.singleCall();
            pendingRequest.enqueue(new Cancelable.CallResultCallback() {
                @Override public void onSuccess() {
                    pendingRequest = null;
                }

                @Override public boolean onError(Throwable e) {
                    Log.e(logTag, "Failed to bind to Bluetooth server service.", e);
                    return false;
                }
            });
        } else {
            Log.w(logTag, "Bluetooth adapter was found, but is not enabled!");
            // Request code 0 is matched in onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
        }

        super.onCreate(savedInstanceState);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the user has turned the adapter on, the screen is built again so onCreate binds.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            recreate();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Resuming checks the recorded state: only state 0 hides the dialog, and every other
        // value, -1 included, shows it.
        if(serviceState == 0) {
            hideConnectionLostDialog();
        } else {
            showConnectionLostDialog(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    launchActivity(BluetoothWizardActivity.class);
                }
            });
        }
    }

    @Override protected void onDestroy() {
        // A bind that is still pending is cancelled first; the handle is then unbound and the
        // state reset to -1, which leaves the dialog alone because the screen is already paused.
        if(pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        bluetoothConnection.unbind();
        handleServiceState(-1);
        super.onDestroy();
    }

    @OnServiceMessage(what = 2)
    public void onBluetoothServiceConnected(Message msg) {
        handleServiceState(msg.arg1);
    }

    @OnServiceMessage(what = {5, 6, 3})
    public void onBluetoothServiceNotConnected(Message msg) {
        handleServiceState(msg.arg1);
    }

    @OnServiceMessage(what = 7)
    public void onBluetoothServiceStateChange(Message msg) {
        handleServiceState(msg.arg1);
    }

    /**
     * Records the new state and acts on it only while the screen is resumed and not finishing.
     * Example: going from 3 to 0 hides the dialog and sends a Pair message; going from -1 to 0
     * hides it without sending; 2 or 3 asks the service to connect and then shows the dialog; 1
     * only shows the dialog; any other value changes nothing on screen.
     */
    private void handleServiceState(int state) {
        int oldState = serviceState;
        serviceState = state;

        if(!isFinishing() && isActivityResumed()) {
            switch(serviceState) {
                case 0:
                    if(isActivityResumed()) {
                        hideConnectionLostDialog();
                    }

                    // Pair is only re-sent after a change from a known non-zero state, not on the
                    // first report after binding.
                    if(oldState != -1 && oldState != 0) {
                        bluetoothConnection.sendPosMessage(buildPairMessage()).enqueue(new Cancelable.CallResultCallback() {
                            @Override public void onSuccess() {
                            }

                            @Override public boolean onError(Throwable e) {
                                Log.e(logTag, "Failed to send Pair message. Service may have died.", e);
                                return false;
                            }
                        });
                    }
                    return;
                case 1:
                    break;
                case 2:
                case 3:
                    bluetoothConnection.connect().enqueue(new Cancelable.CallResultCallback() {
                        @Override public void onSuccess() {
                        }

                        @Override public boolean onError(Throwable e) {
                            Log.e(logTag, "Failed to send connect request to Bluetooth server service, the service may have died.", e);
                            return false;
                        }
                    });
                    break;
                default:
                    return;
            }

            // Every state that is not connected shows the connection lost dialog
            if(isActivityResumed()) {
                showConnectionLostDialog(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        launchActivity(BluetoothWizardActivity.class);
                    }
                });
            }
        }
    }

    /**
     * An existing dialog only gets the new listener; a new one is shown and its transaction run at
     * once, so the next findFragmentByTag sees it and no second dialog is added.
     */
    private void showConnectionLostDialog(View.OnClickListener pressListener) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(connectionLostTag);

        if(fragment == null) {
            ConnectionLostDialogFragment connectionLostDialogFragment = new ConnectionLostDialogFragment();
            connectionLostDialogFragment.setButtonClickListener(pressListener);
            connectionLostDialogFragment.show(getSupportFragmentManager(), connectionLostTag);
            getSupportFragmentManager().executePendingTransactions();
        } else {
            ((ConnectionLostDialogFragment) fragment).setButtonClickListener(pressListener);
        }
    }

    private void hideConnectionLostDialog() {
        Fragment connectionLostDialog = getSupportFragmentManager().findFragmentByTag(connectionLostTag);
        if(connectionLostDialog != null) {
            ((DialogFragment) connectionLostDialog).dismiss();
            // Run at once so a following show call does not find the dialog that is being
            // dismissed.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @OnServiceMessage(what = 4)
    public void onBluetoothServiceError(Message msg) {
        // A missing exception extra falls back to the generic unknown-error text.
        Exception e = (Exception) msg.getData().getSerializable(BluetoothService.EXTRA_EXCEPTION);
        Toast.makeText(this, (e == null ? getText(R.string.unknown_error) : e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
    }

    @OnServiceMessageHandlingException
    public void onServiceMessageHandlingException(Message message, Exception e) {
        Log.w(logTag, "A bluetooth service error occurred.", e);
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @OnServiceConnected
    public void onServiceConnected(ComponentName cls, IBinder service) {
        // Once bound, asks the service for its current state; only a failure is handled here.
        bluetoothConnection.requestState().enqueue(new Cancelable.CallResultCallback() {
            @Override public void onSuccess() {
            }

            @Override public boolean onError(Throwable e) {
                Log.w(logTag, "Failed to request Bluetooth server service state. Service may have died.", e);
                return false;
            }
        });
    }

    @OnServiceDisconnected
    public void onServiceDisconnected(ComponentName cls) {
        Log.w(logTag, "Bluetooth service disconnected.");
        // Set directly, not through handleServiceState, so the dialog is not changed now; the next
        // onResume shows it because the state is no longer 0.
        serviceState = -1;
    }

    @Subscribe
    public void onInitiateLoyaltyMessage(InitiateLoyalty initiateLoyalty) {
        if(isActivityResumed()) {
            Intent intent = new Intent();
            intent.putExtra(SessionActivity.sessionIdExtra, initiateLoyalty.getSessionId());
            // The super call skips any subclass override of launchActivityWith, so only the
            // session id is passed to IdleActivity; the message is ignored unless the screen is
            // resumed.
            super.launchActivityWith(IdleActivity.class, intent);
        }
    }

    protected Pair buildPairMessage() {
        return new Pair(getSessionId());
    }

    protected abstract UUID getSessionId();
}
