package com.cylerix.merchant_facing.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cylerix.bluetooth_sdk.android.bluetooth.BluetoothServer;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SequenceWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The host's and the peer's part of the Bluetooth link in tests: the real BluetoothServer service
 * is created and its binder handed to the app's bindService, and the test plays the paired tablet
 * over the socket that the service accepts, in the JSON stream format of MessageTransceiver.
 */
public final class PairedTablet {

    private static final ObjectMapper mapper = new ObjectMapper();

    public final BluetoothServer server;
    private ShadowBluetoothSocket socket;
    private SequenceWriter outgoing;
    private MappingIterator<CyleRixMessage> incoming;
    /** One long-lived thread reads what the app writes, so the pipe's read side stays alive. */
    private final ExecutorService reader = Executors.newSingleThreadExecutor();

    private PairedTablet(BluetoothServer server) {
        this.server = server;
    }

    /** Turns the adapter on, creates the service and hands its binder to bindService. */
    public static PairedTablet bind() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH");
        BluetoothServer server = Robolectric.buildService(BluetoothServer.class).create().get();
        ComponentName name = new ComponentName(app, BluetoothServer.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, server.onBind(new Intent().setComponent(name)));
        return new PairedTablet(server);
    }

    /** Waits until the service listens, then connects to it as the paired tablet. */
    public void connect() throws Exception {
        BluetoothServerSocket serverSocket = await(() -> {
            Object listener = field(server, "listener");
            return listener == null ? null : (BluetoothServerSocket) field(listener, "serverSocket");
        });
        socket = shadowOf(Shadow.<ShadowBluetoothServerSocket>extract(serverSocket)
                .deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB")));
        incoming = null; // a reconnect reads from the new socket
        outgoing = mapper.writerFor(CyleRixMessage.class).writeValuesAsArray(socket.getInputStreamFeeder());
    }

    /** Writes a message to the app, as the paired tablet does. */
    public void send(CyleRixMessage message) throws Exception {
        outgoing.write(message);
        outgoing.flush();
    }

    /** Reads the next message the app wrote, waiting at most five seconds. */
    public CyleRixMessage receive() throws Exception {
        return reader.submit(() -> {
            if (incoming == null) {
                incoming = mapper.readerFor(CyleRixMessage.class).readValues(socket.getOutputStreamSink());
            }
            return incoming.nextValue();
        }).get(5, TimeUnit.SECONDS);
    }

    /** The paired tablet closes its end of the connection. */
    public void close() throws Exception {
        outgoing.close();
    }

    /** Idles the main looper until the condition gives a value (not null or false), for five seconds at most. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Condition not met in time.");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
