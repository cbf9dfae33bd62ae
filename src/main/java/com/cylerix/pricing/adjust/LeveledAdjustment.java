package com.cylerix.pricing.adjust;

/**
 * Unlike the boxed getters of Adjustment, the level is a primitive and is never null.
 */
public interface LeveledAdjustment extends Adjustment {
    /**
     * @return The level that the adjustment belongs to.
     */
    int getLevel();
}
