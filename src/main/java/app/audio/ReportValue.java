package app.audio;

import java.util.Objects;

/**
 * A reported value with its unit.
 */
public class ReportValue {
    private final Object value;
    private final String unit;

    public ReportValue(Object value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public Object getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Equal when value and unit are equal, so tracks with the same cut-off share an album.
     */
    @Override
    public boolean equals(Object o) {
        // Objects.equals handles a null value or unit, and null equals only null.
        return o instanceof ReportValue && Objects.equals(value, ((ReportValue) o).value) && Objects.equals(unit, ((ReportValue) o).unit);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so equal values hash alike as map keys.
        return Objects.hash(value, unit);
    }
}
