/*
 * Shows the current track's elapsed and total playback time on a black Swing panel, and a
 * clickable "Report" label once a track ends. handlePair stores the piped stream's rate, channels,
 * depth, size and profile. resetDisplay then derives a step size and the total time from those
 * values, so they only appear after the next reset, status, refresh or RESET_UI call. Each
 * loudness result passed to bind counts as one 0.05-second step of elapsed time. Audio and TCP
 * inputs show a single centered clock, other inputs show elapsed/total, and visibility decides
 * which of the three stacked panels is seen.
 */
package app.audio;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimeDisplayPanel extends javax.swing.JPanel
        implements BatchTrackListener, EntryFilter, PairHandler,
                   Binder<AttributeStore>, BatchRefreshListener,
                   StatusListener, Resettable {

  private static final long serialVersionUID = 1L;
  private FileConsumer playerListener;
  private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  /**
   * Length in seconds of the time one loudness result stands for; both the step size and the
   * second counts are scaled by it.
   */
  private final double stepSeconds = 0.05;
  /**
   * Last whole second written to the labels; it starts at -1 so the first bind always writes,
   * because the elapsed count is never negative.
   */
  private double lastSeconds = -1.0;
  private long totalSeconds;
  private long elapsedSeconds;
  /**
   * Taken from the stream's file size, so it is counted in the same units as samplesPerStep.
   */
  private long totalSamples;
  /**
   * Amount consumed per step: sampleRate * stepSeconds, truncated, then multiplied by channelMode
   * and the bytes per sample of bitDepth.
   */
  private int samplesPerStep;
  private int accumulatedSamples;
  private int sampleCounter;
  private int sampleRate;
  private int channelCount;
  /**
   * Set by onStatus and handed to the player listener when the report is clicked.
   */
  private File currentFile;
  private AudioEngine reportListener;
  private BitDepth bitDepth;
  private MediaProfile sourceType;
  private int channelMode;
  private javax.swing.JLabel totalTimeLabel;
  private javax.swing.JLabel centerTimeLabel;
  private javax.swing.JLabel elapsedTimeLabel;
  private javax.swing.JLabel reportLabel;
  private javax.swing.JLabel slashLabel;
  private javax.swing.JPanel centerPanel;
  private javax.swing.JPanel reportPanel;
  private javax.swing.JPanel timePanel;

  public TimeDisplayPanel() {
    initComponents();
  }

  /**
   * Splits a count of seconds into hours, minutes and seconds, padding minutes and seconds to two
   * digits; for example 3725 gives h = 1, m = (int)(62.08 - 60) = 2 and r = 3725 - 120 - 3600 = 5,
   * so "1:02:05".
   */
  private String formatTime(long seconds) {
    double s = seconds;
    int h = (int)(s/3600.0);
    double t = s/60.0 - 60.0*h;
    int m = (int)(t);
    int r = (int)(s-60.0*m-3600.0*h);
    return String.format("%d:%02d:%02d", h,m,r);
  }

  /**
   * Applies the values last stored by handlePair; until one has arrived bitDepth is null and only
   * the panel visibility is set.
   */
  private void resetDisplay() {
    reportPanel.setVisible(false);
    timePanel.setVisible(!isStreamSource());
    centerPanel.setVisible(isStreamSource());
    if (bitDepth != null) {
      // Example: 44100 Hz gives 2205, and with channelMode 2 and 2 bytes per sample the next line
      // makes it 8820 per step.
      samplesPerStep = (int)(sampleRate * stepSeconds);
      samplesPerStep = channelMode * bitDepth.getBytesPerSample() * samplesPerStep;
      accumulatedSamples = 0;
      // The integer division runs before the scaling, so a partial step is dropped: 8,820,000 /
      // 8820 = 1000 steps, times 0.05, gives 50 seconds.
      totalSeconds = (long)(totalSamples / samplesPerStep * stepSeconds);
      elapsedSeconds = 0;
      elapsedTimeLabel.setText(formatTime(0));
      centerTimeLabel.setText(formatTime(0));
      totalTimeLabel.setText(formatTime(totalSeconds));
    }
  }

  public void setPlayerListener(FileConsumer playerListener) {
    this.playerListener = playerListener;
  }
  
  public void setReportListener(AudioEngine reportListener) {
    this.reportListener = reportListener;
  }

  /**
   * Live audio and TCP inputs are shown with the single centered clock and never switch to the
   * report panel.
   */
  private boolean isStreamSource() {
    return sourceType == MediaProfile.AUDIO_IN
           || sourceType == MediaProfile.TCP_IN;
  }

  private void initComponents() {

    timePanel = new javax.swing.JPanel();
    elapsedTimeLabel = new javax.swing.JLabel();
    slashLabel = new javax.swing.JLabel();
    totalTimeLabel = new javax.swing.JLabel();
    centerPanel = new javax.swing.JPanel();
    centerTimeLabel = new javax.swing.JLabel();
    reportPanel = new javax.swing.JPanel();
    reportLabel = new javax.swing.JLabel();

    setBackground(new java.awt.Color(0, 0, 0));
    // OverlayLayout stacks the time, center and report panels in one area, so only their
    // visibility decides which one is seen.
    setLayout(new javax.swing.OverlayLayout(this));

    timePanel.setBackground(new java.awt.Color(0, 0, 0));

    elapsedTimeLabel.setBackground(getBackground());
    elapsedTimeLabel.setForeground(new java.awt.Color(255, 255, 255));
    elapsedTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    elapsedTimeLabel.setText("0:00:00");

    slashLabel.setBackground(getBackground());
    slashLabel.setForeground(new java.awt.Color(255, 255, 255));
    slashLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    slashLabel.setText("/");
    slashLabel.setToolTipText("");

    totalTimeLabel.setBackground(getBackground());
    totalTimeLabel.setForeground(new java.awt.Color(255, 255, 255));
    totalTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    totalTimeLabel.setText("0:00:00");

    javax.swing.GroupLayout timePanelLayout = new javax.swing.GroupLayout(timePanel);
    timePanel.setLayout(timePanelLayout);
    timePanelLayout.setHorizontalGroup(
      timePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(timePanelLayout.createSequentialGroup()
          .addContainerGap()
          .addComponent(elapsedTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(slashLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
          .addComponent(totalTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 47, Short.MAX_VALUE)
          .addContainerGap())
    );
    timePanelLayout.setVerticalGroup(
      timePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(elapsedTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
        .addComponent(slashLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(totalTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );

    add(timePanel);

    centerPanel.setBackground(new java.awt.Color(0, 0, 0));

    centerTimeLabel.setBackground(getBackground());
    centerTimeLabel.setForeground(new java.awt.Color(255, 255, 255));
    centerTimeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    centerTimeLabel.setText("0:00:00");

    javax.swing.GroupLayout centerPanelLayout = new javax.swing.GroupLayout(centerPanel);
    centerPanel.setLayout(centerPanelLayout);
    centerPanelLayout.setHorizontalGroup(
      centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGap(0, 140, Short.MAX_VALUE)
        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addGroup(centerPanelLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(centerTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
            .addContainerGap())
        )
    );
    centerPanelLayout.setVerticalGroup(
      centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGap(0, 38, Short.MAX_VALUE)
        .addGroup(centerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
          .addComponent(centerTimeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
        )
    );

    add(centerPanel);

    reportPanel.setBackground(new java.awt.Color(0, 0, 0));
    reportPanel.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        onReportClicked(evt);
      }
    });

    reportLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    reportLabel.setForeground(new java.awt.Color(0, 144, 0));
    reportLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    reportLabel.setText("Report");

    javax.swing.GroupLayout reportPanelLayout = new javax.swing.GroupLayout(reportPanel);
    reportPanel.setLayout(reportPanelLayout);
    reportPanelLayout.setHorizontalGroup(
      reportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addGroup(reportPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addComponent(reportLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .addContainerGap())
    );
    reportPanelLayout.setVerticalGroup(
      reportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        .addComponent(reportLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
    );

    add(reportPanel);

  }

  /**
   * The stored file is passed to the listener's consume; nothing happens if no listener has been
   * set.
   */
  private void onReportClicked(java.awt.event.MouseEvent evt) {
    if (playerListener != null) {
      playerListener.consume(currentFile);
    }
  }

  @Override
  public void bind(AttributeStore map,
                   AnalysisManager.AnalysisType reportType) {
    
    // Only composed levels/loudness results advance the clock; other report types leave it
    // unchanged.
    if (reportType == AnalysisManager.AnalysisType.Composed_LevelsLoudness) {

      accumulatedSamples += samplesPerStep;
      sampleCounter += samplesPerStep;
      // The accumulated total is divided back by the step size, so this is the step count times
      // 0.05, truncated: the 20th call gives 1.0, so the labels first read 0:00:01.
      elapsedSeconds = (long)(accumulatedSamples / samplesPerStep * stepSeconds);

      // Labels are rewritten only when the whole second changes, not on each of the 20 calls per
      // second.
      if (elapsedSeconds != lastSeconds) {
        lastSeconds = elapsedSeconds;
        elapsedTimeLabel.setText(formatTime(elapsedSeconds));
          centerTimeLabel.setText(formatTime(elapsedSeconds));
      }

    }

  }

  @Override
  public void handlePair(MediaInfo piped, MediaInfo analyzed) {
    // Only stores the format; nothing is recalculated or redrawn until resetDisplay runs.
    totalSamples = piped.getFileSize();
    sampleRate = piped.getSampleRate();
    channelCount = piped.getFormat().getBitCount();
    bitDepth = piped.getFormat();
    channelMode = piped.getChannels();
    sourceType = piped.getProfile();
  }

  @Override
  public void reset() {
    // Also clears sampleCounter, which bind increases by the same step as accumulatedSamples.
    resetDisplay();
    sampleCounter = 0;
  }

  @Override
  public void onStatus(String filePath) {
        // A new file restarts the count and the display, and repaint makes the cleared labels
        // appear right away.
        currentFile = new File(filePath);
        sampleCounter = 0;
        resetDisplay();
        repaint();
  }

  @Override
  public void onStateChanged(AnalysisState state) {
    
    switch(state) {

      // Clearing totalSamples makes a later resetDisplay compute a total of zero until handlePair
      // supplies a new size; the center clock keeps its text.
      case NO_FILE -> {
        totalSamples = 0;
        elapsedTimeLabel.setText(formatTime(0));
        totalTimeLabel.setText(formatTime(0));
      }

    }

  }

  @Override
  public boolean accept(PlaybackAction reason, Object payload) {
    
    switch (reason) {

      // At the end of a file track the clock panels are hidden so that only the clickable report
      // remains; stream sources keep their clock.
      case ENDOFTRACK -> {
        if (!isStreamSource()) {
          reportPanel.setVisible(true);
          timePanel.setVisible(false);
          centerPanel.setVisible(false);
        }
      }

      case RESET_UI -> {
        resetDisplay();
      }

    }

    // Every action is reported as accepted, including ones this panel ignores.
    return true;

  }

  @Override
  public void refresh(boolean paused) {
    // The paused flag is not read; any refresh restarts the clock from zero with the stored
    // format.
    resetDisplay();
  }
}
