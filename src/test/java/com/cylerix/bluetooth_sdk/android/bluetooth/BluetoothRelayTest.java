/*
 * Drives BluetoothServerHandle against the real Bluetooth service that PairedTablet creates, with
 * the test acting as the paired tablet on the other end of the socket. Each Client records service
 * messages as "what:arg1", error replies as "error:" plus the text, and relayed CyleRixMessages by
 * class name, so a test checks delivery and order by comparing that list. Calls are enqueued with
 * callbacks that keep retrying, and PairedTablet.await idles the main looper until the expected
 * entry appears. One test calls BluetoothMessageDispatcher directly to see which annotated methods
 * it picks and which signatures it rejects.
 */
package com.cylerix.bluetooth_sdk.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.cylerix.bluetooth_sdk.android.bluetooth.subscription.Subscribe;
import com.cylerix.bluetooth_sdk.android.messages.CancelTransaction;
import com.cylerix.bluetooth_sdk.android.messages.CyleRixMessage;
import com.cylerix.bluetooth_sdk.android.messages.InitiateLoyalty;
import com.cylerix.bluetooth_sdk.android.messages.Redemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.pos.OrderComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.bluetooth_sdk.android.messages.pos.Resume;
import com.cylerix.ipc.service.MessageFactory;
import com.cylerix.ipc.service.ServiceCaller;
import com.cylerix.ipc.service.ServiceConnectionDispatcher;
import com.cylerix.merchant_facing.android.PairedTablet;
import com.cylerix.pricing.adjust.Adjustment;
import com.cylerix.service.binding.annotation.OnServiceConnected;
import com.cylerix.service.binding.annotation.OnServiceDisconnected;
import com.cylerix.service.binding.annotation.OnServiceMessage;
import com.cylerix.service.binding.annotation.OnServiceMessageHandlingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothRelayTest {

    /**
     * Listener whose annotated methods the handle's dispatcher calls; seen keeps arrival order
     * across all of them, and the tests compare it as a whole list.
     */
    public static class Client {
        public final List<String> seen = new ArrayList<>();
        public CustomerCheckin checkin;

        /**
         * For these codes only what and arg1 are recorded; the state reply before any connection,
         * for example, shows up as "7:3".
         */
        @OnServiceMessage(what = {2, 3, 5, 6, 7})
        public void onState(Message msg) {
            seen.add(msg.what + ":" + msg.arg1);
        }

        @OnServiceMessage(what = 4)
        public void onServiceError(Message msg) {
            // Records the simple class name of the exception the service put in the message's
            // data, such as UnrecognizedPropertyException after the peer sends Garbled.
            seen.add("4:" + msg.getData().getSerializable(BluetoothService.EXTRA_EXCEPTION).getClass().getSimpleName());
        }

        /**
         * Receives failed calls; the tests expect the service's refusal text here, such as the
         * reply to sending while not connected.
         */
        @OnServiceMessageHandlingException
        public void onErrorReply(Message msg, Exception e) {
            seen.add("error:" + e.getMessage());
        }

        /**
         * An InitiateLoyalty matches both this method and onAnyMessage, so it adds two entries;
         * tests look for this one with contains rather than by position.
         */
        @Subscribe
        public void onInitiateLoyalty(InitiateLoyalty message) {
            seen.add("InitiateLoyalty:" + message.getSessionId());
        }

        @Subscribe
        public void onAnyMessage(CyleRixMessage message) {
            seen.add(message.getClass().getSimpleName());
        }

        /**
         * Keeps the object and adds nothing to seen; the class name still arrives through
         * onAnyMessage.
         */
        @Subscribe
        public void onCheckin(CustomerCheckin message) {
            checkin = message;
        }
    }

    /** A message the peer can write but the app cannot read: it has no property to take "noise". */
    public static class Garbled implements CyleRixMessage {
        /**
         * Jackson writes this getter as a "noise" property on the wire, and reading that property
         * is what fails on the app's side.
         */
        public String getNoise() {
            return "noise";
        }
    }

    @Test
    public void relaysMessagesBetweenClientAndPairedTablet() throws Exception {
        // Creates the service and makes its binder the one bindService returns, so the handle
        // talks to it while the test reads and writes on the socket it accepts.
        PairedTablet tablet = PairedTablet.bind();
        Client client = new Client();
        BluetoothServerHandle handle = new BluetoothServerHandle(RuntimeEnvironment.getApplication(), client);
        // singleCall goes in before requestState, as in bound; a requestState on its own keeps
        // failing, as enqueuedCallsRetryUntilTheServiceIsUp shows.
        handle.singleCall().enqueue(callback());
        handle.requestState().enqueue(callback());
        PairedTablet.await(() -> client.seen.contains("7:3"));

        handle.connect().enqueue(callback());
        tablet.connect();
        PairedTablet.await(() -> client.seen.contains("2:0"));
        // The connect broadcast 5:1 lands right after the initial 7:3 reply and before the
        // tablet's 2:0.
        assertEquals("5:1", client.seen.get(1));

        UUID session = UUID.randomUUID();
        tablet.send(new InitiateLoyalty(session));
        PairedTablet.await(() -> client.seen.contains("InitiateLoyalty:" + session));

        handle.sendPosMessage(new CancelTransaction()).enqueue(callback());
        // Lets the main looper run the queued send before the tablet reads.
        PairedTablet.await(() -> true);
        assertTrue(tablet.receive() instanceof CancelTransaction);

        tablet.close();
        PairedTablet.await(() -> client.seen.contains("3:3"));
        // When the tablet closes its end, 6:2 is reported before 3:3.
        assertTrue(client.seen.indexOf("6:2") < client.seen.indexOf("3:3"));
    }

    @Test
    public void stateCodesFollowConnectAndStopInOrder() throws Exception {
        PairedTablet tablet = PairedTablet.bind();
        Client client = new Client();
        // Each client makes its own requestState in bound, so 7:3 is the first entry of both
        // lists.
        BluetoothServerHandle handle = bound(client);
        // A second client binds to the connection already made: it gets the broadcasts, not the replies.
        Client other = new Client();
        bound(other);
        handle.connect().enqueue(callback());
        tablet.connect();
        PairedTablet.await(() -> client.seen.contains("2:0"));
        handle.requestState().enqueue(callback());
        // Once connected, the state reply carries arg1 0.
        PairedTablet.await(() -> client.seen.contains("7:0"));
        // What 6 from a client stops the service; a second stop only logs.
        handle.multiCall(MessageFactory.newMessage(6)).enqueue(callback());
        PairedTablet.await(() -> client.seen.contains("3:3"));
        // The second stop adds nothing: the size reaches 7 only with the 5:1 of the following
        // connect (7:3, 5:1, 2:0, 7:0, 6:2, 3:3, 5:1).
        handle.multiCall(MessageFactory.newMessage(6)).enqueue(callback());
        // After a stop the service connects again, and the adapter turning off stops it.
        handle.connect().enqueue(callback());
        PairedTablet.await(() -> client.seen.size() == 7);
        // The adapter turning off produces the same 6:2 then 3:3 as a stop from a client.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        handle.requestState().enqueue(callback());
        PairedTablet.await(() -> client.seen.size() == 10);
        assertEquals(Arrays.asList("7:3", "5:1", "2:0", "7:0", "6:2", "3:3", "5:1", "6:2", "3:3", "7:3"), client.seen);
        // other lacks 7:0 and the final 7:3 because those were replies to handle's requestState
        // calls, while every connect and stop entry reaches both clients.
        assertEquals(Arrays.asList("7:3", "5:1", "2:0", "6:2", "3:3", "5:1", "6:2", "3:3"), other.seen);
    }

    @Test
    public void errorsComeBackToTheClient() throws Exception {
        PairedTablet tablet = PairedTablet.bind();
        Client client = new Client();
        BluetoothServerHandle handle = bound(client);
        // Sent before connect, so it comes back as an error reply rather than a state message.
        handle.sendPosMessage(new Pair()).enqueue(callback());
        handle.connect().enqueue(callback());
        // The first connect has already broadcast 5:1, so this one is refused with an error reply.
        handle.connect().enqueue(callback());
        tablet.connect();
        PairedTablet.await(() -> client.seen.contains("2:0"));
        // The unreadable message makes the service report code 4 and then stop, giving 6:2 and
        // 3:3.
        tablet.send(new Garbled());
        PairedTablet.await(() -> client.seen.contains("3:3"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        handle.connect().enqueue(callback());
        // Nine entries: the eight before plus the refusal for a disabled adapter.
        PairedTablet.await(() -> client.seen.size() == 9);
        // With no adapter at all the refusal text changes, giving the tenth entry.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        handle.connect().enqueue(callback());
        PairedTablet.await(() -> client.seen.size() == 10);
        assertEquals(Arrays.asList("7:3",
                "error:Unable to transmit data. Not connected.",
                "5:1",
                "error:Bluetooth service is already connected. Close before attempting to connect again.",
                "2:0", "4:UnrecognizedPropertyException", "6:2", "3:3",
                "error:Bluetooth adapter was found, but is not enabled!",
                "error:No Bluetooth adapter found on this device!!"), client.seen);
    }

    @Test
    public void messagesWaitForAClientAndTravelWithEveryField() throws Exception {
        PairedTablet tablet = PairedTablet.bind();
        Client first = new Client();
        BluetoothServerHandle handle = bound(first);
        handle.connect().enqueue(callback());
        tablet.connect();
        PairedTablet.await(() -> first.seen.contains("2:0"));
        // The only client goes away while the connection stays up, so nothing is bound to take
        // what the tablet sends next.
        handle.unbind();
        PairedTablet.await(() -> true);

        Redemption redemption = new Redemption("r1", "Free coffee", 10, Adjustment.AdjustmentType.SET_ITEM_AMOUNT, 2.5, 1, 3);
        CustomerCheckin checkin = new CustomerCheckin("c1", "ann@example.com", "Ann", 4, 12,
                Collections.singleton(redemption), true);
        tablet.send(checkin);
        tablet.send(new CancelTransaction());
        Field pending = BluetoothService.class.getDeclaredField("pendingMessages");
        pending.setAccessible(true);
        // Both messages are held in the service's pendingMessages, read by reflection, until a
        // client binds again.
        PairedTablet.await(() -> ((Collection<?>) pending.get(tablet.server)).size() == 2);

        Client second = new Client();
        handle = bound(second);
        // Three entries: 7:0, since the link is still up, then the two held messages in the order
        // they were sent.
        PairedTablet.await(() -> second.seen.size() == 3);
        assertEquals(Arrays.asList("7:0", "CustomerCheckin", "CancelTransaction"), second.seen);
        ObjectMapper mapper = new ObjectMapper();
        // Comparing Jackson output checks that every field of the check-in, including the nested
        // redemption, survived the relay.
        assertEquals(mapper.writeValueAsString(checkin), mapper.writeValueAsString(second.checkin));

        UUID session = UUID.randomUUID();
        // Each POS message type goes from the app to the tablet in turn, and each must arrive with
        // the same JSON it was sent with.
        for (CyleRixMessage sent : Arrays.asList(new InitiateLoyalty(session),
                new Pair("m1", session, "c1", Collections.singleton(redemption)),
                new Resume(session, "c1", Collections.<Redemption>emptySet()),
                new OrderComplete("c1", "o1", 12.5, Collections.singleton(redemption)))) {
            handle.sendPosMessage(sent).enqueue(callback());
            PairedTablet.await(() -> true);
            assertEquals(mapper.writeValueAsString(sent), mapper.writeValueAsString(tablet.receive()));
        }
    }

    /**
     * Records which annotated method ran for each dispatcher call, showing how
     * BluetoothMessageDispatcher matches what codes and parameter types.
     */
    public static class Target {
        public final List<String> calls = new ArrayList<>();

        @OnServiceMessage(what = {1, 5})
        public void listed(Message msg) {
            calls.add("listed:" + msg.what);
        }

        /**
         * An empty what list matches every code; the test expects it to run before the listed
         * handler when both match code 5.
         */
        @OnServiceMessage(what = {})
        public void any(Message msg) {
            calls.add("any:" + msg.what);
        }

        @OnServiceConnected
        public void up(ComponentName name, IBinder binder) {
            calls.add("up");
        }

        @OnServiceDisconnected
        public void down(ComponentName name) {
            calls.add("down");
        }

        @OnServiceMessageHandlingException
        public void failed(Message msg, Exception e) {
            calls.add("failed:" + msg.what + ":" + e.getMessage());
        }

        @Subscribe
        public void checkin(CustomerCheckin message) {
            calls.add("checkin");
        }

        @Subscribe
        public void message(CyleRixMessage message) {
            calls.add("message");
        }
    }

    /**
     * The int parameter beyond the Message makes the dispatcher constructor throw
     * IllegalArgumentException.
     */
    public static class WrongMessageHandler {
        @OnServiceMessage(what = 1)
        public void handle(Message msg, int extra) {
        }
    }

    /**
     * The subscriber's parameter is not a CyleRixMessage, which the dispatcher constructor also
     * rejects.
     */
    public static class WrongSubscriber {
        @Subscribe
        public void handle(String message) {
        }
    }

    @Test
    public void annotatedMethodsReceiveWhatTheyDeclare() {
        Target target = new Target();
        ServiceConnectionDispatcher dispatcher = new BluetoothMessageDispatcher(target);
        // The connect callback runs even with null arguments and is recorded as "up".
        dispatcher.onServiceConnected(null, null);
        dispatcher.onMessage(Message.obtain(null, 5));
        dispatcher.onMessage(Message.obtain(null, 2));
        Bundle data = new Bundle();
        // A what 0 message carrying a Parcels-wrapped event under eventExtra reaches the
        // @Subscribe methods, and it also runs the catch-all handler, giving "any:0".
        data.putParcelable(BluetoothService.eventExtra, Parcels.wrap(new CustomerCheckin(null, null, null, null, null, null, null)));
        dispatcher.onMessage(MessageFactory.newMessage(0, data));
        dispatcher.onError(Message.obtain(null, 1), new IllegalStateException("x"));
        dispatcher.onServiceDisconnected(null);
        List<String> calls = target.calls;
        assertEquals(Arrays.asList("up", "any:5", "listed:5", "any:2", "any:0"), calls.subList(0, 5));
        // Subscribers of the message's type and of its supertype each run once, in no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("checkin", "message")), new HashSet<>(calls.subList(5, 7)));
        assertEquals(Arrays.asList("failed:1:x", "down"), calls.subList(7, calls.size()));
        // Each wrong signature must fail when the dispatcher is built, not later when a message
        // arrives.
        for (Object wrong : new Object[] {new WrongMessageHandler(), new WrongSubscriber()}) {
            try {
                new BluetoothMessageDispatcher(wrong);
                fail("Accepted " + wrong.getClass().getSimpleName());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void enqueuedCallsRetryUntilTheServiceIsUp() throws Exception {
        PairedTablet.bind();
        Client client = new Client();
        BluetoothServerHandle handle = new BluetoothServerHandle(RuntimeEnvironment.getApplication(), client);
        List<Throwable> retried = new ArrayList<>();
        List<Throwable> gaveUp = new ArrayList<>();
        // The first callback never gives up; the second stops after its first error.
        handle.requestState().enqueue(callback(retried, false));
        handle.requestState().enqueue(callback(gaveUp, true));
        // Attempts at 0, 0, 2, 6, 14 ... 510 ms: the delay doubles from 2 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Delays of 0, 2, 4, … 256 ms put the tenth attempt at 510 ms; the next would come 512 ms
        // later, past the one second idled, so there are exactly ten errors.
        assertEquals(10, retried.size());
        assertTrue(retried.get(0) instanceof RemoteException);
        // Returning true from onError stops retrying after one failure.
        assertEquals(1, gaveUp.size());

        handle.singleCall().enqueue(callback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No further errors and a single 7:3: once singleCall is enqueued, the still-retrying
        // request succeeds and the abandoned one is not sent again.
        assertEquals(10, retried.size());
        assertEquals(Collections.singletonList("7:3"), client.seen);
    }

    /**
     * Returns once the client has its first entry, the state reply, so the service is bound and
     * answering.
     */
    private static BluetoothServerHandle bound(Client client) throws Exception {
        BluetoothServerHandle handle = new BluetoothServerHandle(RuntimeEnvironment.getApplication(), client);
        handle.singleCall().enqueue(callback());
        handle.requestState().enqueue(callback());
        PairedTablet.await(() -> !client.seen.isEmpty());
        return handle;
    }

    private static ServiceCaller.Cancelable.CallResultCallback callback() {
        return callback(new ArrayList<>(), false);
    }

    /**
     * Each error is added before the decision, so the list's size counts the failed attempts.
     */
    private static ServiceCaller.Cancelable.CallResultCallback callback(List<Throwable> errors, boolean giveUp) {
        return new ServiceCaller.Cancelable.CallResultCallback() {
            @Override public void onSuccess() {
            }

            @Override public boolean onError(Throwable t) {
                // Retried until the service is up, as the app's callbacks do, unless told to give up.
                errors.add(t);
                return giveUp;
            }
        };
    }
}
