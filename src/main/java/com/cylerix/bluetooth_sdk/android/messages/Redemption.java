/*
 * Describes a redemption as seven values and converts it to and from JSON and Android Parcels.
 * Jackson writes it through the annotated getters and reads it through the annotated constructor.
 * The discount type travels as a small integer index through the nested serializer and
 * deserializer, and the constructor turns a missing or unknown type into NOT_AUTOMATED. A
 * redemption can also be built from an Adjustment, and equality uses only id and name.
 */
package com.cylerix.bluetooth_sdk.android.messages;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.cylerix.pricing.adjust.Adjustment;
import com.cylerix.pricing.adjust.LeveledAdjustment;

import java.io.IOException;

import org.parceler.Parcel;

/**
 * A redemption, serializable to JSON and parcelable, that can be built from an {@link Adjustment}.
 */
@Parcel
public class Redemption {

    /**
     * JSON property names shared by the constructor parameters and the getters, so reading and
     * writing use the same keys.
     */
    public static final String JSON_PROPERTY_ID = "id";
    public static final String JSON_PROPERTY_NAME = "name";
    public static final String JSON_PROPERTY_SPOTS_REQUIRED = "spotsRequired";
    public static final String JSON_PROPERTY_DISCOUNT_TYPE = "discountType";
    public static final String JSON_PROPERTY_VALUE = "value";
    public static final String JSON_PROPERTY_MINIMUM_ITEM_COUNT = "minItemCount";
    public static final String JSON_PROPERTY_MAXIMUM_ITEM_COUNT = "maxItemCount";

    /**
     * Wire indexes for discount types, used by both DiscountTypeSerializer and
     * DiscountTypeDeserializer; changing one changes the JSON exchanged with the other side.
     */
    private static final int PERCENT_ID = 0;

    private static final int AMOUNT_ID = 1;

    private static final int SET_ITEM_AMOUNT_ID = 2;

    private static final int SET_TOTAL_AMOUNT_ID = 3;

    private static final int NON_MONETARY_ID = 4;

    private final String id;
    private final String name;
    private final Integer spotsRequired;
    private final Adjustment.AdjustmentType discountType;
    private final Double value;
    private final Integer minItemCount;
    private final Integer maxItemCount;

    /**
     * JSON creator. A null discount type, whether from a missing property, a JSON null or an index
     * the deserializer does not know, is stored as NOT_AUTOMATED. For example, discountType 7
     * reads as null and becomes NOT_AUTOMATED.
     */
    public Redemption(@JsonProperty(JSON_PROPERTY_ID) String id,
                      @JsonProperty(JSON_PROPERTY_NAME) String name,
                      @JsonProperty(JSON_PROPERTY_SPOTS_REQUIRED) Integer spotsRequired,
                      @JsonProperty(JSON_PROPERTY_DISCOUNT_TYPE) @JsonDeserialize(using = DiscountTypeDeserializer.class) Adjustment.AdjustmentType discountType,
                      @JsonProperty(JSON_PROPERTY_VALUE) Double value,
                      @JsonProperty(JSON_PROPERTY_MINIMUM_ITEM_COUNT) Integer minItemCount,
                      @JsonProperty(JSON_PROPERTY_MAXIMUM_ITEM_COUNT) Integer maxItemCount) {
        this.id = id;
        this.name = name;
        this.spotsRequired = spotsRequired;
        this.discountType = discountType == null ? Adjustment.AdjustmentType.NOT_AUTOMATED : discountType;
        this.value = value;
        this.minItemCount = minItemCount;
        this.maxItemCount = maxItemCount;
    }

    /**
     * The code becomes id and the label becomes name. The level becomes spotsRequired only for a
     * LeveledAdjustment and is null otherwise. The rate becomes value, and precision and sort
     * order fill the minimum and maximum item counts.
     */
    public Redemption(Adjustment adjustment) {
        this(adjustment.getCode(),
                adjustment.getLabel(),
                adjustment instanceof LeveledAdjustment ? ((LeveledAdjustment) adjustment).getLevel() : null,
                adjustment.getType().get(),
                adjustment.getRate(),
                adjustment.getPrecision(),
                adjustment.getSortOrder());
    }

