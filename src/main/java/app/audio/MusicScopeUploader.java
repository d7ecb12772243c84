/*
 * Groups analyzed tracks into album batches and sends each finished batch to a remote service on
 * one background thread. registerTrack checks a track's tags, finds a matching open batch or
 * creates one, adds the track's measurements and recomputes album-level loudness figures.
 * uploadPending then uploads every batch whose track count has been reached. The entries list is
 * shared by these calls and guarded by entriesLock, while uploads are serialized by lock and the
 * single-thread executor. A legacy key migration is tried before each upload pass while its
 * preference flag is not true.
 */
package app.audio;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFileFilter;

public class MusicScopeUploader {

    /**
     * Guards both singleton creation and uploadEntry, so upload calls from different threads run
     * one at a time.
     */
    private static final Object lock = new Object();
    /**
     * Guards entries. registerTrack, the copy in uploadPending and clearEntries all take it.
     */
    private static final Object entriesLock = new Object();
    /**
     * Wait limit in seconds for each executor task, for both migration and upload. Future.get
     * throws TimeoutException once it passes.
     */
    private final int timeoutSeconds = 120;
    private static MusicScopeUploader instance;
    private String email;
    private String password;
    private String authToken;
    private String userAgent;

    private final ExecutorService executor;
    /**
     * Batches are kept in creation order, so findEntry returns the earliest batch that matches.
     */
    private final ArrayList<AlbumExport> entries;

