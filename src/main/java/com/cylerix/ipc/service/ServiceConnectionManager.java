/*
 * Manages one binding per service class and context, shared by any number of ConnectionListeners.
 * The first listener to bind triggers Context.bindService; later listeners must use the same flags
 * and, if the service is already connected, get their connected callback posted at once. Each
 * listener gets a ListenerRecord that holds it weakly, with a Handler and Messenger on the thread
 * that bound it. Connection callbacks and the service's 'what' 2 and 3 replies reach the listener
 * through that handler. ServiceCaller reads and changes the package-private state under the same
 * lock, and unbinds when the last listener leaves.
 */
package com.cylerix.ipc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.cylerix.util.misc.ContextCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Shares a single connection to a bound {@link MessengerService} that communicates via
 * {@link Message messages} between the registered listeners, and dispatches connection events and
 * messages to them.
 * 
 * @see ServiceConnection
 */
public class ServiceConnectionManager<T extends MessengerService> implements ServiceConnection {

    static final String TAG = ServiceConnectionManager.class.getName();

    /**
     * Maps each service class to the ContextCache whose create method builds its managers.
     */
    private static final ConcurrentMap<Class<?>, ContextCache<ServiceConnectionManager<?>>> CONNECTION_CACHE = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T extends MessengerService> ServiceConnectionManager<T> getInstance(Context context,
            final Class<T> serviceClass) {

        ContextCache<ServiceConnectionManager<?>> cache = CONNECTION_CACHE.get(serviceClass);
        if (cache == null) {

            ContextCache<ServiceConnectionManager<?>> created = new ContextCache<ServiceConnectionManager<?>>() {

                @Override
                protected final ServiceConnectionManager<?> create(Context ownerContext) {
                    return new ServiceConnectionManager<>(ownerContext, serviceClass);
                }
            };

            // putIfAbsent settles a race between two first callers: the loser's cache is dropped,
            // and both use the one stored.
            cache = CONNECTION_CACHE.putIfAbsent(serviceClass, created);
            if (cache == null) {
                cache = created;
            }
        }

        // The unchecked cast holds because each cache is stored under the class its managers were
        // created for.
        return (ServiceConnectionManager<T>) cache.get(context);
    }

    private final Class<T> serviceClass;
    final ReentrantReadWriteLock lock;

    /**
     * Keyed by listener, so one listener object can be bound only once; each record holds its
     * listener weakly. Guarded by lock.
     */
    final Map<ServiceConnectionManager.ConnectionListener, ServiceConnectionManager.ListenerRecord> listeners;

    final Context context;
    private int unboundCount;
    /**
     * Flags of the current binding; set in bindService and compared by later binds.
     */
    private int bindFlags;
    /**
     * These three fields are set together in onServiceConnected and cleared together on disconnect
     * or final unbind; isConnected needs all three.
     */
    ComponentName componentName;
    Messenger remoteMessenger;
    IBinder binder;

