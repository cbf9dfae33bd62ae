package com.cylerix.bluetooth_sdk.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.CancelTransaction;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.ipc.service.ServiceCaller;
import com.cylerix.merchant_facing.android.PairedTablet;
import com.cylerix.service.binding.annotation.OnServiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRelayTest {

    public static class Client {
        public final List<String> seen = new ArrayList<>();

        @OnServiceMessage(what = {2, 3, 5, 6, 7})
        public void onState(Message msg) {
            seen.add(msg.what + ":" + msg.arg1);
        }

        @Subscribe
        public void onInitiateLoyalty(InitiateLoyalty message) {
            seen.add("InitiateLoyalty:" + message.getSessionId());
        }
    }

    @Test
    public void relaysMessagesBetweenClientAndPairedTablet() throws Exception {
        PairedTablet tablet = PairedTablet.bind();
        Client client = new Client();
        BluetoothServerHandle handle = new BluetoothServerHandle(RuntimeEnvironment.getApplication(), client);
        handle.singleCall().enqueue(callback());
        handle.requestState().enqueue(callback());
        PairedTablet.await(() -> client.seen.contains("7:3"));

        handle.connect().enqueue(callback());
        tablet.connect();
        PairedTablet.await(() -> client.seen.contains("2:0"));
        assertEquals("5:1", client.seen.get(1));

        UUID session = UUID.randomUUID();
        tablet.send(new InitiateLoyalty(session));
        PairedTablet.await(() -> client.seen.contains("InitiateLoyalty:" + session));

        handle.sendPosMessage(new CancelTransaction()).enqueue(callback());
        PairedTablet.await(() -> true);
        assertTrue(tablet.receive() instanceof CancelTransaction);

        tablet.close();
        PairedTablet.await(() -> client.seen.contains("3:3"));
        assertTrue(client.seen.indexOf("6:2") < client.seen.indexOf("3:3"));
    }

    private static ServiceCaller.Cancelable.CallResultCallback callback() {
        return new ServiceCaller.Cancelable.CallResultCallback() {
            @Override public void onSuccess() {
            }

            @Override public boolean onError(Throwable t) {
                // Retried until the service is up, as the app's callbacks do.
                return false;
            }
        };
    }
}
