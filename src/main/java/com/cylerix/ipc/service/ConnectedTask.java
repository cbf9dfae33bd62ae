package com.cylerix.ipc.service;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener;
import com.cylerix.ipc.service.ServiceConnectionManager.ListenerRecord;

/**
 * Sends 'what' 0 with the record's messenger so the service registers it for replies.
 * onServiceConnected is still called if registration fails, leaving only one-way messaging.
 * Nothing happens if the listener was collected.
 */
final class ConnectedTask implements Runnable {

    final ListenerRecord r;
    final Messenger messenger;
    final ComponentName name;
    final IBinder service;

    ConnectedTask(ListenerRecord r, Messenger messenger, ComponentName name, IBinder service) {
        this.r = r;
        this.messenger = messenger;
        this.name = name;
        this.service = service;
    }

    @Override
    public final void run() {

        final ConnectionListener listener = r.listenerRef.get();
        if (listener == null) {
            return;
        }

        try {
            // 0: register this listener's messenger with the service
            messenger.send(MessageFactory.newMessage(0, r.messenger));
        } catch (RemoteException e) {
            Log.e(ServiceConnectionManager.TAG, "Failed to register for incoming messages with the remote service. Only one way "
                    + "communication to the service will be available.", e);
        }

        listener.onServiceConnected(name, service);
    }
}
