/*
 * Runnable posted to a listener record's handler when the service disconnects; it passes the
 * component name to the listener's onServiceDisconnected, or does nothing if the weakly held
 * listener has been collected.
 */
package com.cylerix.ipc.service;

import android.content.ComponentName;

import com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener;
import com.cylerix.ipc.service.ServiceConnectionManager.ListenerRecord;

final class DisconnectedTask implements Runnable {

    final ListenerRecord r;
    final ComponentName name;

    DisconnectedTask(ListenerRecord r, ComponentName name) {
        this.r = r;
        this.name = name;
    }

    @Override
    public final void run() {

        final ConnectionListener listener = r.listenerRef.get();
        if (listener == null) {
            return;
        }

        listener.onServiceDisconnected(name);
    }
}
