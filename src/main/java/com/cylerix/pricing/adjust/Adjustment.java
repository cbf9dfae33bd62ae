/*
 * Describes a pricing adjustment by code, label, type, rate, precision and sort order; each
 * AdjustmentType constant returns itself from get(), so it serves as its own Typed.
 */
package com.cylerix.pricing.adjust;

public interface Adjustment {
    enum AdjustmentType implements Typed {
        UNKNOWN,
        NOT_AUTOMATED,
        PERCENT,
        AMOUNT,
        SET_ITEM_AMOUNT,
        SET_TOTAL_AMOUNT,
        NON_MONETARY;

        @Override public final Enum get() {
            return this;
        }
    }

    String getCode();
    String getLabel();
    Typed<AdjustmentType> getType();
    Double getRate();
    Integer getPrecision();
    Integer getSortOrder();
}
