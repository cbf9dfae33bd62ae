package com.cylerix.bluetooth_sdk.android.messages.pos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.a_2;
import org.parceler.c;
import org.parceler.d;

/**
 * Parcelable wrapper for a message with no fields. The parcel holds only the key int for each
 * instance.
 */
public class InitiateAdministration$$Parcelable
        implements Parcelable, c<InitiateAdministration> {
    private InitiateAdministration initiateAdministration$$0;

    /**
     * Each createFromParcel uses a fresh identities table, so keys never carry over between
     * parcels.
     */
    public static final Creator<InitiateAdministration$$Parcelable> CREATOR = new Creator<InitiateAdministration$$Parcelable>() {
        public InitiateAdministration$$Parcelable createFromParcel(Parcel parcel) {
            return new InitiateAdministration$$Parcelable(InitiateAdministration$$Parcelable.read(parcel, new a_2()));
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
        write(this.initiateAdministration$$0, parcel, flags, new a_2());
    }

    /**
     * Only one int is written per instance because there are no fields. read must consume exactly
     * that one int to stay aligned with anything written after it.
     */
    public static void write(InitiateAdministration administration, Parcel parcel, int flags, a_2 identities) {
        // An instance already written is only referenced by its key
        int key = identities.b(administration);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identities.a(administration));
        }
    }

    public InitiateAdministration getParcel() {
        return this.initiateAdministration$$0;
    }

    /**
     * Rebuilt with the no-argument constructor, since there is no state to restore.
     */
    public static InitiateAdministration read(Parcel parcel, a_2 identities) {
        int identity = parcel.readInt();
        InitiateAdministration administration;
        if (identities.a(identity)) {
            if (identities.b(identity)) {
                throw new d("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (InitiateAdministration) identities.c(identity);
            }
        } else {
            int reservation = identities.a(a_2.a);
            administration = new InitiateAdministration();
            identities.a(reservation, administration);
            identities.a(identity, administration);
            return administration;
        }
    }
}
