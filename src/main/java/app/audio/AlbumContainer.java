/*
 * Wraps one AlbumInfo so Gson writes it under the JSON key "album".
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

public class AlbumContainer {
    @SerializedName("album")
    private final AlbumInfo album;

    public AlbumContainer(AlbumInfo album) {
        this.album = album;
    }
}
