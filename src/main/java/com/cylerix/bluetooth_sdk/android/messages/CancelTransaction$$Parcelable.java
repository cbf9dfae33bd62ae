/*
 * Lets a CancelTransaction travel in an Android Parcel. CancelTransaction has no fields, so only
 * an identity int is written. IdentityCollection records the instances already seen during one
 * write or read, so a repeated object is written as its existing key and read back as the same
 * instance.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CancelTransaction$$Parcelable implements Parcelable, ParcelWrapper<CancelTransaction> {
    /**
     * Each parcel read starts a fresh IdentityCollection, so identities are matched only within
     * that one read.
     */
    public static final Creator<CancelTransaction$$Parcelable> CREATOR = new Creator<CancelTransaction$$Parcelable>() {
        public CancelTransaction$$Parcelable createFromParcel(Parcel parcel) {
            return new CancelTransaction$$Parcelable(CancelTransaction$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CancelTransaction$$Parcelable[] newArray(int size) {
            return new CancelTransaction$$Parcelable[size];
        }
    };
    private CancelTransaction cancelTransaction$$0;

    public CancelTransaction$$Parcelable(CancelTransaction cancelTransaction) {
        this.cancelTransaction$$0 = cancelTransaction;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.cancelTransaction$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(CancelTransaction cancelTransaction, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance not yet written; otherwise only the earlier key is
        // written. For example, writing one instance twice with the same map writes the key from
        // put both times.
        int identity = identityMap.getKey(cancelTransaction);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(cancelTransaction));
    }

    public int describeContents() {
        return 0;
    }

    public CancelTransaction getParcel() {
        return this.cancelTransaction$$0;
    }

    public static CancelTransaction read(Parcel parcel, IdentityCollection identityMap) {
        CancelTransaction cancelTransaction;
        int identity = parcel.readInt();
        // A known identity whose slot is still reserved means its object is still being built, an
        // instance loop, so reading stops with ParcelerRuntimeException.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            cancelTransaction = (CancelTransaction) identityMap.get(identity);
        } else {
            // The new object is registered under both the reserved key and the parcel's identity,
            // so later references through either return it.
            int key = identityMap.reserve();
            cancelTransaction = new CancelTransaction();
            identityMap.put(key, cancelTransaction);
            identityMap.put(identity, cancelTransaction);
        }
        return cancelTransaction;
    }
}
