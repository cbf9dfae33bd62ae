/*
 * Base Service that talks to bound clients through a Messenger whose binder onBind returns.
 * Incoming messages land on ClientMessageHandler: 'what' 0 and 1 add or remove the sender's
 * replyTo messenger in the clients set, and 'what' 3 carries a wrapped request. That request is
 * unwrapped and passed to the subclass's onClientMessage, and any exception goes back as a 'what'
 * 2 error. Start commands are queued on InternalHandler, which calls onServiceStart. Replies and
 * broadcasts are wrapped in 'what' 3 envelopes by sendToClient, and broadcast drops clients whose
 * send fails.
 */
package com.cylerix.ipc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class MessengerService extends Service {

    private static final String TAG = MessengerService.class.getCanonicalName();

    public static final String EXTRA_PREFIX = TAG + ".extra.";
    /**
     * Bundle key under which sendError stores the exception; the client's ListenerRecord reads it
     * back with getSerializable.
     */
    public static final String EXTRA_EXCEPTION = EXTRA_PREFIX + "exception";

    /**
     * Runs on InternalHandler's thread, once for each start command; the intent and start id are
     * not passed on.
     */
    protected abstract void onServiceStart();

    /**
     * @return {@code true} if the message could be handled, otherwise {@code false}
     */
    protected abstract boolean onClientMessage(Message msg) throws IOException;

    /**
     * Both handlers hold the service weakly and are released in onDestroy; messenger wraps
     * clientHandler, so its binder is where clients send.
     */
    private InternalHandler internalHandler;
    private ClientMessageHandler clientHandler;
    private Messenger messenger;

    /**
     * Reply messengers registered by clients with 'what' 0; guarded by clientsLock, and a set, so
     * registering the same messenger twice keeps one entry.
     */
    private final Set<Messenger> clients = new HashSet<>();

    private final ReadWriteLock clientsLock = new ReentrantReadWriteLock();

    @Override
    public void onCreate() {
        super.onCreate();
        // Handlers created here use the Looper of the thread running onCreate, which for a Service
        // is its main thread.
        internalHandler = new InternalHandler(this);
        clientHandler = new ClientMessageHandler(this);
        messenger = new Messenger(clientHandler);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (internalHandler == null) {
            Log.w(TAG,
                    "Start callback received but could not be handled because the internal "
                            + "message handler is not available.");
        } else {
            // The start is queued on the internal handler instead of calling onServiceStart
            // directly; startId and intent travel as arg1 and obj, though the handler does not
            // read them.
            internalHandler.sendMessage(MessageFactory.newMessage(0, startId, 0, intent, null, null));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Every start goes through onStart whatever the flags; START_STICKY asks the system to
        // recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The messenger is null before onCreate and after onDestroy, so binding then yields no
        // binder.
        return messenger == null ? null : messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (internalHandler != null) {
            // release clears the weak reference and drops queued messages, so nothing reaches the
            // subclass after destruction; nulling the fields makes onStart and onBind see the
            // service as gone.
            internalHandler.release();
            internalHandler = null;
        }

        if (clientHandler != null) {
            clientHandler.release();
            clientHandler = null;
        }

        messenger = null;

        super.onDestroy();
    }

    /**
     * Logs the failure and replies to the request's sender with 'what' 2, obj set to a copy of the
     * request and the exception under EXTRA_EXCEPTION. The copy from Message.obtain(request)
     * matters because ClientMessageHandler recycles the original right after this returns.
     */
    protected static void sendError(Message request, Exception e) {

        Log.e(TAG, "An exception was thrown while attempting to handle a message.", e);

        // 2: error response, read by the client's listener record
        Message response = MessageFactory.newMessage(2, Message.obtain(request));

        // Throwable is Serializable, so the exception can travel in the bundle.
        Bundle extras = new Bundle(1);
        extras.putSerializable(EXTRA_EXCEPTION, e);
        response.setData(extras);

        // Nothing is sent when the request had no replyTo.
        trySend(request.replyTo, response);
    }

    protected static boolean reply(Message m, int key) {
        // Sends 'what' 7 with arg1 set to key and the request's arg2, obj and data kept. peekData
        // passes the request's bundle as it is, or null when there is none. sendToClient wraps the
        // result in a 'what' 3 envelope for the request's replyTo.
        Message forward = MessageFactory.newMessage(7, key, m.arg2, m.obj, m.peekData(), null);
        return MessengerService.sendToClient(m.replyTo, forward);
    }

    protected static boolean sendToClient(Messenger client, Message msg) {
        // The client's ListenerRecord unwraps 'what' 3 envelopes and passes the inner message to
        // its listener's onMessage.
        final Message envelope = MessageFactory.newMessage(3, msg);
        return trySend(client, envelope);
    }

    private static boolean trySend(Messenger messenger, Message msg) {
        // False covers both a null messenger and a failed send; broadcast treats either as a dead
        // client.
        boolean sent = false;
        if (messenger != null) {
            try {
                messenger.send(msg);
                sent = true;
            } catch (RemoteException e) {
                Log.w(TAG, "Failed to send response message. Client may have died.", e);
            }
        }
        return sent;
    }

    protected final boolean broadcast(Message msg) {

        final List<Messenger> deadClients = new LinkedList<>();
        boolean sent = false;

        clientsLock.readLock().lock();
        try {

            // Each client gets its own copy via Message.obtain(msg), because every envelope
            // carries its own inner message; msg itself stays with the caller.
            for (Messenger client : clients) {
                if (MessengerService.sendToClient(client, Message.obtain(msg))) {
                    sent = true;
                } else {
                    Log.w(TAG, "Failed to send message to client. Removing client's registration.");
                    deadClients.add(client);
                }
            }
        } finally {
            clientsLock.readLock().unlock();
        }

        // Dead clients are removed only after the read lock is released, because
        // ReentrantReadWriteLock cannot upgrade a held read lock to the write lock.
        if (!deadClients.isEmpty()) {
            clientsLock.writeLock().lock();
            try {
                clients.removeAll(deadClients);
            } finally {
                clientsLock.writeLock().unlock();
            }
        }

        // True if at least one client received the message; false when there are no clients or
        // every send failed.
        return sent;
    }

    protected boolean registerClient(Messenger messenger) {

        if (messenger == null) {
            Log.e(TAG, "Cannot register a null client.");
            return false;
        }

        boolean added = false;

        clientsLock.writeLock().lock();
        try {
            // Set.add returns false when the messenger is already registered.
            added = clients.add(messenger);
        } finally {
            clientsLock.writeLock().unlock();
        }

        return added;
    }

    protected final boolean unregisterClient(Messenger messenger) {

        if (messenger == null) {
            Log.e(TAG, "Cannot remove registration for a null client.");
            return false;
        }

        boolean removed;

        clientsLock.writeLock().lock();
        try {
            removed = clients.remove(messenger);
        } finally {
            clientsLock.writeLock().unlock();
        }

        return removed;
    }

    private static final class InternalHandler extends WeakServiceHandler {

        private InternalHandler(MessengerService service) {
            super(service);
        }

        @Override
        public final void handleMessage(Message msg) {

            final MessengerService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // 'what' 0 comes from onStart; 'what' 1 sends obj to replyTo as a client message; any
            // other value is logged and dropped.
            switch (msg.what) {
            case 0:
                service.onServiceStart();
                break;
            case 1:
                MessengerService.sendToClient(msg.replyTo, (Message) msg.obj);
                break;
            default:
                Log.e(TAG, "Dropping internal message with unknown 'what' value: '" + msg.what + "'.");
                break;
            }
        }
    }

    private static final class ClientMessageHandler extends WeakServiceHandler {

        private ClientMessageHandler(MessengerService service) {
            super(service);
        }

        @Override
        public final void handleMessage(Message msg) {

            final MessengerService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Client protocol: 0 registers and 1 unregisters the sender's replyTo, and 3 carries a
            // request Message in obj.
            switch (msg.what) {
            case 0:
                service.registerClient(msg.replyTo);
                break;
            case 1:
                service.unregisterClient(msg.replyTo);
                break;
            case 3:
                // Only a Message in obj counts as a request; anything else is logged and dropped
                // with no error reply.
                if (msg.obj instanceof Message) {
                    Message message = (Message) msg.obj;
                    try {
                        service.onClientMessage(message);
                    } catch (Exception e) {
                        MessengerService.sendError(message, e);
                    } finally {
                        // The unwrapped request is recycled after handling, also after an error
                        // reply, so onClientMessage must not keep a reference to it.
                        message.recycle();
                    }
                } else {
                    Log.e(TAG,
                            "Dropping client message with unexpected 'obj' value type: '"
                                    + (msg.obj == null ? null : msg.obj.getClass()) + "'.");
                }

                break;
            default:
                Log.e(TAG, "Dropping message with unknown 'what' value: '" + msg.what + "'.");
                break;
            }
        }
    }

    /**
     * Holds the service weakly so queued messages, or a Messenger wrapping the handler, do not
     * keep a destroyed service in memory; both subclasses return early once the reference is
     * cleared.
     */
    private static class WeakServiceHandler extends Handler {

        final WeakReference<MessengerService> serviceRef;

        private WeakServiceHandler(MessengerService service) {
            this.serviceRef = new WeakReference<MessengerService>(service);
        }

        /**
         * Passing null to removeCallbacksAndMessages removes every queued message and callback of
         * this handler.
         */
        final void release() {
            serviceRef.clear();
            removeCallbacksAndMessages(null);
        }
    }

}
