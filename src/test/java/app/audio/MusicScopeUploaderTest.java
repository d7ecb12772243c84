/*
 * Tests the album uploader against a local UploadService. Each registered track carries its
 * analysis settings and tag metadata, and registerTrack returns that album's export job, to which
 * table rows or callbacks are attached. uploadPending then sends each complete album as JSON.
 * Before each test, startService creates two empty WAV files in a temporary folder, starts the
 * service, points the upload address property at it and clears the uploader's entries. The tests
 * check when an album is sent, the JSON fields and rounding, the row labels, and how a failed
 * upload is reported.
 */
package app.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicScopeUploaderTest {

    @TempDir
    Path folder;
    UploadService service;
    /**
     * The uploader comes from getInstance rather than being constructed, so startService clears
     * its entries before each test.
     */
    MusicScopeUploader uploader = MusicScopeUploader.getInstance();

    @BeforeEach
    void startService() throws Exception {
        // the album's folder holds its audio files
        Files.createFile(folder.resolve("t0.wav"));
        Files.createFile(folder.resolve("t1.wav"));
        // The service is created with port 0, and its real port is read back with getPort to build
        // the upload address.
        service = new UploadService(0);
        // The address is read from this system property, so clearing it, as the failure test does,
        // leaves the upload with no service to reach.
        System.setProperty(UploadTask.URL_PROPERTY, "http://localhost:" + service.getPort());
        uploader.clearEntries();
    }

    @AfterEach
    void stopService() {
        service.stop();
    }

    /** The analysis results of one track, as the batch attaches them. */
    AudioSettings settings(String file, double lra) {
        // Every level is -1.04 dB and the integrated loudness is -14.04 LUFS, so the expected JSON
        // values of -1.0 and -14.0 show the upload rounding them to one decimal.
        AudioSettings s = new AudioSettings();
        s.setOutputPath(folder.resolve(file));
        s.setHash("WAV");
        s.setBitDepth(24);
        s.setSampleRate(44100);
        s.setCutoff(new ReportValue(19.5, "kHz"));
        s.setCutOffFrequency(new ReportValue(19500, "Hz"));
        // The same -1.04 dB value is set through each setter reference in turn.
        for (Consumer<ReportValue> set : List.<Consumer<ReportValue>>of(s::setLeftTruePeak, s::setRightTruePeak,
                s::setMidTruePeak, s::setSideTruePeak, s::setLeftRms, s::setRightRms, s::setMidRms, s::setSideRms, s::setCrestAverage,
                s::setPlrAverage, s::setShortTermMaxLoudness, s::setMomentaryMaxLoudness)) {
            set.accept(new ReportValue(-1.04, "dB"));
        }
        s.setIntegratedLoudness(new ReportValue(-14.04, "LUFS"));
        s.setLoudnessRange(new ReportValue(lra, "LU"));
        return s;
    }

    /**
     * A null album or title leaves that tag unset. The track total is fixed at 2, so two
     * registered tracks make a whole album.
     */
    MediaInfo track(String album, String title, int number) {
        TagCollection tags = new TagCollection();
        if (album != null) {
            tags.setAlbum(new OptionalValue<>(album));
        }
        if (title != null) {
            tags.setTitles(new OptionalValue<>(title));
        }
        tags.setTrackNumber(new OptionalValue<>(number));
        tags.setTrackTotal(new OptionalValue<>(2));
        return new MediaInfoRecord(44100, BitDepth.BIT_24, 0, 2, CompressionType.NONE, 1000, 0, title, 0, MediaProfile.WAV, 0, 0, tags);
    }

    @Test
    void uploadsTheAlbumOnceComplete() throws Exception {
        MediaItem[] rows = new MediaItem[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new MediaItem("t" + i, "t" + i + ".wav", "", false, false, false, false);
            // The first track gets a loudness range of 6 LU and the second 14 LU, which the
            // album's combined range is computed from.
            AlbumExport job = uploader.registerTrack(settings("t" + i + ".wav", i == 0 ? 6 : 14), track("First Album", "Song " + i, i + 1));
            job.addEntry(rows[i]);
            // After the first track (i = 0) nothing is sent. After the second (i = 1) the whole
            // album has been sent once.
            uploader.uploadPending();
            assertEquals(i, service.getAlbums().size());
        }
        JsonObject album = service.getAlbums().get(0);
        assertEquals("First Album", album.get("title").getAsString());
        assertEquals(24, album.get("bitDepth").getAsInt());
        assertEquals(44100, album.get("sampleRate").getAsInt());
        // 20·log10((10^0.3 + 10^0.7) / 2)
        assertEquals(10.9, album.getAsJsonObject("albumMeasurement").get("lra").getAsDouble());
        // Index 1 is the second song, tagged as track number 2.
        JsonObject second = album.getAsJsonArray("tracks").get(1).getAsJsonObject();
        assertEquals("Song 1", second.get("name").getAsString());
        assertEquals(2, second.get("number").getAsInt());
        JsonObject stats = second.getAsJsonObject("trackMeasurement");
        assertEquals(14.0, stats.get("lra").getAsDouble());
        assertEquals(-14.0, stats.get("integratedLoudness").getAsDouble());
        assertEquals(-1.0, stats.get("sideTpl").getAsDouble());
        assertEquals(19500, stats.get("cutOffFrequency").getAsInt());
        // The first row was attached before its album was complete, yet it gets the label too once
        // the album is sent.
        assertEquals("Uploaded", rows[0].getLabel());
        assertEquals("Uploaded", rows[1].getLabel());
    }

    @Test
    void aTrackOfAnotherAlbumRegisteredDuringAnUploadWaitsForItsAlbum() throws Exception {
        AlbumExport job = null;
        for (int i = 0; i < 2; i++) {
            job = uploader.registerTrack(settings("t" + i + ".wav", 6), track("First Album", "Song " + i, i + 1));
        }
        // While the album is sent, the batch registers a track of the next album (here on the upload's thread).
        MediaItem later = new MediaItem("t0", "t0.wav", "", false, false, false, false);
        // This entry is a callback that takes the upload's message. Inside it, a track of a second
        // album is registered while the first album is being sent.
        job.addEntry(message -> {
            try {
                uploader.registerTrack(settings("t0.wav", 6), track("Second Album", "Song 0", 1)).addEntry(later);
            } catch (InvalidMetadataException e) {
                // The checked exception is wrapped because the callback cannot throw it.
                throw new IllegalStateException(e);
            }
        });
        uploader.uploadPending();
        // Only the first album is sent. The second has a single track out of two, and its row
        // keeps its empty label.
        assertEquals(1, service.getAlbums().size());
        assertEquals("", later.getLabel());
    }

    @Test
    void aFailedUploadIsReportedAsFailed() throws Exception {
        MediaItem[] rows = new MediaItem[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = new MediaItem("t" + i, "t" + i + ".wav", "", false, false, false, false);
            uploader.registerTrack(settings("t" + i + ".wav", 6), track("First Album", "Song " + i, i + 1)).addEntry(rows[i]);
        }
        // With the address property gone, uploadPending throws, and the message names the missing
        // property.
        System.clearProperty(UploadTask.URL_PROPERTY);
        ProcessingException failure = assertThrows(ProcessingException.class, uploader::uploadPending);
        assertEquals("Upload failed: no service address (app.audio.uploadUrl)", failure.getMessage());
        // The failure text also becomes the row's label.
        assertEquals("Upload failed: no service address (app.audio.uploadUrl)", rows[1].getLabel());
    }
}
