/*
 * Builds one instance of each message class, plus, for each message that carries redemptions, one
 * each with a full, a sparse, an empty and a null set, then sends every instance through Jackson
 * and through a Parcels-wrapped parcel. The JSON from the CyleRixMessage writer serves as the
 * comparison form: a message passes when both copies serialize to the same string as the original.
 * It also checks that merchant id updates with a null id collapse in a set, and the numeric form
 * of the discount type.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerCheckin;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerInteractionStarted;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.CustomerRedemption;
import com.cylerix.bluetooth_sdk.android.messages.loyalty.RedemptionComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.CheckoutStarted;
import com.cylerix.bluetooth_sdk.android.messages.pos.CyleRixMerchantIdentifierUpdate;
import com.cylerix.bluetooth_sdk.android.messages.pos.InitiateAdministration;
import com.cylerix.bluetooth_sdk.android.messages.pos.OrderComplete;
import com.cylerix.bluetooth_sdk.android.messages.pos.Pair;
import com.cylerix.bluetooth_sdk.android.messages.pos.Resume;
import com.cylerix.bluetooth_sdk.android.messages.pos.Unpair;
import com.cylerix.pricing.adjust.Adjustment.AdjustmentType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/** Every message class through its $$Parcelable (as the service wraps it) and through the JSON stream format. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoundTripTest {

    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Writing as the base type, the same type the reader asks for, means the concrete class has to
     * be recoverable from the JSON alone.
     */
    private static final ObjectWriter writer = mapper.writerFor(CyleRixMessage.class);

    @Test
    public void everyMessageSurvivesParcelAndJsonWithNullAndEmptyKeptApart() throws Exception {
        UUID session = UUID.randomUUID();
        Redemption full = new Redemption("r1", "Free coffee", 10, AdjustmentType.SET_ITEM_AMOUNT, 2.5, 1, 3);
        // Only id and name are set, so every optional field is written as null.
        Redemption sparse = new Redemption("r2", "Tea", null, null, null, null, null);
        List<Function<Set<Redemption>, CyleRixMessage>> withSets = Arrays.asList(
                s -> new Pair("m1", session, "c1", s),
                s -> new Resume(session, "c1", s),
                s -> new OrderComplete("c1", "o1", 12.5, s),
                s -> new CustomerCheckin("c1", "ann@example.com", "Ann", 4, 12, s, false),
                CustomerRedemption::new,
                s -> new CheckoutStarted("c1", s));
        List<CyleRixMessage> messages = new ArrayList<>(Arrays.asList(
                new InitiateLoyalty(session), new CancelTransaction(), new CustomerInteractionStarted(),
                new InitiateAdministration(), new Unpair(), new CyleRixMerchantIdentifierUpdate("m1"),
                new RedemptionComplete("o1", 5, 20, 200, "a1", "a2"), new RedemptionComplete("o1", null, null, (String) null),
                new Pair(), new Resume(), new OrderComplete(null, null, null, null),
                new CustomerCheckin("c1", null, null, null, null, null, true)));
        // Six factories times four sets add 24 messages to the 12 fixed ones.
        for (Function<Set<Redemption>, CyleRixMessage> make : withSets) {
            for (Set<Redemption> set : Arrays.asList(Collections.singleton(full), Collections.singleton(sparse),
                    Collections.<Redemption>emptySet(), null)) {
                messages.add(make.apply(set));
            }
        }

        for (CyleRixMessage message : messages) {
            String json = writer.writeValueAsString(message);
            CyleRixMessage fromJson = mapper.readerFor(CyleRixMessage.class).readValue(json);
            // String equality keeps a null set and an empty one apart, since they are written as
            // null and as [].
            assertEquals(json, writer.writeValueAsString(fromJson));

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(Parcels.wrap(message), 0);
            // Rewound so the read starts where the write began; the test's class loader resolves
            // the wrapped Parcelable.
            parcel.setDataPosition(0);
            CyleRixMessage fromParcel = Parcels.unwrap(parcel.readParcelable(getClass().getClassLoader()));
            assertEquals(json, writer.writeValueAsString(fromParcel));
            // Reading must consume exactly what was written; a shorter or longer read would shift
            // whatever follows in a shared parcel.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            parcel.recycle();
        }

        // An update without a merchant id still compares and hashes.
        assertEquals(Collections.singleton(new CyleRixMerchantIdentifierUpdate(null)),
                new HashSet<>(Arrays.asList(new CyleRixMerchantIdentifierUpdate(null), new CyleRixMerchantIdentifierUpdate(null))));

        String json = mapper.writeValueAsString(full);
        // The enum travels as a number: SET_ITEM_AMOUNT is written as 2, and 0 reads back as
        // PERCENT.
        assertTrue(json, json.contains("\"discountType\":2"));
        assertEquals(AdjustmentType.PERCENT,
                mapper.readValue("{\"id\":\"r\",\"name\":\"n\",\"discountType\":0}", Redemption.class).getDiscountType());
    }
}