    protected ServiceConnectionManager(Context context, Class<T> serviceClass) {

        if (serviceClass == null) {
            throw new IllegalArgumentException("Service class cannot be null.");
        }
        this.serviceClass = serviceClass;
        this.context = context;
        this.listeners = new HashMap<>();
        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * Returns true when the listener is registered (or already was) and, for the first listener,
     * bindService succeeded.
     */
    public final boolean bind(final ConnectionListener listener, int flags) {

        lock.writeLock().lock();
        try {

            if (listeners.containsKey(listener)) {
                Log.w(TAG, "Already bound.");
                return true;
            }

            // The record is added before the count check, so a count of 1 means this is the only
            // listener and the service must be bound now.
            final ListenerRecord r = new ListenerRecord(listener);
            listeners.put(listener, r);

            if (getReferenceCount() == 1) {

                if (bindService(new Intent(), flags)) {
                    return true;
                }

                Log.w(TAG, "Failed to bind to service '" + serviceClass + "'.");
                // Removing the record on failure brings the count back to zero, so the next bind
                // tries again.
                listeners.remove(listener);
                return false;
            }

            // A mismatch removes the new record before throwing, leaving earlier listeners bound.
            if (bindFlags != flags) {
                listeners.remove(listener);
                throw new IllegalStateException("The service has already been bound by another Service "
                        + "listener, but using different flag configuration. To change the flag "
                        + "configuration you must unbind all service connection listeners from the service "
                        + "and then rebind with the new flag configuration.");
            }

            // A late listener would otherwise miss onServiceConnected, which already ran, so the
            // connected task is posted to its own handler with the stored state.
            if (isConnected()) {
                r.handler.post(new ConnectedTask(r, remoteMessenger, componentName, binder));
            }

            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private boolean bindService(Intent intent, int flags) {

        this.bindFlags = flags;
        boolean result;

        // An explicit intent naming serviceClass in this manager's context.
        intent.setClass(context, serviceClass);

        try {
            result = context.bindService(intent, this, flags);
        } catch (SecurityException e) {
            Log.e(TAG, "An exception was thrown while attempting to bind to the service '" + serviceClass
                    + "'.", e);
            result = false;
        }

        return result;
    }

    /**
     * Checks whether the service is currently connected.
     */
    private boolean isConnected() {
        lock.readLock().lock();
        try {
            // Connected only when all three fields are set.
            return remoteMessenger != null && componentName != null && binder != null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the number of active service connections bound to the managed service.
     * 
     * @return the number of connections to the service
     */
    final int getReferenceCount() {
        lock.readLock().lock();
        try {
            // bind compares this with 1 and unbind with 0 to decide when the shared binding starts
            // and ends.
            return unboundCount + listeners.size();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        final List<ListenerRecord> records;
        final Messenger messenger;

        lock.readLock().lock();
        try {

            // One Messenger around the service's binder serves both MultiMessageCall sends and the
            // register message each ConnectedTask sends.
            this.remoteMessenger = (messenger = new Messenger(service));
            this.componentName = name;
            this.binder = service;

            // Records are copied so the posting happens after the lock is released; each record's
            // handler then runs its task on the thread that bound that listener.
            records = new ArrayList<>(listeners.values());

        } finally {
            lock.readLock().unlock();
        }

        // Each ConnectedTask first registers the record's messenger with the service, then calls
        // the listener.
        for (ListenerRecord r : records) {
            r.handler.post(new ConnectedTask(r, messenger, name, service));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        final List<ListenerRecord> records;

        lock.readLock().lock();
        try {

            // Once cleared, MultiMessageCall fails with "Service not running", and new binds post
            // no connected task until the service reconnects.
            this.remoteMessenger = null;
            this.componentName = null;
            this.binder = null;

            records = new ArrayList<>(listeners.values());

        } finally {
            lock.readLock().unlock();
        }

        // Records of collected listeners still get a task, which returns at once.
        for (ListenerRecord r : records) {
            r.handler.post(new DisconnectedTask(r, name));
        }
    }

    /**
     * Per-listener endpoint: its Messenger is sent to the service as replyTo, and its Handler
     * receives those replies as well as connection tasks.
     */
    static final class ListenerRecord implements Handler.Callback {

        final WeakReference<ConnectionListener> listenerRef;
        final Handler handler;
        final Messenger messenger;

        private ListenerRecord(ConnectionListener listener) {
            this.listenerRef = new WeakReference<>(listener);
            // new Handler(this) binds to the Looper of the thread calling bind, which therefore
            // needs a Looper, and routes messages to handleMessage below.
            this.handler = new Handler(this);
            this.messenger = new Messenger(handler);
        }

        @Override
        public final boolean handleMessage(Message msg) {

            ConnectionListener listener = listenerRef.get();

            if (listener == null) {
                // Returning false lets Handler fall through to its own handleMessage, which does
                // nothing in the base class.
                return false;
            }

            boolean result;

            switch (msg.what) {
            // 'what' 2 comes from MessengerService.sendError: obj is a copy of the failed request,
            // and the data holds the exception.
            case 2:
                result = listener.onError(msg.obj instanceof Message ? (Message) msg.obj : null,
                        (Exception) msg.getData().getSerializable(MessengerService.EXTRA_EXCEPTION));
                break;
            case 3:
                if (msg.obj instanceof Message) {
                    final Message message = (Message) msg.obj;
                    try {
                        result = listener.onMessage(message);
                    } finally {
                        // The unwrapped message is recycled after onMessage returns or throws, so
                        // listeners must copy anything they keep.
                        message.recycle();
                    }
                } else {
                    Log.e(TAG,
                            "Dropping client message with unexpected 'obj' value type: '"
                                    + (msg.obj == null ? null : msg.obj.getClass()) + "'.");
                    result = false;
                }

                break;
            default:
                Log.e(TAG, "Dropping message with unknown 'what' value: '" + msg.what + "'.");
                result = false;
                break;
            }

            return result;
        }
    }

    public interface ConnectionListener {

        public void onServiceConnected(ComponentName name, IBinder service);

        public void onServiceDisconnected(ComponentName name);

        /**
         * The message is recycled after this call returns.
         * 
         * @return true if the message was handled by the listener.
         */
        public boolean onMessage(Message msg);

        /**
         * msg is the failed request, or null when the error message's obj was not a Message; e is
         * null if the extra is missing.
         */
        public boolean onError(Message msg, Exception e);
    }
}
