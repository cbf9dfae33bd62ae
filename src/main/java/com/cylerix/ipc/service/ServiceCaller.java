package com.cylerix.ipc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.cylerix.ipc.service.ServiceConnectionManager.ConnectionListener;
import com.cylerix.util.misc.Backoff;
import com.cylerix.util.misc.RemoteExceptions;

import java.lang.ref.WeakReference;

/**
 * Client-side entry point that pairs one ConnectionListener with the shared
 * ServiceConnectionManager for a service class. singleCall yields a call that binds the listener,
 * and multiCall yields one that sends messages to the bound service with replies routed to the
 * listener's record. Each call object runs once, either synchronously with execute or on this
 * caller's Handler with enqueue. enqueue retries failed attempts with growing delays until the
 * callback stops it or the call is cancelled. unbind removes the listener and unbinds the service
 * once no listener is left.
 */
public class ServiceCaller<T extends MessengerService> {

    private static final String TAG = ServiceCaller.class.getCanonicalName();

    private final ServiceConnectionManager<T> serviceManager;
    private final ConnectionListener listener;
    /**
     * Created on the constructing thread, so enqueued calls and their retries run on that thread's
     * Looper.
     */
    private final Handler handler;

    public ServiceCaller(Context context, Class<T> serviceClass, ConnectionListener listener) {
        this.listener = listener;
        this.handler = new Handler();
        // Callers with the same service class and context share one manager, and with it one
        // service binding.
        serviceManager = ServiceConnectionManager.getInstance(context, serviceClass);
    }

    /**
     * The returned call binds this caller's listener with BIND_AUTO_CREATE when run.
     */
    public final Cancelable singleCall() {
        return new SingleMessageCall<T>(this);
    }

    /**
     * The messages are sent in order, each with replyTo set to the listener's record messenger;
     * the array is kept, not copied.
     */
    public final Cancelable multiCall(Message... msgs) {
        return new MultiMessageCall<T>(this, msgs);
    }

    public final void unbind() {

        ServiceConnectionManager<T> serviceManager = this.serviceManager;
        ConnectionListener listener = this.listener;

        // The whole removal runs under the manager's write lock, so bind and MultiMessageCall
        // never see a half-removed listener.
        serviceManager.lock.writeLock().lock();
        try {

            final ServiceConnectionManager.ListenerRecord r = serviceManager.listeners.remove(listener);
            // Null means this listener was never bound or was already unbound, and then nothing
            // else happens.
            if (r != null) {

                // Sends 'what' 1 so the service drops r.messenger from its clients; skipped while
                // not connected.
                if (serviceManager.remoteMessenger != null) {
                    try {
                        // 1: unregister this listener's messenger with the service
                        serviceManager.remoteMessenger.send(MessageFactory.newMessage(1, r.messenger));
                    } catch (RemoteException e) {
                        Log.e(ServiceConnectionManager.TAG,
                                "Failed to send message to service. Service must have died.", e);
                    }
                }

                // Clearing the weak reference and the record's queue keeps pending connect or
                // disconnect tasks and queued replies from reaching the listener.
                r.listenerRef.clear();
                r.handler.removeCallbacksAndMessages(null);

                // The write lock is held, and getReferenceCount's read lock is reentrant for this
                // thread. Zero means no listener is left, so the service is unbound and the
                // connection state reset; the next bind then sees a count of 1 and binds again.
                if (serviceManager.getReferenceCount() == 0) {
                    serviceManager.context.unbindService(serviceManager);

                    serviceManager.listeners.clear();

                    serviceManager.remoteMessenger = null;
                    serviceManager.componentName = null;
                    serviceManager.binder = null;
                }
            }

        } finally {
            serviceManager.lock.writeLock().unlock();
        }
    }

    /**
     * Base of both call kinds: enforces single use, runs doCall now or on the owner's handler, and
     * keeps the posted task so cancel can remove it. Its fields are guarded by the call's own
     * monitor.
     */
    protected static abstract class ServiceCall<T extends MessengerService> implements Cancelable {

        /**
         * The owner is held weakly; once it is collected, doCall does nothing and schedule returns
         * false.
         */
        private final WeakReference<ServiceCaller<T>> ownerRef;
        private Runnable pendingTask;
        private boolean started;
        private boolean cancelled;

