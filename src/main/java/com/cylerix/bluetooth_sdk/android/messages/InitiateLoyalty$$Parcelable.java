/*
 * Lets an InitiateLoyalty travel in an Android Parcel. write puts an identity int followed by the
 * session UUID as a Serializable, and read takes them back in the same order, reusing instances
 * already seen in the same IdentityCollection.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InitiateLoyalty$$Parcelable implements Parcelable, ParcelWrapper<InitiateLoyalty> {
    public static final Creator<InitiateLoyalty$$Parcelable> CREATOR = new Creator<InitiateLoyalty$$Parcelable>() {
        public InitiateLoyalty$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection for each createFromParcel keeps identity matching within
            // one read.
            return new InitiateLoyalty$$Parcelable(InitiateLoyalty$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public InitiateLoyalty$$Parcelable[] newArray(int size) {
            return new InitiateLoyalty$$Parcelable[size];
        }
    };
    private InitiateLoyalty initiateLoyalty$$0;

    public InitiateLoyalty$$Parcelable(InitiateLoyalty initiateLoyalty) {
        this.initiateLoyalty$$0 = initiateLoyalty;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.initiateLoyalty$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(InitiateLoyalty initiateLoyalty, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already in identityMap is written as its key alone, with no session id, and
        // read maps that key back to the same object.
        int identity = identityMap.getKey(initiateLoyalty);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(initiateLoyalty));
        // Must stay after the identity int, because read takes the UUID right after it.
        parcel.writeSerializable(initiateLoyalty.getSessionId());
    }

    public int describeContents() {
        return 0;
    }

    public InitiateLoyalty getParcel() {
        return this.initiateLoyalty$$0;
    }

    public static InitiateLoyalty read(Parcel parcel, IdentityCollection identityMap) {
        InitiateLoyalty initiateLoyalty;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved identity means its object is still under construction, so a reference to
            // it is an instance loop and reading aborts.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            initiateLoyalty = (InitiateLoyalty) identityMap.get(identity);
        } else {
            int key = identityMap.reserve();
            // The slot is reserved before the UUID is read, and the finished object is then stored
            // under both keys.
            initiateLoyalty = new InitiateLoyalty((UUID) parcel.readSerializable());
            identityMap.put(key, initiateLoyalty);
            identityMap.put(identity, initiateLoyalty);
        }
        return initiateLoyalty;
    }
}
