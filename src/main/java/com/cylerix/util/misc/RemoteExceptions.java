package com.cylerix.util.misc;

import android.os.Build;
import android.os.RemoteException;

public final class RemoteExceptions {
    /**
     * Uses constructor introduced in API 15, falling back to API 14
     * @param message The detail message of the exception.
     * @return The constructed RemoteException.
     */
    public static final RemoteException createRemoteException(String message) {
        // ICE_CREAM_SANDWICH_MR1 is API 15; on older versions the message is dropped.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ?
                new RemoteException(message) :
                new RemoteException();
    }
}
