/*
 * Plain holder for a track's tag values, each wrapped in an OptionalValue: text for title, genre,
 * label, album and composer, string arrays for artists and album artists, and integers for track,
 * disc and year numbers. Getters hand out the stored holder itself, so a caller that changes a
 * returned OptionalValue changes this collection.
 */
package app.audio;

public class TagCollection {
    /**
     * Every field starts as its own new OptionalValue, so a fresh collection returns a non-null
     * holder from each getter.
     */
    private OptionalValue<String> titles = new OptionalValue<>();
    private OptionalValue<String> genre = new OptionalValue<>();
    private OptionalValue<String> label = new OptionalValue<>();
    private OptionalValue<String> album = new OptionalValue<>();
    private OptionalValue<String> composer = new OptionalValue<>();
    /**
     * getArtists returns this holder itself, so every caller reaches the array inside it through
     * the same object.
     */
    private OptionalValue<String[]> artists = new OptionalValue<>();
    private OptionalValue<String[]> albumArtists = new OptionalValue<>();
    /**
     * Track and disc totals and numbers are separate holders, so each can be present or absent
     * independently of the others.
     */
    private OptionalValue<Integer> trackTotal = new OptionalValue<>();
    private OptionalValue<Integer> trackNumber = new OptionalValue<>();
    private OptionalValue<Integer> years = new OptionalValue<>();
    private OptionalValue<Integer> discTotal = new OptionalValue<>();
    private OptionalValue<Integer> discNumber = new OptionalValue<>();

    public OptionalValue<String> getTitles() {
        return titles;
    }

    public void setTitles(OptionalValue<String> titles) {
        // Setters store the given holder as is, with no null check, so passing null makes the
        // matching getter return null.
        this.titles = titles;
    }

    public OptionalValue<String> getGenre() {
        return genre;
    }

    public void setGenre(OptionalValue<String> genre) {
        this.genre = genre;
    }

    public OptionalValue<String> getLabel() {
        return label;
    }

    public void setLabel(OptionalValue<String> label) {
        this.label = label;
    }

    public OptionalValue<String> getAlbum() {
        return album;
    }

    public void setAlbum(OptionalValue<String> album) {
        this.album = album;
    }

    public OptionalValue<String[]> getArtists() {
        return artists;
    }

    public void setArtists(OptionalValue<String[]> artists) {
        // Replacing the holder does not affect a holder obtained earlier from getArtists, which
        // still refers to the old object.
        this.artists = artists;
    }

    public OptionalValue<String[]> getAlbumArtists() {
        return albumArtists;
    }

    public void setAlbumArtists(OptionalValue<String[]> albumArtists) {
        this.albumArtists = albumArtists;
    }

    public OptionalValue<Integer> getTrackTotal() {
        return trackTotal;
    }

    public void setTrackTotal(OptionalValue<Integer> trackTotal) {
        this.trackTotal = trackTotal;
    }

    public OptionalValue<Integer> getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(OptionalValue<Integer> trackNumber) {
        this.trackNumber = trackNumber;
    }

    public OptionalValue<Integer> getYears() {
        return years;
    }

    public void setYears(OptionalValue<Integer> years) {
        this.years = years;
    }

    public OptionalValue<Integer> getDiscTotal() {
        return discTotal;
    }

    public void setDiscTotal(OptionalValue<Integer> discTotal) {
        this.discTotal = discTotal;
    }

    public OptionalValue<Integer> getDiscNumber() {
        return discNumber;
    }

    public void setDiscNumber(OptionalValue<Integer> discNumber) {
        this.discNumber = discNumber;
    }

    public OptionalValue<String> getComposer() {
        return composer;
    }

    /**
     * Package-private, unlike the other setters, so the composer can only be replaced from within
     * app.audio.
     */
    void setComposer(OptionalValue<String> composer) {
        // Same rule as the public setters: the holder is stored as given.
        this.composer = composer;
    }
}
