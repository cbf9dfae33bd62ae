/*
 * Client base for a BluetoothService subclass: replies go through a BluetoothMessageDispatcher
 * built from the target. Requests send code 1 with a wrapped CyleRixMessage, or code 7 to ask for
 * the current state.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.content.Context;
import android.os.Bundle;

import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.ipc.service.MessageFactory;
import com.cylerix.ipc.service.ServiceCaller;
import com.cylerix.ipc.service.ServiceConnectionManager;

import org.parceler.Parcels;

public class BluetoothServiceClient<T extends BluetoothService> extends ServiceCaller<T> {
    public BluetoothServiceClient(Context context, Class<T> serviceClass, Object target) {
        this(context, serviceClass, new BluetoothMessageDispatcher(target));
    }

    private BluetoothServiceClient(Context context, Class<T> serviceClass, ServiceConnectionManager.ConnectionListener callback) {
        super(context, serviceClass, callback);
    }

    /**
     * The message is wrapped under eventExtra, the key the service unwraps for code 1.
     */
    public final Cancelable sendPosMessage(CyleRixMessage message) {
        Bundle data = new Bundle(1);
        data.putParcelable(BluetoothService.eventExtra, Parcels.wrap(message));
        return multiCall(MessageFactory.newMessage(1, data));
    }

    public final Cancelable requestState() {
        return multiCall(MessageFactory.newMessage(7));
    }
}
