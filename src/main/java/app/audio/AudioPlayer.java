/*
 * Plays and analyses audio from a file or input stream. A decoder opens the source, and one
 * background loop reads frames and passes each one to whichever filter is active: the throttled
 * dispatcher for fast analysis, or the newest AnalysisRun for realtime playback. Public control
 * calls go through the shared PlaybackController, which calls back into accept(), where each
 * action changes the decoder, the active filter and the playback thread. Three locks split the
 * shared state: instanceLock for creation, stateLock for the filter, sound output and run chain,
 * and pauseLock for the pause flag. Format pairs, text, status and reset events are passed out to
 * listener lists.
 */
package app.audio;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

/**
 * Singleton front end for playback. The decoder produces frames, a background PlaybackLoop hands
 * each frame to activeFilter, and control requests arrive as PlaybackAction events through the shared
 * PlaybackController, which calls back into accept(PlaybackAction, Object).
 */
public class AudioPlayer implements EntryFilter, ValueListener, AudioEngine {

	/**
	 * Guards activeFilter, soundOutput creation and replacing analysisRun; the playback loop holds
	 * it while delivering a frame, so a filter swap never lands in the middle of a frame.
	 */
	private static final Object stateLock = new Object();
	/**
	 * The playback loop waits on this monitor while paused is true; resumePlayback() clears the
	 * flag and notifies under the same monitor.
	 */
	private static final Object pauseLock = new Object();
	private static final Object instanceLock = new Object();
	/**
	 * Volatile so that the unlocked first read in getInstance() sees a fully built and initialised
	 * player.
	 */
	private static volatile AudioPlayer instance;
	/**
	 * Each play() replaces this with a new run built from the previous one, so it always holds the
	 * latest run.
	 */
	private AnalysisRun analysisRun;
	private final ThrottledDispatcher dispatcher;
	private final AudioLevelMeter levelMeter = new AudioLevelMeter();
	private final SpectrumAnalyzer spectrumAnalyzer = new SpectrumAnalyzer();
	private final StereoAnalyzer playbackStatus = new StereoAnalyzer();
	private final LoudnessAnalyzer stateReporter = new LoudnessAnalyzer();
	private final Md5Checksum checksum = new Md5Checksum();
	
	private final BitDepthAnalyzer dsdDecoder = new BitDepthAnalyzer();

	private final ConcurrentAnalyzer analyzer;
	private final ArrayList<PairHandler> pairHandlers;
	private final ArrayList<TextListener> textListeners;
	private final ArrayList<StatusListener> statusListeners;
	private final ArrayList<Object> listeners;
	private final ArrayList<Resettable> resetListeners;
	private final AudioDecoder decoder;
	private final AnalysisManager analysisManager;
	private final PlaybackController stateMachine;
	/**
	 * Null means no analysis mode is selected; the loop interrupts its own thread when it finds
	 * null here.
	 */
	private SignalFilter activeFilter;
	private PlaybackLoop playbackLoop;
	private Thread playbackThread;
	private boolean paused = false;
	private VolumeControl volumeControl;
	private MixerSource mixerSource;
	private SoundLineOutput soundOutput;
	/**
	 * Kept so that STOP can reopen the same source after closing the decoder; unload() clears it.
	 */
	private Object loadedSource;
	/**
	 * Compared against a new String source so that loading the same name again does not repeat the
	 * status event.
	 */
	private String lastSourceName;
	private MediaInfo outputFormat;
	private MediaInfo inputFormat;
	private SourceDataLine sourceLine;
	private Thread endWatcher;

