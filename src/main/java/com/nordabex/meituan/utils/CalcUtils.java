package com.nordabex.meituan.utils;

import java.math.BigDecimal;

/**
 * Money arithmetic through BigDecimal, so 0.1 + 0.2 gives 0.3. A null operand counts as 0.
 */
public class CalcUtils {

    public static Double add(Double v1, Double v2) {
        return decimal(v1).add(decimal(v2)).doubleValue();
    }

    public static Double multiply(Double v1, Double v2) {
        return decimal(v1).multiply(decimal(v2)).doubleValue();
    }

    private static BigDecimal decimal(Double v) {
        return v == null ? BigDecimal.ZERO : new BigDecimal(Double.toString(v));
    }
}
