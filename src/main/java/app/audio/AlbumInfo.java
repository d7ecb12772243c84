/*
 * Holds one album's fields for JSON with Gson, whose SerializedName annotations fix the keys. Two
 * keys differ from their field names: releaseYear holds year, and albumMeasurement holds
 * loudnessStats. Callers fill it through setters and through addTrack and addArtist. Several
 * fields have setters but no getter.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One album as it is uploaded: its tags, format, tracks and album loudness.
 */
public class AlbumInfo {

    @SerializedName("title")
    private String title;
    /** The label (LABEL or PRODUCER tag). */
    @SerializedName("label")
    private String label;
    /**
     * Ints left unset stay 0 and are still written, since Gson writes primitive fields whatever
     * their value.
     */
    @SerializedName("bitDepth")
    private int bitDepth;
    @SerializedName("sampleRate")
    private int sampleRate;
    /** The cut-off the tracks were analysed with. */
    @SerializedName("cutOff")
    private ReportValue cutOff;
    @SerializedName("trackTotal")
    private int trackTotal;
    @SerializedName("releaseYear")
    private int year;
    @SerializedName("duration")
    private int duration;
    @SerializedName("userAgent")
    private String userAgent;
    @SerializedName("albumMeasurement")
    private LoudnessStats loudnessStats;
    /**
     * Both lists start empty, so an album without tracks or artists is written with empty arrays
     * rather than leaving those keys out.
     */
    @SerializedName("tracks")
    private ArrayList<Track> tracks = new ArrayList<>(0);
    @SerializedName("artists")
    private ArrayList<Artist> artists = new ArrayList<>(0);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public ReportValue getCutOff() {
        return cutOff;
    }

    public void setCutOff(ReportValue cutOff) {
        this.cutOff = cutOff;
    }

    public int getTrackTotal() {
        return trackTotal;
    }

    public void setTrackTotal(int trackTotal) {
        this.trackTotal = trackTotal;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLoudnessStats(LoudnessStats loudnessStats) {
        this.loudnessStats = loudnessStats;
    }

    /**
     * Returns the album's own list, so changes made through it change the album.
     */
    public ArrayList<Track> getTracks() {
        return tracks;
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }

    public void addArtist(Artist artist) {
        artists.add(artist);
    }
}