	private AudioPlayer() {
		this.decoder = new AudioDecoder();
		decoder.addCodec(new WavReader());
		decoder.addCodec(new M4aFileReader());
		decoder.addCodec(new FlacReader());
		decoder.addCodec(new AiffReader());
		decoder.addCodec(new Mp3Decoder());
		decoder.addCodec(new DsdReader(352_800));
		this.activeFilter = null;
		this.stateMachine = PlaybackController.getInstance();
		this.pairHandlers = new ArrayList<>(0);
		this.textListeners = new ArrayList<>(0);
		this.statusListeners = new ArrayList<>(0);
		this.listeners = new ArrayList<>(0);
		this.resetListeners = new ArrayList<>(0);
		// Both analyzers are wrapped in one object and handed to the manager as a single task.
		this.analyzer = new ComposedLevels(levelMeter, stateReporter);
		this.analysisManager = new AnalysisManager();
		analysisManager.addTask(spectrumAnalyzer);
		analysisManager.addTask(playbackStatus);
		analysisManager.addTask(analyzer);
		analysisManager.addTask(checksum);
		analysisManager.addTask(dsdDecoder);
		// soundOutput is still null here. This first run only seeds the chain that play()
		// extends.
		this.analysisRun = new AnalysisRun(analysisManager, soundOutput, null);
		this.dispatcher = new ThrottledDispatcher(analysisManager);
		// Registering the dispatcher means it receives every format pair that handlePair() passes
		// out when a source loads.
		addPairHandler(dispatcher);
	}

