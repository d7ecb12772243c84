package app.audio;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Asks the upload service to move the account's legacy key to the current one.
 */
public class LegacyKeyTask implements Callable<ApiResponse2> {
    private final String email;
    private final String password;

    public LegacyKeyTask(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public ApiResponse2 call() throws Exception {
        // Sends an empty body; the email and password identify the account.
        return UploadTask.send("/legacy-key", Map.of(), email, password);
    }
}
