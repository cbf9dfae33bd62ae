/*
 * Clients send code 1 to transmit a CyleRixMessage, 5 to connect, 6 to stop and 7 to query state,
 * all handled in onClientMessage. The service broadcasts 5 when the adapter is acquired, 2 on
 * connect, 6 then 3 while stopping, 4 for errors and 0 for received messages. Subclasses supply
 * the connection: acquireAdapter runs on connect, and a subclass such as BluetoothServer later
 * calls attachSocket. attachSocket wraps the socket in a MessageTransceiver whose Listener
 * callbacks come back here. Received messages no client gets are queued until a client registers.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.ipc.service.MessageFactory;
import com.cylerix.ipc.service.MessengerService;

import org.parceler.Parcels;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/**
 * Bound service relaying CyleRixMessage objects between clients and one Bluetooth connection. State
 * is 3 when closed (initial), 1 after the adapter is acquired, 0 once a socket is attached, and 2
 * while stopping.
 */
public abstract class BluetoothService extends MessengerService implements MessageTransceiver.Listener {
    private static final String logTag = BluetoothService.class.getCanonicalName();
    /**
     * BluetoothServer registers its server socket record under this UUID.
     */
    public static final UUID serviceUuid = UUID.fromString("226335bf-0efd-4b58-8b9e-11ec64378821");
    public static final String extraPrefix = BluetoothService.class.getCanonicalName() + ".extra.";
    public static final String eventExtra = extraPrefix + "event";
    /**
     * Guarded by synchronizing on the deque itself, not on the service.
     */
    private final Deque<Message> pendingMessages = new ArrayDeque();
    private BluetoothAdapter adapter;
    private MessageTransceiver transceiver;
    private int state = 3;
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE yields Integer.MIN_VALUE and falls to the default branch,
            // which only logs.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Off and turning off stop the service. Turning on and on need no
                // action.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        BluetoothService.this.stop();
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        return;
                    case BluetoothAdapter.STATE_ON:
                        return;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        BluetoothService.this.stop();
                        return;
                    default:
                        Log.w(BluetoothService.logTag, "Bluetooth adapter state changed broadcast received, but not handled.");
                        return;
                }
            }
        }
    };

    @Override
    protected final boolean registerClient(Messenger client) {
        if (!super.registerClient(client)) {
            return false;
        }
        // peek() comes before poll() so a message that fails to broadcast stays at the head and
        // order is kept; the rest wait for the next registration.
        synchronized (this.pendingMessages) {
            // Deliver queued messages until one cannot be delivered.
            while (!this.pendingMessages.isEmpty() && broadcast(this.pendingMessages.peek())) {
                this.pendingMessages.poll();
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected final void onServiceStart() {
    }

    @Override
    protected final boolean onClientMessage(Message msg) throws IOException {
        boolean handled;
        switch (msg.what) {
            case 1:
                CyleRixMessage event = Parcels.unwrap(msg.getData().getParcelable(eventExtra));
                MessageTransceiver transceiver = this.transceiver;
                // The field is read once into a local so a concurrent close() that nulls it can't
                // slip between the check and the write.
                if (transceiver == null || transceiver.isClosed()) {
                    throw new IllegalStateException("Unable to transmit data. Not connected.");
                }
                try {
                    transceiver.writer.write(event);
                    transceiver.writer.flush();
                    handled = true;
                    break;
                } catch (IOException e) {
                    // A write failure is treated as a lost connection: the service stops and the
                    // exception still goes back to the caller.
                    stop();
                    throw e;
                }
            case 5:
                if (checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("The permission 'android.permission.BLUETOOTH' is required to perform a connect operation.");
                }
                synchronized (this) {
                    // adapter is cleared only by close(), so a second connect before a stop is
                    // refused.
                    if (this.adapter != null) {
                        throw new IllegalStateException("Bluetooth service is already connected. Close before attempting to connect again.");
                    }
                    // For BluetoothServer this also starts the listener thread.
                    this.adapter = acquireAdapter(msg);
                    handled = true;
                }
                break;
            case 6:
                stop();
                handled = true;
                break;
            case 7:
                synchronized (this) {
                    // The reply carries the current state number, e.g. 0 while connected or 3 when
                    // closed.
                    reply(msg, getState());
                    handled = true;
                }
                break;
            default:
                // Unknown codes return false so the caller can treat them as unhandled.
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps adapter broadcasts from calling stop() while the service is
        // torn down.
        unregisterReceiver(this.stateReceiver);
        stop();
        super.onDestroy();
    }

    protected synchronized BluetoothAdapter acquireAdapter(Message request) {
        BluetoothAdapter adapter;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("No Bluetooth adapter found on this device!!");
        } else if (!adapter.isEnabled()) {
            throw new IllegalStateException("Bluetooth adapter was found, but is not enabled!");
        } else {
            // State 1 and broadcast code 5 happen only with an enabled adapter; otherwise the
            // exception reaches the connect caller and the state is unchanged.
            setState(1);
            broadcast(MessageFactory.newMessage(5, getState()));
        }
        return adapter;
    }

    public final synchronized void stop() {
        // States 2 and 3 mean a stop is running or done, so repeated calls from onClosed, the
        // state receiver or a write failure return here.
        if (getState() == 2 || getState() == 3) {
            Log.i(logTag, "Already closed or in the process of closing. Ignoring call to close again.");
        } else {
            setState(2);
            broadcast(MessageFactory.newMessage(6, getState()));
            try {
                close();
            } finally {
                // Being in finally, state 3 and its code 3 broadcast happen even if close()
                // throws.
                setState(3);
                broadcast(MessageFactory.newMessage(3, getState()));
            }
        }
    }

    /**
     * BluetoothServer overrides this to close its listener before calling it.
     */
    public synchronized void close() {
        if (this.transceiver != null) {
            this.transceiver.close();
            this.transceiver = null;
        }
        this.adapter = null;
    }

    @Override
    public final void onMessage(CyleRixMessage message) {
        Bundle data = new Bundle(1);
        data.putParcelable(eventExtra, Parcels.wrap(message));
        Message msg = MessageFactory.newMessage(0, data);
        // When the broadcast fails the message is queued for registerClient to send.
        if (!broadcast(msg)) {
            synchronized (this.pendingMessages) {
                this.pendingMessages.add(msg);
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        reportError(e);
    }

    @Override
    public final void onClosed() {
        stop();
    }

    protected final synchronized void attachSocket(BluetoothSocket socket) {
        try {
            this.transceiver = new MessageTransceiver(socket, this);
            // State 0 is set only after the transceiver is built; a constructor IOException goes
            // to the error report and stop() below instead.
            setState(0);
            // The connected state is set and broadcast before start() runs.
            broadcast(MessageFactory.newMessage(2, getState()));
            try {
                this.transceiver.start();
            } catch (IllegalStateException e) {
                // A failed start is logged but not reported, and the state stays 0.
                Log.w(logTag, "Failed to start bluetooth transceiver because it was in an invalid state. The client may have requested to disconnect immediately after being connected.", e);
            }
        } catch (IOException e) {
            Log.e(logTag, "Failed to create bluetooth transceiver.", e);
            reportError(e);
            stop();
        }
    }

    /**
     * Clients get code 4 with the exception stored as a Serializable under EXTRA_EXCEPTION.
     */
    protected final void reportError(Exception e) {
        Bundle data = new Bundle(1);
        data.putSerializable(EXTRA_EXCEPTION, e);
        broadcast(MessageFactory.newMessage(4, data));
    }

    /**
     * Synchronized so reads agree with stop() and the listener thread.
     */
    private synchronized int getState() {
        return this.state;
    }

    private synchronized void setState(int state) {
        this.state = state;
    }
}