	public static AudioPlayer getInstance() {
		// Double-checked creation. init() runs inside the lock right after construction, and the
		// instance is published only once init() is done.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					AudioPlayer player = new AudioPlayer();
					// init() registers this player with the controller and wires the analyzers, so
					// it must finish before the instance becomes visible.
					player.init();
					instance = player;
				}
			}
		}
		return instance;
	}

	private void init() {
		// Guarding every action makes the controller call accept() for each one, which is where
		// all playback state changes happen.
		stateMachine.addGuard(this, PlaybackAction.values());
		addStatusListener(levelMeter);
		addStatusListener(spectrumAnalyzer);
		addStatusListener(playbackStatus);
		addStatusListener(stateReporter);
		addStatusListener(checksum);
		addListener(levelMeter, AnalysisState.values());
		addListener(spectrumAnalyzer, AnalysisState.values());
		addListener(playbackStatus, AnalysisState.values());
		addListener(stateReporter, AnalysisState.values());
		addListener(dsdDecoder, AnalysisState.values());
		// Only the level meter also receives ENDOFTRACK; the other three analyzers get RESET_UI
		// alone, and dsdDecoder gets every action.
		bind(levelMeter, PlaybackAction.ENDOFTRACK, PlaybackAction.RESET_UI);
		bind(spectrumAnalyzer, PlaybackAction.RESET_UI);
		bind(playbackStatus, PlaybackAction.RESET_UI);
		bind(stateReporter, PlaybackAction.RESET_UI);
		bind(dsdDecoder, PlaybackAction.values());
		addResetListener(spectrumAnalyzer);
		addResetListener(levelMeter);
		addResetListener(stateReporter);
		addResetListener(playbackStatus);
		ImageSource registry = ImageSource.getInstance();
		registry.register(levelMeter, 1);
		registry.register(stateReporter, 2);
		registry.register(checksum, 3);
	}

	public AudioLevelMeter getLevelMeter() {
		return levelMeter;
	}

	public SpectrumAnalyzer getSpectrumAnalyzer() {
		return spectrumAnalyzer;
	}
	
	public BitDepthAnalyzer getDsdDecoder() {
		return dsdDecoder;
	}

	public synchronized void registerConsumer(Binder<?> c, AnalysisManager.AnalysisType... types) {
		if (analysisManager != null) {
			analysisManager.registerConsumer(c, types);
		}
	}

	/**
	 * Duplicate handlers are ignored, so registering the same sound output or run twice still
	 * gives one callback per format pair.
	 */
	public final synchronized void addPairHandler(PairHandler handler) {
		if (pairHandlers != null && !pairHandlers.contains(handler)) {
			pairHandlers.add(handler);
		}
	}

	public final synchronized void removePairHandler(PairHandler handler) {
		if (pairHandlers != null) {
			pairHandlers.remove(handler);
		}
	}

	public final synchronized void handlePair(MediaInfo first, MediaInfo second) {
		if (pairHandlers != null) {
			for (PairHandler handler : pairHandlers) {
				handler.handlePair(first, second);
			}
		}
	}

	private synchronized void notifyTextListeners(String s) {
		if (textListeners != null) {
			for (TextListener listener : textListeners) {
				listener.onTextChanged(s);
			}
		}
	}

	public synchronized void addTextListener(TextListener listener) {
		if (textListeners != null && !textListeners.contains(listener)) {
			textListeners.add(listener);
		}
	}

	public synchronized void addStatusListener(StatusListener listener) {
		if (statusListeners != null && !statusListeners.contains(listener)) {
			statusListeners.add(listener);
		}
	}

	public synchronized void onStatus(String s) {
		if (statusListeners != null) {
			for (StatusListener listener : statusListeners) {
				listener.onStatus(s);
			}
		}
	}

	public synchronized void addResetListener(Resettable listener) {
		if (resetListeners != null && !resetListeners.contains(listener)) {
			resetListeners.add(listener);
		}
	}

	/**
	 * Called on unload and when analysis starts from STOPPED, so the registered analyzers clear
	 * their readings.
	 */
	public synchronized void reset() {
		if (resetListeners != null) {
			for (Resettable listener : resetListeners) {
				listener.reset();
			}
		}
	}

	public final void addListener(BatchTrackListener listener, AnalysisState... states) {
		if (stateMachine != null) {
			stateMachine.addListener(listener, states);
		}
	}

	public final void removeListener(BatchTrackListener listener, AnalysisState... states) {
		if (stateMachine != null) {
			stateMachine.removeListener(listener, states);
		}
	}

	public void bind(EntryFilter filter, PlaybackAction... reasons) {
		if (stateMachine != null) {
			stateMachine.addGuard(filter, reasons);
		}
	}

	private void pausePlayback() {
		// Only sets the flag. The loop checks it after reading the next frame, so that frame is
		// held during the pause and delivered after resume.
		paused = true;
	}

	private void resumePlayback() {
		synchronized (pauseLock) {
			paused = false;
			// A single notify is enough because only the playback thread waits on this monitor.
			pauseLock.notify();
		}
	}

	/**
	 * Loading always unloads whatever was there before, through unload(), before dispatching LOAD.
	 */
	@Override
	public void load(Object o) {
		unload();
		// LOAD is dispatched only after unload() has closed the previous source and cleared
		// lastSourceName.
		stateMachine.performWith(PlaybackAction.LOAD, o);
	}

	@Override
	public void unload() {
		// When nothing is loaded, the STOP and UNLOAD dispatches and the reset are skipped, but
		// lastSourceName is cleared either way.
		if (stateMachine.getState() != AnalysisState.NO_FILE) {
			loadedSource = null;
			stateMachine.perform(PlaybackAction.STOP);
			stateMachine.perform(PlaybackAction.UNLOAD);
			reset();
		}
		lastSourceName = "";
	}

	@Override
	public void stop() {
		// The batch model is marked stopped before STOP is dispatched.
		BatchTrackModel.getInstance().markStopped();
		stateMachine.perform(PlaybackAction.STOP);
	}

	@Override
	public void pause() {
		stateMachine.perform(PlaybackAction.PAUSE);
	}

	@Override
	public void setOutputLine(SourceDataLine sourceLine) {
		this.sourceLine = sourceLine;
	}

	@Override
	public void analyzeFast() {
		// Fast, non-realtime analysis runs through the dispatcher.
		stateMachine.perform(PlaybackAction.ANALYZE_FAST);
	}

	@Override
	public void play() {
		synchronized (stateLock) {
			// The sound output is created lazily on the first realtime run for a loaded file. If
			// line-in is active, output is paced instead of written to a mixer line. If
			// creation fails, a dialog is shown and the realtime dispatch is skipped.
			if (soundOutput == null && PlaybackController.getInstance().getState() != AnalysisState.NO_FILE) {
				try {
					if (mixerSource.isLineInActive()) {
						soundOutput = new PacedAudioOutput();
					} else {
						soundOutput = new SoundLineOutput(mixerSource.getMixerInfo());
					}
					soundOutput.setGainDb(volumeControl.getGainDb());
					soundOutput.handlePair(outputFormat, inputFormat);
					addListener(soundOutput, AnalysisState.values());
					addPairHandler(soundOutput);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("app/audio/gui/control/player/Strings").getString("JOptionPane.showMessageDialog.NoSoundDeviceText"), ResourceBundle.getBundle("app/audio/gui/control/player/Strings").getString("JOptionPane.showMessageDialog.NoSoundDeviceHeader"), JOptionPane.PLAIN_MESSAGE, null);
					soundOutput = null;
					return;
				}
			}
			// Each call builds a new run, passes the previous run to its constructor and registers
			// it for format pairs, even when soundOutput already existed.
			analysisRun = new AnalysisRun(analysisManager, soundOutput, analysisRun);
			addPairHandler(analysisRun);
		}
		// Dispatched after leaving stateLock; the controller then calls accept(ANALYZE_REALTIME),
		// which makes the new run the active filter.
		stateMachine.perform(PlaybackAction.ANALYZE_REALTIME);
	}

	public void addPending(AudioProcessor<Future<SpectrumFrame>> futures) {
		if (futures != null) {
			dispatcher.addPending(futures);
			// Only the dispatcher and the current run receive the processor; runs created later by
			// play() are not given it here.
			analysisRun.addPending(futures);
		}
	}

	public void removePending(AudioProcessor<Future<SpectrumFrame>> futures) {
		if (futures != null) {
			dispatcher.removePending(futures);
			analysisRun.removePending(futures);
		}
	}

	/**
	 * Starts a thread only when LOAD has created one and it is not alive. After LOAD the new
	 * thread is unstarted, so isAlive() is false and the first analysis request starts it. A
	 * running thread is left alone, and with no thread nothing happens.
	 */
	private void ensurePlaybackThread() {
		if (playbackThread != null && !playbackThread.isAlive()) {
			playbackThread = new Thread(playbackLoop);
			playbackThread.setPriority(Thread.MAX_PRIORITY);
			playbackThread.start();
		}
	}

	@Override
	public boolean accept(PlaybackAction reason, Object o) {
		BatchTrackModel model = BatchTrackModel.getInstance();
		switch (reason) {
			case LOAD:
				try {
					resumePlayback();
					// A source the decoder cannot open is rejected without touching the stored
					// formats.
					if (!decoder.open(o)) {
						return false;
					}
					outputFormat = decoder.getOutputFormat();
					inputFormat = decoder.getFormat();
					loadedSource = o;
					// Both formats are needed; if either is missing, UNLOAD is dispatched and the
					// load is rejected.
					if (outputFormat != null && inputFormat != null) {
						analysisManager.setTrack(outputFormat);
						analysisManager.setSourceFormat(inputFormat);
						// Each load gets a fresh loop and an unstarted thread;
						// ensurePlaybackThread() starts it when analysis begins.
						playbackLoop = new PlaybackLoop();
						playbackThread = new Thread(playbackLoop);
						handlePair(outputFormat,inputFormat);
						if(o instanceof String){
							// A status event fires only when the source name changes. unload()
							// clears lastSourceName, so loading the same file again after unload()
							// reports it again.
							if(!lastSourceName.equals(loadedSource)) {
								lastSourceName=(String) loadedSource;
								onStatus((String) loadedSource);
							}
						}
						else if(o instanceof AudioSourceStream) onStatus("Audio Input Active");
					} 
					else {
						stateMachine.perform(PlaybackAction.UNLOAD);
						return false;
					}
				} catch (UnsupportedFormatException e) {
					notifyTextListeners("NoAudioCodecException");
					return false;
				}
				break;
			case ANALYZE_FAST:
				resumePlayback();
				synchronized (stateLock) {
					// Swapped under stateLock, so the loop, which delivers frames while holding
					// it, switches filters between frames.
					activeFilter = dispatcher;
				}
				// Reset only when starting from STOPPED, so resuming from a pause does not clear
				// the analyzers.
				if (stateMachine.getState() == AnalysisState.STOPPED) {
					reset();
				}
				ensurePlaybackThread();
				break;
			case ANALYZE_REALTIME:
				resumePlayback();
				synchronized (stateLock) {
					activeFilter = analysisRun;
				}
				if (stateMachine.getState() == AnalysisState.STOPPED) {
					reset();
				}
				ensurePlaybackThread();
				break;
			case ENDOFTRACK:
				// With another track queued, the loop is stopped and the decoder closed through a
				// direct accept(UNLOAD) call, a report is requested and the sound output is
				// detached; the source is not reopened.
				if (model.hasNextTrack()) {
					if (playbackThread != null && playbackThread.isAlive()) {
						playbackThread.interrupt();
					}
					accept(PlaybackAction.UNLOAD, null);
					model.requestReport();
					if (soundOutput != null) {
						removeListener(soundOutput, AnalysisState.values());
						removePairHandler(soundOutput);
						removePairHandler(analysisRun);
						soundOutput = null;
					}
					break;
				}
				// no further track: handled like a stop
			case STOP:
				// STOP interrupts the loop, closes the decoder and reopens loadedSource directly,
				// so the file is ready to play again; the filter is cleared afterwards.
				if (playbackThread != null && playbackThread.isAlive()) {
					playbackThread.interrupt();
				}
				accept(PlaybackAction.UNLOAD, null);
				accept(PlaybackAction.LOAD, loadedSource);
				synchronized (stateLock) {
					activeFilter = null;
				}
				System.gc();
				// Dropping the sound output makes the next play() build a new one from the current
				// mixer and gain.
				if (soundOutput != null) {
					removeListener(soundOutput, AnalysisState.values());
					removePairHandler(soundOutput);
					removePairHandler(analysisRun);
					soundOutput = null;
				}
				break;
			case PAUSE:
				pausePlayback();
				break;
			case UNLOAD:
				// The order is: stop the loop, clear the filter, close the decoder, then drop the
				// loop object.
				if (playbackThread != null && playbackThread.isAlive()) {
					playbackThread.interrupt();
				}
				synchronized (stateLock) {
					activeFilter = null;
				}
				decoder.close();
				playbackLoop = null;
				break;
			default:
		}
		return true;
	}

	@Override
	public void onGainChanged(int gainDb) {
		// Without a sound output the change is not applied here; play() reads the gain from
		// volumeControl when it creates the output.
		if (soundOutput != null) {
			soundOutput.setGainDb(gainDb);
		}
	}

	public void setVolumeControl(VolumeControl control) {
		// A null control is ignored and the previous one is kept.
		if (control != null) {
			this.volumeControl = control;
		}
	}

	public void setMixerSource(MixerSource mixerSource) {
		if (mixerSource != null) {
			this.mixerSource = mixerSource;
		}
	}

	public void setAnalysisSettings(AnalysisSettings settings) {
		if (settings != null) {
			analysisManager.setSource(settings);
		}
	}

	/**
	 * Runs on the playback thread: it reads a frame, waits while paused, then hands the frame to
	 * the active filter until interrupted or the decoder returns null.
	 */
	private class PlaybackLoop implements Runnable {

		private SpectrumFrame frame = null;

		@Override
		public void run() {
			Thread.currentThread().setName(this.getClass().getSimpleName());
			while (!Thread.currentThread().isInterrupted()) {
				if ((frame = decoder.readFrame(50)) != null) {
					synchronized (pauseLock) {
						// The while loop rechecks the flag after each wake-up. On interrupt it
						// restores the interrupt flag and breaks, so the frame already read is
						// still delivered before the outer loop ends.
						while (paused) {
							try {
								pauseLock.wait();
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
								break;
							} catch (Exception e) {
								Logger.getLogger(AudioPlayer.class.getName()).log(Level.SEVERE, null, e);
							}
						}
					}
					synchronized (stateLock) {
						if (activeFilter != null) {
							activeFilter.accept(frame);
						} else {
							// With no active filter the frame is dropped and the loop ends at its
							// next check.
							Thread.currentThread().interrupt();
						}
					}
				} else {
					// decoder exhausted: report end of track once this thread has finished
					endWatcher = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								playbackThread.join();
								stateMachine.perform(PlaybackAction.ENDOFTRACK);
							} catch (InterruptedException e) {
								Logger.getLogger(AudioPlayer.class.getName()).log(Level.SEVERE, null, e);
							}
						}
					});
					endWatcher.start();
					// Leaving run() ends the thread, which lets the watcher's join() return.
					break;
				}
			}
		}
	}
}
