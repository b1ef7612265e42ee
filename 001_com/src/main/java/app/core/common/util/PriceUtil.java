package app.core.common.util;

import java.math.BigDecimal;

/**
 * Prices come in fen (cents); shown in yuan without trailing zeros: 1990 → "19.9", 3000 → "30".
 */
public final class PriceUtil {
    private PriceUtil() {
    }

    public static String format(int fen) {
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }
}
