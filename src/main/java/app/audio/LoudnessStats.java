/*
 * Holds loudness results that Gson writes under the short keys shown.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

public class LoudnessStats {

    /**
     * Stays -1 until the setter stores a rounded value.
     */
    @SerializedName("lra")
    private double loudnessRange = -1;
    @SerializedName("noIsp")
    private boolean noInterSamplePeak;

    public void setLoudnessRange(double d) {
        loudnessRange = MathUtils.round(d, 1);
    }

    public void setNoInterSamplePeak(boolean b) {
        noInterSamplePeak = b;
    }

}
