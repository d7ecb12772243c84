package app.audio;

/**
 * Holds optional metadata values for one item; every field starts as an empty OptionalValue, never
 * null.
 */
public class TagCollection {
    private OptionalValue<String> titles = new OptionalValue<>();
    private OptionalValue<String> artists = new OptionalValue<>();
    private OptionalValue<String> albums = new OptionalValue<>();
    private OptionalValue<String> genres = new OptionalValue<>();
    private OptionalValue<String> comments = new OptionalValue<>();
    private OptionalValue<String[]> coverPaths = new OptionalValue<>();
    private OptionalValue<String[]> tags = new OptionalValue<>();
    private OptionalValue<Integer> trackNumbers = new OptionalValue<>();
    private OptionalValue<Integer> discNumbers = new OptionalValue<>();
    private OptionalValue<Integer> years = new OptionalValue<>();
    private OptionalValue<Integer> durations = new OptionalValue<>();
    private OptionalValue<Integer> sampleRates = new OptionalValue<>();

    public OptionalValue<String> getTitles() {
        return titles;
    }

    /**
     * Setters store the given OptionalValue reference directly, so passing null replaces the empty
     * default with null and later getters return null.
     */
    public void setTitles(OptionalValue<String> titles) {
        this.titles = titles;
    }

    public OptionalValue<String> getArtists() {
        return artists;
    }

    public void setArtists(OptionalValue<String> artists) {
        this.artists = artists;
    }

    public OptionalValue<String> getAlbums() {
        return albums;
    }

    public void setAlbums(OptionalValue<String> albums) {
        this.albums = albums;
    }

    public OptionalValue<String> getGenres() {
        return genres;
    }

    public void setGenres(OptionalValue<String> genres) {
        this.genres = genres;
    }

    /**
     * The array inside is returned as stored; changes made by the caller are visible to every
     * other holder.
     */
    public OptionalValue<String[]> getCoverPaths() {
        return coverPaths;
    }

    public void setCoverPaths(OptionalValue<String[]> coverPaths) {
        this.coverPaths = coverPaths;
    }

    public OptionalValue<String[]> getTags() {
        return tags;
    }

    public void setTags(OptionalValue<String[]> tags) {
        this.tags = tags;
    }

    public OptionalValue<Integer> getTrackNumbers() {
        return trackNumbers;
    }

    public void setTrackNumbers(OptionalValue<Integer> trackNumbers) {
        this.trackNumbers = trackNumbers;
    }

    public OptionalValue<Integer> getDiscNumbers() {
        return discNumbers;
    }

    public void setDiscNumbers(OptionalValue<Integer> discNumbers) {
        this.discNumbers = discNumbers;
    }

    public OptionalValue<Integer> getYears() {
        return years;
    }

    public void setYears(OptionalValue<Integer> years) {
        this.years = years;
    }

    public OptionalValue<Integer> getDurations() {
        return durations;
    }

    public void setDurations(OptionalValue<Integer> durations) {
        this.durations = durations;
    }

    public OptionalValue<Integer> getSampleRates() {
        return sampleRates;
    }

    public void setSampleRates(OptionalValue<Integer> sampleRates) {
        this.sampleRates = sampleRates;
    }

    public OptionalValue<String> getComments() {
        return comments;
    }

    /**
     * Package-private, unlike the other setters, so comments can only be replaced from within
     * app.audio.
     */
    void setComments(OptionalValue<String> comments) {
        this.comments = comments;
    }
}
