/*
 * Exchanges CyleRixMessage objects as JSON over a connected Bluetooth socket. start launches one
 * thread running run, which reads messages from the socket input and passes each to the Listener
 * until the input ends, an error occurs or close is called. close sets the closed flag that the
 * read loop checks, then closes writer, input and socket in that order.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SequenceWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles sending and receiving of messages across a BluetoothSocket connection.
 */
public class MessageTransceiver implements Closeable, Runnable {

    private static final String tag = MessageTransceiver.class.getCanonicalName();

    /**
     * Shared by every transceiver; with FAIL_ON_EMPTY_BEANS off, property-less messages such as
     * CancelTransaction serialize instead of throwing.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    /**
     * onMessage and onError raised by the read loop run on the thread started by start; onError
     * raised by close runs on the thread that called close.
     */
    public interface Listener {

        /**
         * Called for each message that is read off the connection
         * @param message the message received.
         */
        void onMessage(CyleRixMessage message);

        /**
         * Called when an error occurs while reading messages or closing resources.
         * @param e The error that occurred.
         */
        void onError(Exception e);

        /**
         * Called when the receiving thread stops processing messages.
         */
        void onClosed();
    }

    private final Listener listener;

    private final BluetoothSocket socket;
    private final InputStream input;

    final SequenceWriter writer;

    private boolean started;
    private boolean closed;

    /**
     * @param socket   the socket over which messages will be sent and received.
     * @param listener A handler that will receive incoming messages, errors and the end of reading.
     */
    public MessageTransceiver(BluetoothSocket socket, Listener listener) throws IOException {
        this.socket = socket;
        this.listener = listener;
        writer = mapper.writerFor(CyleRixMessage.class).writeValuesAsArray(socket.getOutputStream());
        input = socket.getInputStream();
    }

    /**
     * Allowed once: a second call, or a call after close, throws IllegalStateException.
     */
    public synchronized final void start() {
        if (isStarted() || isClosed()) {
            throw new IllegalStateException("Bluetooth transceiver has already been started or is already closed.");
        } else {
            started = true;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        if (isClosed()) {
            Log.w(tag, "Receiver has been closed. You cannot restart a closed receiver. Exiting.");
        } else {
            MappingIterator<CyleRixMessage> iterator = null;
            try {
                // Disabling AUTO_CLOSE_SOURCE keeps the socket input open when the iterator is
                // closed below; close is what closes the input.
                iterator = mapper.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE)
                        .readerFor(CyleRixMessage.class)
                        .readValues(input);
            } catch (IOException ex) {
                Log.e(tag, "Error while creating Jackson Mapping stream Iterator.", ex);
            }
            if (iterator != null) {
                try {
                    // closed is checked before each blocking hasNext, so a close from another
                    // thread stops the loop after the current message.
                    while (!isClosed() && iterator.hasNext()) {
                        CyleRixMessage message = iterator.nextValue();
                        listener.onMessage(message);
                    }
                } catch (RuntimeException | IOException e) {
                    Log.e(tag, "Error while reading data from established bluetooth service connection.", e);
                    listener.onError(e);
                }
                try {
                    iterator.close();
                } catch (IOException ioe) {
                    Log.e(tag, "Failed to close Jackson Mapping stream Iterator.", ioe);
                }
            }
            // Reached after the input ends, after a read error, or when the iterator could not be
            // created, so the listener learns that reading stopped in each of these cases.
            listener.onClosed();
        }
    }

    private synchronized boolean isStarted() {
        return started;
    }

    public synchronized final boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        closed = true;
        // Each failure is logged and reported and the loop goes on, so one resource that fails to
        // close does not leave the others open.
        for (Closeable resource : new Closeable[]{writer, input, socket}) {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (RuntimeException | IOException ex) {
                Log.w(tag, "Failed to close resource.", ex);
                listener.onError(ex);
            }
        }
    }
}
