/*
 * Builds Message objects with the pooled Message.obtain. Each short overload fills only one of
 * what, arg1, obj, data or replyTo, leaves the rest zero or null, and delegates to the
 * six-argument version.
 */
package com.cylerix.ipc.service;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public final class MessageFactory {

    public static final Message newMessage(int what, int arg1, int arg2, Object obj, Bundle data,
            Messenger replyTo) {
        // The null target leaves the message attached to no Handler, because these messages are
        // only passed to Messenger.send.
        Message m = Message.obtain(null, what, arg1, arg2, obj);
        m.setData(data);
        m.replyTo = replyTo;
        return m;
    }

    public static final Message newMessage(int what, int arg1) {
        return MessageFactory.newMessage(what, arg1, 0, null, null, null);
    }

    public static final Message newMessage(int what, Object obj) {
        return MessageFactory.newMessage(what, 0, 0, obj, null, null);
    }

    public static final Message newMessage(int what, Bundle data) {
        return MessageFactory.newMessage(what, 0, 0, null, data, null);
    }

    public static final Message newMessage(int what, Messenger replyTo) {
        return MessageFactory.newMessage(what, 0, 0, null, null, replyTo);
    }

    public static final Message newMessage(int what) {
        return MessageFactory.newMessage(what, 0, 0, null, null, null);
    }

}
