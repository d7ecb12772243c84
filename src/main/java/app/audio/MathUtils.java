package app.audio;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * Rounds half up to the given number of decimal places, e.g. 7.46 to 7.5 with one place.
     */
    public static double round(double value, int places) {
        // BigDecimal.valueOf uses the double's shortest decimal form, so 2.675 rounds to 2.68 with
        // two places.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
