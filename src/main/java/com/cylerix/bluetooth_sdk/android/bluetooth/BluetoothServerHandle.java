/*
 * Client handle for BluetoothServer whose connect() sends code 5, making the service acquire the
 * adapter and start listening for one connection.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.content.Context;

import com.cylerix.ipc.service.MessageFactory;

public final class BluetoothServerHandle extends BluetoothServiceClient<BluetoothServer> {
    public BluetoothServerHandle(Context context, Object target) {
        super(context, BluetoothServer.class, target);
    }

    public final Cancelable connect() {
        return multiCall(MessageFactory.newMessage(5));
    }
}