    private MusicScopeUploader() {
        // Copied into each new batch's options by createEntry.
        this.userAgent = "MusicScope " + Main.versionInfo.getVersion(3);
        // One worker thread, so migration and upload tasks run strictly one after another in
        // submission order.
        this.executor = Executors.newSingleThreadExecutor();

        this.entries = new ArrayList<>(0);
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static MusicScopeUploader getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MusicScopeUploader();
                }
            }
        }

        return instance;
    }

    /**
     * Register Entry to current batch
     *
     * @param settings Audio settings of the track
     * @param entry Track with its metadata
     * @return AlbumExport on Success
     */
    public AlbumExport registerTrack(AudioSettings settings, MediaInfo entry) throws InvalidMetadataException {

        // Collects every validation message so the exception lists all problems at once. For
        // example, a track with neither album nor title yields two messages.
        ArrayList<String> messages = new ArrayList<>(0);
        this.validateMetadata(entry, new MessageListener() {
            @Override
            public void report(String message) {
                messages.add(message);
            }
        });

        if (!messages.isEmpty()) {
            InvalidMetadataException exception = new InvalidMetadataException("Metadata not valid");
            for (String message : messages) {
                exception.addMessage(message);
            }

            throw exception;
        }

        // Lookup, creation and population happen under one lock, so two tracks of the same album
        // cannot each create their own batch.
        synchronized (entriesLock) {
            AlbumExport batch = this.findEntry(settings, entry);
            if (batch == null) {
                batch = this.createEntry(settings, entry);
            }

            // A running or already complete batch is returned without this track. A freshly
            // created batch lands here when its track total is zero or its folder holds no audio
            // files, since isReady is then true with zero tracks.
            if (batch.isRunning() || this.isReady(batch)) {
                return batch;
            }

            this.populateEntry(batch, settings, entry);
            // Recomputed over all tracks after each addition, so the album figures always cover
            // the batch's current contents.
            this.computeLoudness(batch);

            return batch;
        }
    }

    /**
     * Upload all files found in entries that are ready to accept
     */
    public void uploadPending() throws ProcessingException {
        /*
            Perform migration
         */
        this.migrateLegacyKey();
        /*
            Upload files already in queue
         */
        // A copy taken under entriesLock, so registerTrack can add batches while uploads run.
        ArrayList<AlbumExport> batches;
        synchronized (entriesLock) {
            batches = new ArrayList<>(this.entries);
        }
        for (AlbumExport batch : batches) {
            // Batches that are running, uploaded or not yet ready are left for a later call.
            if (batch.isRunning() || batch.isUploaded() || !this.isReady(batch)) {
                continue;
            }

            // Batches upload one after another. The first one that throws ends the loop, and the
            // rest wait for the next call.
            this.uploadEntry(batch, email, authToken);
        }
    }

    /**
     * Clear all entries
     */
    public void clearEntries() {
        // Drops batches whether or not they were uploaded. Nothing is sent for the dropped ones.
        synchronized (entriesLock) {
            this.entries.clear();
        }
    }

    /**
     * Search product in entries
     *
     * @return AlbumExport or null
     */
    private AlbumExport findEntry(AudioSettings settings, MediaInfo entry) {
        // With no tags or no settings nothing can match, so registerTrack creates a new batch.
        if (entry.getTags() == null || settings == null) {
            return null;
        }

        TagCollection metadata = entry.getTags();

        for (AlbumExport batch : this.entries) {
            // Running and complete batches never take more tracks. A track without an album tag
            // matches no batch.
            if (batch.isRunning() || this.isReady(batch) || !metadata.getAlbum().isPresent()) {
                continue;
            }

            AlbumInfo productConfig = batch.getOptions();

            boolean matched = true;
            // The album comparison ignores case and surrounding whitespace. Track total and disc
            // number are compared only when the track carries those tags.
            matched &= productConfig.getTitle().trim().toLowerCase().equals(metadata.getAlbum().getValue().trim().toLowerCase());
            // Bit depth, sample rate and cutoff must match exactly, so one album exported at two
            // sample rates forms two separate batches.
            matched &= productConfig.getBitDepth() == (int) settings.getBitDepth().getValue();
            matched &= productConfig.getSampleRate() == (int) settings.getSampleRate().getValue();
            matched &= productConfig.getCutOff().equals(settings.getCutoff());

            if (metadata.getTrackTotal().isPresent()) {
                matched &= productConfig.getTrackTotal() == metadata.getTrackTotal().getValue();
            }

            // The disc check is also skipped when the batch was created from a track that had no
            // disc number.
            if (metadata.getDiscNumber().isPresent() && batch.getDiscNumber().isPresent()) {
                matched &= batch.getDiscNumber().getValue() == (int) metadata.getDiscNumber().getValue();
            }

            if (matched) {
                return batch;
            }
        }

        return null;
    }

    /**
     * Appends to entries directly, so the caller must hold entriesLock. The batch folder is the
     * parent of the track's output path.
     */
    private AlbumExport createEntry(AudioSettings settings, MediaInfo entry) {
        TagCollection metadata = entry.getTags();

        AlbumExport batch = new AlbumExport(new AlbumInfo());
        batch.setOutputPath(settings.getOutputPath().getParent());
        batch.getOptions().setBitDepth((int) settings.getBitDepth().getValue());
        batch.getOptions().setSampleRate((int) settings.getSampleRate().getValue());
        batch.getOptions().setCutOff(settings.getCutoff());
        if (metadata.getLabel().isPresent()) {
            batch.getOptions().setLabel(metadata.getLabel().getValue());
        }
        if (metadata.getAlbum().isPresent()) {
            batch.getOptions().setTitle(metadata.getAlbum().getValue());
        }
        
        if (metadata.getTrackTotal().isPresent()) {
            batch.getOptions().setTrackTotal(metadata.getTrackTotal().getValue());
        } else {
            // Without a track total tag, the number of audio files in the output folder is used
            // and also written back into the track's tags. For example, a folder with 12 audio
            // files gives a total of 12.
            metadata.setTrackTotal(new OptionalValue<>(this.countFiles(batch)));
            batch.getOptions().setTrackTotal(metadata.getTrackTotal().getValue());
        }
        if (metadata.getYears().isPresent()){
            batch.getOptions().setYear(metadata.getYears().getValue());      
        }      
        // Stored on the batch itself as optional values, which findEntry reads when matching later
        // tracks.
        batch.setDiscTotal(metadata.getDiscTotal());
        batch.setDiscNumber(metadata.getDiscNumber());
        batch.getOptions().setUserAgent(userAgent);

        this.entries.add(batch);

        return batch;
    }

    private void populateEntry(AlbumExport batch, AudioSettings settings, MediaInfo entry) {
        TagCollection metadata = entry.getTags();

        TrackStats stats = new TrackStats();
        stats.setHash(settings.getHash());
        // Each cast requires the settings value to hold a Double, or an Integer for the cutoff
        // frequency. Any other type throws ClassCastException.
        stats.setIntegratedLoudness((Double) settings.getIntegratedLoudness().getValue());
        stats.setLeftRms((Double) settings.getLeftRms().getValue());
        stats.setRightRms((Double) settings.getRightRms().getValue());
        stats.setMidRms((Double) settings.getMidRms().getValue());
        stats.setSideRms((Double) settings.getSideRms().getValue());
        stats.setLeftTruePeak((Double) settings.getLeftTruePeak().getValue());
        stats.setRightTruePeak((Double) settings.getRightTruePeak().getValue());
        stats.setMidTruePeak((Double) settings.getMidTruePeak().getValue());
        stats.setSideTruePeak((Double) settings.getSideTruePeak().getValue());
        stats.setLoudnessRange((Double) settings.getLoudnessRange().getValue());
        stats.setIntegratedLoudness((Double) settings.getIntegratedLoudness().getValue());
        stats.setShortTermMaxLoudness((Double) settings.getShortTermMaxLoudness().getValue());
        stats.setMomentaryMaxLoudness((Double) settings.getMomentaryMaxLoudness().getValue());
        stats.setCrestAverage((Double) settings.getCrestAverage().getValue());
        stats.setPlrAverage((Double) settings.getPlrAverage().getValue());
        stats.setCutOffFrequency((Integer) settings.getCutOffFrequency().getValue());
        
        // Intersample peak counts are set only when settings provides them.
        if (settings.getLeftIntersamplePeaks() != null) {
            stats.setLeftIntersamplePeaks((Integer) settings.getLeftIntersamplePeaks().getValue());
        }        
        if (settings.getRightIntersamplePeaks() != null) {
            stats.setRightIntersamplePeaks((Integer) settings.getRightIntersamplePeaks().getValue());
        }

        Track track = new Track();
        track.setDuration(entry.getDurationSeconds());
        if (metadata.getGenre().isPresent()){
            track.setGenre(metadata.getGenre().getValue());
        }
        if (metadata.getTitles().isPresent()) {
            track.setTitle(metadata.getTitles().getValue());
        }
        if (metadata.getTrackNumber().isPresent()) {
            track.setTrackNumber(metadata.getTrackNumber().getValue());
        }
        if (metadata.getYears().isPresent()) {
            track.setReleaseYear(metadata.getYears().getValue());
        }
        if (metadata.getComposer().isPresent()) {
            track.setComposer(metadata.getComposer().getValue());
        }
        track.setMeasurement(stats);

        batch.getOptions().addTrack(track);

        //Register Artists
        if (metadata.getArtists() != null && metadata.getArtists().isPresent()) {
            // Each name becomes an Artist on this track. This loop does not filter out repeated
            // names.
            for (String category : metadata.getArtists().getValue()) {
                Artist _category = new Artist();
                _category.setName(category);

                track.addArtist(_category);
            }
        }

        //Register Album Artists
        if (metadata.getAlbumArtists() != null && metadata.getAlbumArtists().isPresent()) {
            // Album artists are added as Artists on the whole batch, not on the single track.
            for (String tag : metadata.getAlbumArtists().getValue()) {
                Artist _tag = new Artist();
                _tag.setName(tag);

                batch.getOptions().addArtist(_tag);
            }
        }
    }

    /**
     * Check whether entry contains required fields
     *
     * @param track Track to check
     * @param sink Receives a message for each missing field, may be null
     * @return true when all required fields are present
     */
    private boolean validateMetadata(MediaInfo track, MessageListener sink) {

        // registerTrack ignores this return value and decides only by whether any messages were
        // reported.
        boolean valid = true;

        if (track.getTags() != null) {
            TagCollection metadata = track.getTags();

            if (!metadata.getAlbum().isPresent()) {
                if (sink != null) {
                    sink.report("No Album Name");
                }

                valid = false;
            }
            if (!metadata.getTitles().isPresent()) {
                if (sink != null) {
                    sink.report("No Trackname");
                }

                valid = false;
            }

        } else {
            if (sink != null) {
                sink.report("No Metadata!");
            }

            valid = false;
        }

        return valid;
    }

    /**
     * Upload Batch
     *
     * @throws ProcessingException
     */
    private void uploadEntry(AlbumExport batch, String email, String password) throws ProcessingException {
        synchronized (lock) {
            UploadTask task = new UploadTask(batch, email, password);
            // The task runs on the worker thread while this thread blocks in get below.
            Future<ApiResponse2> future = executor.submit(task);
            try {
                // Blocks for at most timeoutSeconds. A timeout, an error result, task failure and
                // interruption (whose flag is set again) all throw.
                ApiResponse2 result = future.get(this.timeoutSeconds, TimeUnit.SECONDS);
                // A null result counts as a failure, just like an error result. The result is
                // passed into the exception.
                if (result == null || result.isError()) {
                    throw new ProcessingException("Upload failed", result);
                }
            } catch (InterruptedException | ExecutionException ex) {
                Logger.getLogger(MusicScopeUploader.class.getName()).log(Level.SEVERE, null, ex);
                if (ex instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                    throw new ProcessingException("Upload failed: Interrupted");
                }
                // An ExecutionException wraps the exception the task threw, so that cause's
                // message goes into the text.
                throw new ProcessingException("Upload failed: " + ex.getCause().getMessage());
            } catch (TimeoutException ex) {
                //Abort
                for (MessageListener listener : batch.getEntries()) {
                    listener.report("Upload failed: Timeout");
                }

                throw new ProcessingException("Upload failed: Timeout");
            }
        }
    }

    /**
     * Check if all conditions are met
     */
    private boolean isReady(AlbumExport batch) {
        // A running batch is never ready, whatever its track count.
        if (batch.isRunning()) {
            return false;
        }

        boolean result = true;

        AlbumInfo product = batch.getOptions();

        // Ready when the collected tracks equal either the declared total or the folder's audio
        // file count. For example, total 10 with 8 tracks and 8 files in the folder is ready.
        result &= product.getTrackTotal() == product.getTracks().size() || this.countFiles(batch) == product.getTracks().size();

        return result;
    }

    /**
     * Compute Tagged Fields
     */
    private void computeLoudness(AlbumExport batch) {
        int runtime = 0;
        double averageLra = 0;
        boolean noInterSamplePeak = true;

        for (Track track : batch.getOptions().getTracks()) {
            // Each loudness range in dB is turned into a linear ratio, averaged, and turned back
            // into dB. For example, ranges 6 and 12 give 1.995 and 3.981, a mean of 2.988, and
            // 20*log10 gives about 9.51.
            averageLra += Math.pow(10, (track.getMeasurement().getLoudnessRange() / 20));
            // The non-short-circuit & checks both channels. The flag stays true only if every
            // track has zero peaks on both.
            noInterSamplePeak &= track.getMeasurement().getLeftIntersamplePeaks() == 0 & track.getMeasurement().getRightIntersamplePeaks() == 0;
            runtime += track.getDuration();
        }

        // Only called right after populateEntry has added a track, so the divisor here is at least
        // one.
        averageLra = 20 * (Math.log10(averageLra / batch.getOptions().getTracks().size()));

        LoudnessStats meter = new LoudnessStats();
        meter.setLoudnessRange(averageLra);
        meter.setNoInterSamplePeak(noInterSamplePeak);

        batch.getOptions().setLoudnessStats(meter);
        batch.getOptions().setDuration(runtime);
    }

    /**
     * Get Count of Files
     */
    private int countFiles(AlbumExport batch) {
        // Counts audio files directly inside the batch folder. The false argument makes
        // jaudiotagger's filter leave out directories.
        return batch.getOutputPath().toFile().listFiles(new AudioFileFilter(false)).length;
    }

    /**
     * Migrate LegacyKey
     *
     * @return true when the migration succeeded
     */
    private boolean migrateLegacyKey() {
        // Runs only with a non-empty email and password and while the preference is not "true".
        // Boolean.valueOf of a missing value gives false, so an unset preference counts as not
        // migrated.
        if (this.email != null && !this.email.isEmpty() && this.password != null && !this.password.isEmpty() && !Boolean.valueOf(AppPreferences.getPreferences().get("LegacyKeyMigrated"))) {
            LegacyKeyTask task = new LegacyKeyTask(email, password);
            Future<ApiResponse2> future = executor.submit(task);

            try {
                ApiResponse2 response = future.get(this.timeoutSeconds, TimeUnit.SECONDS);
                if (response == null || response.isError()) {
                    // Storing false means the next uploadPending call tries the migration again.
                    AppPreferences.getPreferences().put("LegacyKeyMigrated", Boolean.FALSE.toString());

                    return false;
                } else {
                    if (response.getMessages() == null) {
                        return false;
                    }
                    List<Integer> codes = response.getMessageCodes();

                    // Success needs at least one of these two codes in the response. Otherwise the
                    // preference is left unchanged and false is returned.
                    boolean singleTrackMigrated = codes.contains(15200);
                    boolean albumMirgated = codes.contains(15208);

                    if (!singleTrackMigrated && !albumMirgated) {
                        return false;
                    }

                    AppPreferences.getPreferences().put("LegacyKeyMigrated", Boolean.TRUE.toString());

                    return true;
                }
            } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                // Failure, timeout and interruption all store false and then fall through to
                // return false.
                AppPreferences.getPreferences().put("LegacyKeyMigrated", Boolean.FALSE.toString());
            }
        }

        return false;
    }
}
