package com.cylerix.ui.android.helpers;

import android.view.View;

/**
 * Measures a view as a square, optionally padding its content to fit inside the inscribed circle.
 */
public final class SquareMeasurer {

    public static final MeasureStrategy DEFAULT_MODE = MeasureStrategy.MIN_DIMENSION;

    private final View view;
    private final Padding padding;
    private final boolean applyPadding;
    private final MeasureStrategy mode;

    private boolean measureRequested;
    private boolean measuring;

    /**
     * Creates a new instance.
     *
     * @param view         View to measure.
     * @param modeValue    Integer signifying the measurement strategy after which the view should
     *                     take the shape of a square.
     * @param applyPadding If content wouldn't naturally fill the inscribed square, we can either
     *                     apply padding to fill in the corners, or not, in which case the natural
     *                     puddles in the corners would remain.
     */
    public SquareMeasurer(View view, int modeValue, boolean applyPadding) {
        this(view, MeasureStrategy.fromValue(modeValue), applyPadding);
    }

    /**
     * Creates a new instance.
     *
     * @param view         View to measure.
     * @param mode         Strategy for determining after which dimension to square by.
     * @param applyPadding If content wouldn't naturally fill the inscribed square, we can either
     *                     apply padding to fill in the corners, or not, in which case the natural
     *                     puddles in the corners would remain.
     */
    private SquareMeasurer(View view, MeasureStrategy mode, boolean applyPadding) {

        this.view = view;
        // fromValue returns null for an unknown value, so any unrecognised attribute value
        // measures with DEFAULT_MODE.
        this.mode = mode == null ? DEFAULT_MODE : mode;
        this.applyPadding = applyPadding;
        // Padding is captured once, here. Padding set on the view later is overwritten by the
        // reset in measure.
        padding = this.applyPadding ? new Padding(this.view) : null;
    }

    /**
     * Measures a Square view.
     *
     * @param widthMeasureSpec  Original view width measure spec.
     * @param heightMeasureSpec Original view height measure spec.
     * @return True if an additional measure pass was triggered, false otherwise.
     */
    public final boolean measure(int widthMeasureSpec, int heightMeasureSpec) {

        // view.measure below re-enters the owner's onMeasure and so this method. That nested call
        // returns false so the owner runs super.onMeasure with the square specs, and the outer
        // call then returns true to skip it.
        if (measuring) {

            measureRequested = true;
            return false;
        }

        measuring = true;
        measureRequested = false;

        int resolutionSpec = mode.resolve(widthMeasureSpec, heightMeasureSpec);

        // Restores the captured padding so a second pass does not stack circle padding on the
        // previous pass.
        if (padding != null)
            view.setPadding(padding.left, padding.top, padding.right,
                    padding.bottom); // To default padding, if it's being measured again.

        // This first pass uses the same spec on both axes only to learn the natural size.
        view.measure(resolutionSpec, resolutionSpec);

        int originalSize = mode.choose(view.getMeasuredWidth(), view.getMeasuredHeight());
        int finalSize = originalSize;

        if (applyPadding) {

            int sizeMode = View.MeasureSpec.getMode(resolutionSpec);
            int paddingDelta;

            // An exact size cannot grow, so the content shrinks to the inscribed square: 100 gives
            // 100 - 71 = 29.
            if (sizeMode == View.MeasureSpec.EXACTLY)
                paddingDelta = finalSize - inscribedSize(finalSize);
            else if (sizeMode == View.MeasureSpec.AT_MOST) {

                int resolutionSize = View.MeasureSpec.getSize(resolutionSpec);

                // Content that already hits the AT_MOST limit is treated like EXACTLY.
                if (originalSize == resolutionSize)
                    paddingDelta = finalSize - inscribedSize(finalSize);
                else {

                    // Otherwise the view grows to the circle around the content: side 60 gives 85
                    // - 60 = 25.
                    paddingDelta = circumscribedSize(finalSize) - finalSize;

                    // If growing would pass the limit, the size clamps to it and, as with EXACTLY,
                    // the content fits the limit's inscribed square: a limit of 80 gives 80 - 57 = 23.
                    if (resolutionSize - finalSize < paddingDelta) {
                        finalSize = resolutionSize;
                        paddingDelta = finalSize - inscribedSize(finalSize);
                    } else
                        finalSize += paddingDelta;
                }
            } else {

                // With UNSPECIFIED there is no limit, so the view always grows to the
                // circumscribed size.
                paddingDelta = circumscribedSize(finalSize) - finalSize;
                finalSize += paddingDelta;
            }
            // Half the delta goes on each side, so both sides of an axis add up to it. Integer
            // division drops an odd pixel: 29 gives 14 per side.
            final int halfPadding = paddingDelta / 2;

            // Set padding:
            if (padding != null) {
                view.setPadding(padding.left + halfPadding, padding.top + halfPadding,
                        padding.right + halfPadding, padding.bottom + halfPadding);
            } else
                view.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
        }

        // Re-measure square:
        view.measure(View.MeasureSpec.makeMeasureSpec(finalSize, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(finalSize, View.MeasureSpec.EXACTLY));

        // measureRequested is true only if the view.measure calls above re-entered this method.
        measuring = false;
        return measureRequested;
    }

    /**
     * Based on the length of a circle's diameter, returns the inset dimension of a square that can
     * be fitted into the circle.
     *
     * @param diameter Circle's diameter.
     * @return Inset dimension of a square that can be snugly fitted into the circle.
     */
    private static final int inscribedSize(int diameter) {

        // Returns diameter / √2, rounded up: 100 gives ceil(70.71) = 71. Squaring in double avoids
        // int overflow.
        return (int) Math.ceil(Math.sqrt(Math.pow(diameter, 2) / 2));
    }

    /**
     * Based on the length of a square's side, returns the diameter of the circle that
     * circumscribes the square.
     *
     * @param side Square's side.
     * @return Diameter of the circle that circumscribes the square.
     */
    private static final int circumscribedSize(int side) {

        // Returns side × √2, rounded up: 60 gives ceil(84.85) = 85.
        return (int) Math.ceil(Math.sqrt(Math.pow(side, 2) * 2));
    }

    private static final class Padding {

        final int left, top, right, bottom;

        private Padding(View view) {

            this.left = view.getPaddingLeft();
            this.top = view.getPaddingTop();
            this.right = view.getPaddingRight();
            this.bottom = view.getPaddingBottom();
        }
    }

    /**
     * value is the integer used by the squareBy attribute. resolve picks the spec applied to both
     * axes, and choose picks the measured side.
     */
    public enum MeasureStrategy {
        /**
         * The smaller spec is used unless its mode is UNSPECIFIED, whose size sets no bound. The
         * square then takes the larger measured side.
         */
        MAX_DIMENSION_MEASURE_SPEC_ENFORCED(0) {
            @Override
            public final int resolve(int widthMeasureSpec, int heightMeasureSpec) {

                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSize > heightSize) {

                    if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED)
                        return widthMeasureSpec;
                    else
                        return heightMeasureSpec;
                } else if (heightSize > widthSize) {

                    if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED)
                        return widthMeasureSpec;
                    else
                        return heightMeasureSpec;
                } else {

                    // With equal sizes, height is used when width is UNSPECIFIED, or AT_MOST
                    // against an EXACTLY height. Otherwise width is used.
                    int specMode = View.MeasureSpec.getMode(widthMeasureSpec);

                    if (specMode == View.MeasureSpec.UNSPECIFIED ||
                            (specMode == View.MeasureSpec.AT_MOST && View.MeasureSpec.getMode(
                                    heightMeasureSpec) == View.MeasureSpec.EXACTLY))
                        return heightMeasureSpec;
                    else
                        return widthMeasureSpec;
                }
            }

