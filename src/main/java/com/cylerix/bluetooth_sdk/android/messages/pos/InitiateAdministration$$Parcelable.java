/*
 * Moves the field-less InitiateAdministration message through Android Parcels. The record holds
 * only an identity key. write emits a new key the first time an IdentityCollection sees an
 * instance and the same key after that. read turns an unseen key into a new instance and a seen
 * key into the instance already built.
 */
package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InitiateAdministration$$Parcelable
        implements Parcelable, ParcelWrapper<InitiateAdministration> {
    private InitiateAdministration initiateAdministration$$0;

    public static final Creator<InitiateAdministration$$Parcelable> CREATOR = new Creator<InitiateAdministration$$Parcelable>() {
        public InitiateAdministration$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per parcel keeps keys local to that parcel.
            return new InitiateAdministration$$Parcelable(InitiateAdministration$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public InitiateAdministration$$Parcelable[] newArray(int size) {
            return new InitiateAdministration$$Parcelable[size];
        }
    };

    public InitiateAdministration$$Parcelable(InitiateAdministration administration) {
        this.initiateAdministration$$0 = administration;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.initiateAdministration$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(InitiateAdministration administration, Parcel parcel, int flags, IdentityCollection identities) {
        // An instance already written is only referenced by its key
        int key = identities.getKey(administration);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            // Nothing follows the key, because the message has no state to write.
            parcel.writeInt(identities.put(administration));
        }
    }

    public InitiateAdministration getParcel() {
        return this.initiateAdministration$$0;
    }

    public static InitiateAdministration read(Parcel parcel, IdentityCollection identities) {
        int identity = parcel.readInt();
        InitiateAdministration administration;
        if (identities.containsKey(identity)) {
            // A reserved key means the instance is still being built higher up in the same read,
            // so there is no finished object to return.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (InitiateAdministration) identities.get(identity);
            }
        } else {
            // Reserving a key and then replacing it with the built instance keeps the same shape
            // as the other readers, even though no fields are read in between.
            int reservation = identities.reserve();
            administration = new InitiateAdministration();
            identities.put(reservation, administration);
            identities.put(identity, administration);
            return administration;
        }
    }
}
