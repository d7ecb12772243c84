/*
 * Holds the numeric status code that Gson reads from the response's "code" field.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

/**
 * Response status.
 */
public class ApiResponse {

    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }

}