        protected ServiceCall(ServiceCaller<T> owner) {
            this.ownerRef = new WeakReference<ServiceCaller<T>>(owner);
        }

        protected final ServiceCaller<T> getOwner() {
            return ownerRef.get();
        }

        @Override
        public final synchronized void execute() throws RemoteException {
            // The call is marked used before doCall, so it stays used even if doCall throws.
            checkNotUsed();
            doCall();
        }

        /**
         * Executes asynchronously to allow the call to be repeated until successfully delivered on a
         * delay backoff basis. If invoked after already having been executed once an
         * {@link IllegalStateException} will be thrown.
         */
        @Override
        public final boolean enqueue(final CallResultCallback callback) {
            // Each enqueue gets a fresh Backoff, and the first attempt is posted without delay.
            return schedule(new CallTask(callback, new Backoff()));
        }

        private final synchronized boolean schedule(Runnable task) {
            checkNotUsed();
            pendingTask = task;
            ServiceCaller<T> owner = getOwner();
            // False when the owner is gone or the handler refused the post; the call is marked
            // used either way.
            return owner != null && owner.handler.post(pendingTask);
        }

        /**
         * Throws if the call has started or been cancelled, otherwise marks it started; every
         * caller holds the call's monitor.
         */
        private final void checkNotUsed() {

            if (started) {
                throw new IllegalStateException("Already " + "Executed");
            }

            if (cancelled) {
                throw new IllegalStateException("Canceled");
            }

            started = true;
        }

        public final synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final synchronized void cancel() {
            cancelled = true;
            // Retries repost the same CallTask, which is pendingTask, so this also removes a retry
            // waiting on its delay. A task already running still finishes, but it checks
            // isCancelled before posting a retry.
            if (pendingTask != null) {
                ServiceCaller<T> owner = getOwner();
                if (owner != null) {
                    owner.handler.removeCallbacks(pendingTask);
                }
            }
        }

        protected abstract void doCall() throws RemoteException;

        @Override
        public Object clone() {
            return copy();
        }

        /**
         * Returns a new, unused call with the same owner and arguments, which can run after this
         * one has been used.
         */
        public abstract ServiceCall copy();

        /**
         * One attempt per run: on success it calls onSuccess; on failure it asks onError whether
         * to stop and otherwise reposts itself after the current delay.
         */
        private final class CallTask implements Runnable {

            private final CallResultCallback callback;
            private final Backoff backoff;

            private CallTask(CallResultCallback callback, Backoff backoff) {
                this.callback = callback;
                this.backoff = backoff;
            }

            @Override
            public final void run() {
                try {

                    doCall();

                } catch (Throwable t) {

                    // True from onError ends the retries, and false asks for another attempt.
                    if (callback.onError(t)) {
                        synchronized (ServiceCall.this) {
                            pendingTask = null;
                        }
                        return;
                    }

                    synchronized (ServiceCall.this) {
                        // Checked under the same monitor as cancel, so once cancel has returned no
                        // new retry is posted.
                        if (!isCancelled()) {
                            Log.d(TAG, "Request not handled, scheduling next attempt for " + backoff.delay
                                    + "ms from now.");

                            ServiceCaller<T> owner = getOwner();
                            if (owner != null) {
                                // The current delay is used first and only grown afterwards, so
                                // the first retry waits Backoff's initial delay.
                                owner.handler.postDelayed(this, backoff.delay);
                            }

                            // grow the retry delay up to its maximum
                            if (backoff.delay < backoff.maxDelay) {
                                // A zero delay becomes 1 first so multiplying can grow it. For
                                // example, with multiplier 2 and maxDelay 10000, attempts wait 0,
                                // 2, 4, 8 … 8192, then 10000 from then on.
                                if (backoff.delay == 0L) {
                                    backoff.delay += 1L;
                                }
                                backoff.delay = Math.min(Math.round(backoff.delay * backoff.multiplier),
                                        backoff.maxDelay);
                            }
                        }
                    }
                    return;
                }

                try {
                    // pendingTask is cleared even if onSuccess throws.
                    callback.onSuccess();
                } finally {
                    synchronized (ServiceCall.this) {
                        pendingTask = null;
                    }
                }
            }
        }
    }

