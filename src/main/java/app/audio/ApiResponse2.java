/*
 * Gson maps the service's JSON reply onto the error flag and the message list.
 */
package app.audio;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the upload service: an error flag and the status messages.
 */
public class ApiResponse2 {

    @SerializedName("error")
    private boolean error;
    @SerializedName("messages")
    private List<ApiResponse> messages;

    public boolean isError() {
        return error;
    }

    public List<ApiResponse> getMessages() {
        return messages;
    }

    public List<Integer> getMessageCodes() {
        // Collects the codes in message order; an empty message list gives an empty result.
        List<Integer> codes = new ArrayList<>(0);
        for (ApiResponse message : messages) {
            codes.add(message.getCode());
        }
        return codes;
    }
}
