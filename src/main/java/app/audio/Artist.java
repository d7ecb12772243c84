/*
 * Holds an artist name that Gson writes under the key name.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

public class Artist {
    @SerializedName("name")
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
