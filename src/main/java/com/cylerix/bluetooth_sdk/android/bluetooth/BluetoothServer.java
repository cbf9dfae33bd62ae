/*
 * Server-side Bluetooth service that opens an RFCOMM server socket on a background thread when a
 * client asks to connect. It waits for one incoming connection and hands it to the base service.
 * acquireAdapter starts a ConnectionListener thread after the base class has found an enabled
 * adapter. The listener closes its server socket once a client is accepted, so one connection is
 * taken per connect request. close() shuts the listener before the base class drops the
 * transceiver, and the listener's closed flag, guarded by the listener's monitor, tells the thread
 * whether a failure came from shutdown.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class BluetoothServer extends BluetoothService {
    private static final String logTag = BluetoothServer.class.getCanonicalName();
    private ConnectionListener listener;

    @Override
    protected final synchronized BluetoothAdapter acquireAdapter(Message request) {
        BluetoothAdapter adapter = super.acquireAdapter(request);
        // The base call runs first, so if it throws for a missing or disabled adapter no listener
        // thread is started.
        this.listener = new ConnectionListener(adapter);
        new Thread(this.listener, "BluetoothServerConnectionListenerThread").start();
        return adapter;
    }

    @Override
    public final synchronized void close() {
        if (this.listener != null) {
            try {
                this.listener.close();
            } catch (IOException e) {
                Log.e(logTag, "An exception was thrown while attempting to close the bluetooth server connection listener.", e);
                reportError(e);
            }
            // Cleared so a later close() skips the listener; close runs inside stop(), so this
            // happens on each stop.
            this.listener = null;
        }
        super.close();
    }

    private final class ConnectionListener implements Closeable, Runnable {
        private final BluetoothAdapter adapter;
        private boolean closed;
        private BluetoothServerSocket serverSocket;

        private ConnectionListener(BluetoothAdapter adapter) {
            this.closed = false;
            this.adapter = adapter;
        }

        @Override
        public final void run() {
            BluetoothServerSocket socket;
            try {
                socket = this.adapter.listenUsingRfcommWithServiceRecord("Example_POS", BluetoothService.serviceUuid);
            } catch (IOException e) {
                Log.e(BluetoothServer.logTag, "Failed to start listening for bluetooth service requests.", e);
                // An error after close() comes from the shutdown itself and is not sent to
                // clients.
                if (!isClosed()) {
                    BluetoothServer.this.reportError(e);
                }
                socket = null;
            }
            if (socket == null) {
                if (!isClosed()) {
                    // When already closed, stop() is skipped because the shutdown that closed the
                    // listener is under way.
                    BluetoothServer.this.stop();
                }
                return;
            }
            BluetoothSocket bluetoothSocket;
            // Holding the listener's monitor means close() either runs first and the check below
            // closes the new socket, or runs after serverSocket is set and closes it there.
            synchronized (this) {
                // The listener may have been closed while the server socket was being opened.
                if (isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Log.e(BluetoothServer.logTag, "Failed to close bluetooth server socket.", e);
                    }
                    return;
                }
                this.serverSocket = socket;
                bluetoothSocket = null;
            }
            // close() from another thread closes the server socket, which makes a blocked accept()
            // throw an IOException and ends this loop.
            while (bluetoothSocket == null && !isClosed()) {
                try {
                    bluetoothSocket = socket.accept();
                } catch (IOException e) {
                    Log.e(BluetoothServer.logTag, "Failed to establish a bluetooth service connection.", e);
                    BluetoothServer.this.reportError(e);
                    break;
                }
            }
            if (bluetoothSocket == null) {
                if (!isClosed()) {
                    BluetoothServer.this.stop();
                }
                return;
            }
            try {
                // Closes the server socket so no second client is accepted, and marks the listener
                // closed.
                close();
            } catch (IOException e) {
                Log.e(BluetoothServer.logTag, "Failed to close bluetooth service socket.", e);
                BluetoothServer.this.reportError(e);
            }
            BluetoothServer.this.attachSocket(bluetoothSocket);
        }

        private synchronized boolean isClosed() {
            return this.closed;
        }

        @Override
        public final synchronized void close() throws IOException {
            this.closed = true;
            if (this.serverSocket != null) {
                this.serverSocket.close();
                this.serverSocket = null;
            }
        }
    }
}