    private static final class SingleMessageCall<T extends MessengerService> extends ServiceCall<T> {

        private final int flags;

        SingleMessageCall(ServiceCaller<T> owner) {
            // Single calls bind with BIND_AUTO_CREATE, and copies keep that flag.
            this(owner, Context.BIND_AUTO_CREATE);
        }

        @Override
        public final Object clone() {
            return this.duplicate();
        }

        @Override
        public final ServiceCall copy() {
            return this.duplicate();
        }

        private SingleMessageCall(ServiceCaller<T> owner, int flags) {
            super(owner);
            this.flags = flags;
        }

        /**
         * bind's boolean result is not used, so this returns normally whether or not binding
         * succeeded; an IllegalStateException from bind on a flag mismatch still propagates, and
         * enqueue hands it to onError.
         */
        @Override
        protected final void doCall() {
            ServiceCaller<T> owner = getOwner();
            if (owner != null) {
                owner.serviceManager.bind(owner.listener, flags);
            }
        }

        /**
         * Throws IllegalStateException once the owner has been collected.
         */
        private SingleMessageCall<T> duplicate() {

            ServiceCaller<T> owner = getOwner();
            if (owner == null) {
                throw new IllegalStateException("Unable to clone call, messenger service binder reference "
                        + "lost.");
            }

            return new SingleMessageCall<>(owner, flags);
        }
    }

    private static final class MultiMessageCall<T extends MessengerService> extends ServiceCall<T> {

        private final Message[] messages;

        MultiMessageCall(ServiceCaller<T> owner, Message... msgs) {
            super(owner);
            this.messages = msgs;
        }

        @Override
        public final Object clone() {
            return duplicate();
        }

        @Override
        public final ServiceCall copy() {
            return this.duplicate();
        }

        @Override
        protected final void doCall() throws RemoteException {

            ServiceCaller<T> owner = getOwner();

            if (owner != null) {

                ServiceConnectionManager<T> serviceManager = owner.serviceManager;
                ConnectionListener listener = owner.listener;
                Message[] messages = this.messages;

                final Messenger remoteMessenger;
                final ServiceConnectionManager.ListenerRecord r;

                // The remote messenger and the listener's record are read together under the read
                // lock, and the sends happen after it is released.
                serviceManager.lock.readLock().lock();
                try {
                    remoteMessenger = serviceManager.remoteMessenger;
                    r = serviceManager.listeners.get(listener);
                } finally {
                    serviceManager.lock.readLock().unlock();
                }

                // Both failures are RemoteExceptions, so an enqueued call retries them until the
                // service connects and the listener is registered, for example after a singleCall
                // has bound it.
                if (remoteMessenger == null) {
                    throw RemoteExceptions.createRemoteException("Service not running.");
                }

                if (r == null) {
                    throw RemoteExceptions.createRemoteException("The service listener specified to reply to "
                            + "has not been bound to the service.");
                }

                // Each message goes as obj of a 'what' 3 envelope, which the service unwraps. A
                // RemoteException partway leaves the earlier messages sent, and a retry sends the
                // whole array again.
                for (Message message : messages) {

                    // Setting replyTo to the record's messenger routes the service's replies and
                    // error messages to this listener's handler.
                    message.replyTo = r.messenger;

                    // 3: client message for the service
                    remoteMessenger.send(MessageFactory.newMessage(3, message));
                }
            }
        }

        private MultiMessageCall<T> duplicate() {

            ServiceCaller<T> owner = getOwner();
            if (owner == null) {
                throw new IllegalStateException("Unable to clone call, messenger service binder reference "
                        + "lost.");
            }

            // The copy shares the same messages array.
            return new MultiMessageCall<>(owner, messages);
        }
    }

    /**
     * clone returns an unused copy of the call, like copy.
     */
    public interface Cancelable extends Cloneable {

        public boolean enqueue(CallResultCallback callback);

        public void execute() throws RemoteException;

        public void cancel();

        public interface CallResultCallback {

            public void onSuccess();

            /**
             * Return true to stop retrying an enqueued call; false lets it retry after the backoff
             * delay.
             */
            public boolean onError(Throwable t);
        }
    }
}
