package cn.draritro.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic without binary floating point slips (600 / 100 * 10 is exactly 60).
 */
public class MathUtils {

    private static final int DIV_SCALE = 10;

    /**
     * a / b, rounded half up to 10 decimal places.
     */
    public static double div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