            public final int choose(int width, int height) {
                return width > height ? width : height;
            }
        }, MAX_DIMENSION(1) {
            @Override
            public final int resolve(int widthMeasureSpec, int heightMeasureSpec) {

                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSize > heightSize)
                    return widthMeasureSpec;
                else if (heightSize > widthSize) {

                    return heightMeasureSpec;
                } else {

                    int specMode = View.MeasureSpec.getMode(widthMeasureSpec);

                    if (specMode == View.MeasureSpec.UNSPECIFIED ||
                            (specMode == View.MeasureSpec.AT_MOST && View.MeasureSpec.getMode(
                                    heightMeasureSpec) == View.MeasureSpec.EXACTLY))
                        return heightMeasureSpec;
                    else
                        return widthMeasureSpec;
                }
            }

            public final int choose(int width, int height) {
                return width > height ? width : height;
            }
        }, MIN_DIMENSION_MEASURE_SPEC_ENFORCED(2) {
            @Override
            public final int resolve(int widthMeasureSpec, int heightMeasureSpec) {

                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSize < heightSize) {

                    if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY)
                        return widthMeasureSpec;
                    else
                        return heightMeasureSpec;
                } else if (heightSize < widthSize) {

                    if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY)
                        return widthMeasureSpec;
                    else
                        return heightMeasureSpec;
                } else {

                    int specMode = View.MeasureSpec.getMode(widthMeasureSpec);

                    if (specMode == View.MeasureSpec.UNSPECIFIED ||
                            (specMode == View.MeasureSpec.AT_MOST && View.MeasureSpec.getMode(
                                    heightMeasureSpec) == View.MeasureSpec.EXACTLY))
                        return heightMeasureSpec;
                    else
                        return widthMeasureSpec;
                }
            }

            public final int choose(int width, int height) {
                return width < height ? width : height;
            }
        }, MIN_DIMENSION(3) {
            @Override
            public final int resolve(int widthMeasureSpec, int heightMeasureSpec) {

                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSize < heightSize)
                    return widthMeasureSpec;
                else if (heightSize < widthSize) {

                    return heightMeasureSpec;
                } else {

                    int specMode = View.MeasureSpec.getMode(widthMeasureSpec);

                    if (specMode == View.MeasureSpec.UNSPECIFIED ||
                            (specMode == View.MeasureSpec.AT_MOST && View.MeasureSpec.getMode(
                                    heightMeasureSpec) == View.MeasureSpec.EXACTLY))
                        return heightMeasureSpec;
                    else
                        return widthMeasureSpec;
                }
            }

            public final int choose(int width, int height) {
                return width < height ? width : height;
            }
        };

        public final int value;

        MeasureStrategy(int value) {
            this.value = value;
        }

        public abstract int resolve(int widthMeasureSpec, int heightMeasureSpec);

        public abstract int choose(int width, int height);

        /**
         * Returns null when no constant matches.
         */
        public static final MeasureStrategy fromValue(int value) {

            for (MeasureStrategy item : values())
                if (item.value == value)
                    return item;

            return null;
        }
    }
}
