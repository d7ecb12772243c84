/*
 * Holds one track's metadata in fields that Gson maps to and from JSON under the keys named by
 * SerializedName. The fields are filled through setters, and only duration and measurement can be
 * read back.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents a runtime Track object holding the metadata of a single track.
 */
public class Track {

    /**
     * The JSON key is name rather than title, so renaming the field leaves serialized data
     * unchanged.
     */
    @SerializedName(value = "name")
    private String title;
    @SerializedName(value = "genre")
    private String genre;
    /**
     * Stored under the key number, and stays 0 when never set.
     */
    @SerializedName(value = "number")
    private int trackNumber;
    @SerializedName(value = "releaseYear")
    private int releaseYear;
    /**
     * No unit is fixed here; setDuration and getDuration pass the value through unchanged.
     */
    @SerializedName(value = "duration")
    private long duration;
    @SerializedName(value = "trackMeasurement")
    private TrackStats measurement;
    @SerializedName(value = "composer")
    private String composer;

    /**
     * Starts empty so addArtist needs no null check; JSON with an artists key replaces this list.
     */
    @SerializedName(value = "artists")
    private ArrayList<Artist> artists = new ArrayList<>(0);

    public Track() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGenre(String s) {
        this.genre = s;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setReleaseYear(int releaseYear) {
        this.releaseYear = releaseYear;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMeasurement(TrackStats measurement) {
        this.measurement = measurement;
    }

    public void setComposer(String s) {
        this.composer = s;
    }

    public void addArtist(Artist artist) {
        artists.add(artist);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @return the TrackStats object associated with track
     */
    public TrackStats getMeasurement() {
        return measurement;
    }
}