    @JsonProperty(JSON_PROPERTY_ID)
    public String getId() {
        return id;
    }

    @JsonProperty(JSON_PROPERTY_NAME)
    public String getName() {
        return name;
    }

    @JsonProperty(JSON_PROPERTY_SPOTS_REQUIRED)
    public Integer getSpotsRequired() {
        return spotsRequired;
    }

    /**
     * Written as an index. NOT_AUTOMATED has no index, so it is written as JSON null and reads
     * back through the constructor as NOT_AUTOMATED again.
     */
    @JsonSerialize(using = DiscountTypeSerializer.class)
    @JsonProperty(JSON_PROPERTY_DISCOUNT_TYPE)
    public Adjustment.AdjustmentType getDiscountType() {
        return discountType;
    }

    @JsonProperty(JSON_PROPERTY_VALUE)
    public Double getValue() {
        return value;
    }

    @JsonProperty(JSON_PROPERTY_MINIMUM_ITEM_COUNT)
    public Integer getMinItemCount() {
        return minItemCount;
    }

    @JsonProperty(JSON_PROPERTY_MAXIMUM_ITEM_COUNT)
    public Integer getMaxItemCount() {
        return maxItemCount;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Redemption{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", spotsRequired=").append(spotsRequired);
        sb.append(", discountType=").append(discountType);
        sb.append(", value=").append(value);
        sb.append(", minItemCount=").append(minItemCount);
        sb.append(", maxItemCount=").append(maxItemCount);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only id and name are compared, matching hashCode; two redemptions with equal id and name but
     * different values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Redemption that = (Redemption) o;

        if (!getId().equals(that.getId())) return false;
        return getName().equals(that.getName());
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 * idHash + nameHash, consistent with equals.
        int result = getId().hashCode();
        result = 31 * result + getName().hashCode();
        return result;
    }

    /**
     * Maps indexes 0 to 4 to discount types. intValue truncates, so 1.7 reads as AMOUNT, and any
     * other number gives null, which the constructor turns into NOT_AUTOMATED.
     */
    public static class DiscountTypeDeserializer extends JsonDeserializer<Adjustment.AdjustmentType> {
        @Override
        public Adjustment.AdjustmentType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // Custom deserializer - create AdjustmentType from number index
            Number number = p.getNumberValue();
            if (number != null) {
                switch (number.intValue()) {
                    case PERCENT_ID:
                        return Adjustment.AdjustmentType.PERCENT;
                    case AMOUNT_ID:
                        return Adjustment.AdjustmentType.AMOUNT;
                    case SET_ITEM_AMOUNT_ID:
                        return Adjustment.AdjustmentType.SET_ITEM_AMOUNT;
                    case SET_TOTAL_AMOUNT_ID:
                        return Adjustment.AdjustmentType.SET_TOTAL_AMOUNT;
                    case NON_MONETARY_ID:
                        return Adjustment.AdjustmentType.NON_MONETARY;
                    default:
                }
            }

            // Reached for a null number or an unlisted index.
            return null;
        }
    }

    /**
     * Writes the index for each of the five listed types.
     */
    public static class DiscountTypeSerializer extends JsonSerializer<Adjustment.AdjustmentType> {
        @Override
        public void serialize(Adjustment.AdjustmentType value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // Custom serializer - writes index, valid for both JSON arrays and objects
            if (value != null) {
                switch (value) {
                    case PERCENT:
                        gen.writeNumber(PERCENT_ID);
                        return;
                    case AMOUNT:
                        gen.writeNumber(AMOUNT_ID);
                        return;
                    case SET_ITEM_AMOUNT:
                        gen.writeNumber(SET_ITEM_AMOUNT_ID);
                        return;
                    case SET_TOTAL_AMOUNT:
                        gen.writeNumber(SET_TOTAL_AMOUNT_ID);
                        return;
                    case NON_MONETARY:
                        gen.writeNumber(NON_MONETARY_ID);
                        return;
                    default:
                }
            }

            // Any type without an index, such as NOT_AUTOMATED, is written as JSON null.
            gen.writeNull();
        }
    }
}
