/*
 * call marks the batch running, posts its options as JSON to the albums path through send, stores
 * the reply and the uploaded flag, and in finally clears running and reports one state message to
 * every entry, whether the call returned or threw. send reads the service address from a system
 * property on each call and builds a JSON POST, adding basic authorization when an email is given.
 */
package app.audio;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;

/**
 * Uploads one album to the upload service and tells the batch's entries the outcome.
 */
public class UploadTask implements Callable<ApiResponse2> {

    /**
     * System property with the service's address, e.g. http://localhost:8080.
     */
    static final String URL_PROPERTY = "app.audio.uploadUrl";

    private final AlbumExport batch;
    private final String email;
    private final String password;

    public UploadTask(AlbumExport batch, String email, String password) {
        this.batch = batch;
        this.email = email;
        this.password = password;
    }

    @Override
    public ApiResponse2 call() throws Exception {
        batch.setRunning(true);
        // Starts as failure, so every exit except a non-error reply reports failure.
        String state = "Upload failed";
        try {
            ApiResponse2 response = send("/albums", new AlbumContainer(batch.getOptions()), email, password);
            batch.setRoot(response);
            // An error reply is still stored as the root but is not marked uploaded.
            batch.setUploaded(!response.isError());
            if (!response.isError()) {
                state = "Uploaded";
            }
            return response;
        } catch (IOException ex) {
            // Appends the cause, as in "Upload failed: no service address (app.audio.uploadUrl)",
            // then rethrows so the caller sees the exception too.
            state += ": " + ex.getMessage();
            throw ex;
        } finally {
            // Runs after the return or the throw, so the entries hear the final state only once
            // running is cleared.
            batch.setRunning(false);
            for (MessageListener listener : batch.getEntries()) {
                listener.report(state);
            }
        }
    }

    /**
     * Posts the body as JSON, with the credentials (when given) as basic authorization, and reads
     * the reply.
     */
    static ApiResponse2 send(String path, Object body, String email, String password) throws IOException, InterruptedException {
        String url = System.getProperty(URL_PROPERTY);
        // Without the property nothing is sent and call reports failure.
        if (url == null) {
            throw new IOException("no service address (" + URL_PROPERTY + ")");
        }
        // The path is appended to the address as given, with no separator added or removed.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new Gson().toJson(body), StandardCharsets.UTF_8));
        // The header value is "Basic " plus the Base64 of email:password in UTF-8.
        if (email != null) {
            String credentials = email + ":" + password;
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        // A new client for each request; the body is parsed into ApiResponse2 whatever the HTTP
        // status.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Gson().fromJson(response.body(), ApiResponse2.class);
    }
}
