/*
 * Numeric helpers.
 */
package com.altabex.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class SDMath {

    /**
     * Rounds val to the given number of significant digits, half up; for example 3.14159 to 4
     * digits gives 3.142. Zero, NaN and the infinities come back unchanged.
     */
    public static double roundToNDigits(final double val, final int digits) {
        if (val == 0 || Double.isNaN(val) || Double.isInfinite(val)) {
            return val;
        }
        return new BigDecimal(val).round(new MathContext(digits)).doubleValue();
    }
}
