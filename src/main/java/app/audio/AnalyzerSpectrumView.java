package app.audio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JComponent;

/**
 * The spectrum analyzer window's view: the live spectrum (and its average) from 0 Hz up to the
 * display bandwidth, over a spectrogram that scrolls down one row per analysis. Dragging across
 * the view selects the band that the frame's band-pass filter keeps.
 */
public class AnalyzerSpectrumView extends JComponent {

	private static final long serialVersionUID = 1L;
	/**
	 * Levels at or below this draw as 0, at the bottom of the spectrum or in the darkest colour.
	 */
	private static final double FLOOR_DB = -140.0;

	private SpectrumAnalyzerFrame frame;
	private int spectrumSize = 2048;
	private int sampleRate = 48000;
	private int displayBandwidth = 24000;
	private boolean showSpectrum = true;
	private boolean showSpectrogram = true;
	private int colorMode = 3;
	private boolean running = false;
	private boolean bandPassEnabled = false;
	private boolean frequencyTranslation = false;
	private boolean averagedSpectrum = false;
	/** The latest spectrum in dB, one value per bin, and its running average. */
	double[] magnitudes = new double[0];
	private double[] average = new double[0];
	private BufferedImage spectrogram;
	/** The selected band in Hz; at first the whole band, as the frame's filter starts. */
	private double bandLow = 0, bandHigh = 24000;
	/**
	 * -1 means no drag is in progress.
	 */
	private int dragStart = -1;

	public AnalyzerSpectrumView() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragStart = e.getX();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A click without movement, or one before a frame is set, leaves the band
				// unchanged.
				if (dragStart >= 0 && dragStart != e.getX() && frame != null) {
					// Pixel to Hz, e.g. with width 800 and bandwidth 24000, x=200 gives 6000 Hz.
					bandLow = toFrequency(Math.min(dragStart, e.getX()));
					bandHigh = toFrequency(Math.max(dragStart, e.getX()));
					// The filter takes the band as its centre frequency and its width.
					frame.setBand((bandLow + bandHigh) / 2.0, bandHigh - bandLow);
					repaint();
				}
				dragStart = -1;
			}
		});
	}

	public void setFrame(SpectrumAnalyzerFrame frame) {
		this.frame = frame;
	}

	public synchronized void setSpectrumSize(int spectrumSize) {
		this.spectrumSize = spectrumSize;
		magnitudes = new double[spectrumSize / 2];
		// -200 lies below FLOOR_DB, so a new size draws as silence until a spectrum arrives.
		Arrays.fill(magnitudes, -200.0);
		average = magnitudes.clone();
		repaint();
	}

	public void setSampleRate(int sampleRate) {
		if (this.sampleRate != sampleRate) {
			this.sampleRate = sampleRate;
			// The frame resets its filter to the whole band when the rate changes.
			bandLow = 0;
			// The whole band, e.g. 44100 Hz gives 22050.
			bandHigh = sampleRate / 2.0;
		}
		repaint();
	}

	public void configure(int displayBandwidth, boolean showSpectrum, boolean showSpectrogram, int colorMode) {
		this.displayBandwidth = displayBandwidth;
		this.showSpectrum = showSpectrum;
		this.showSpectrogram = showSpectrogram;
		this.colorMode = colorMode;
		repaint();
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setBandPassEnabled(boolean enabled) {
		bandPassEnabled = enabled;
		repaint();
	}

	public void setFrequencyTranslation(boolean enabled) {
		frequencyTranslation = enabled;
		repaint();
	}

	public void setAveragedSpectrum(boolean enabled) {
		averagedSpectrum = enabled;
		repaint();
	}

	/**
	 * Takes a spectrum of spectrumSize/2 bins in dB. The array is reused by the caller, so it is
	 * copied. Spectra that arrive while stopped are ignored.
	 */
	public synchronized void onMagnitudes(double[] dB) {
		if (!running) {
			return;
		}
		if (magnitudes.length != dB.length) {
			magnitudes = new double[dB.length];
			// On a size change the average restarts from this spectrum instead of blending with
			// old bins.
			average = dB.clone();
		}
		System.arraycopy(dB, 0, magnitudes, 0, dB.length);
		for (int i = 0; i < dB.length; i++) {
			// Each spectrum weighs 10%, e.g. an average of -60 and a new -40 give -58.
			average[i] = 0.9 * average[i] + 0.1 * dB[i];
		}
		if (showSpectrogram) {
			addSpectrogramRow();
		}
		repaint();
	}

	private double toFrequency(int x) {
		// The max guards against a width of 0 before layout.
		return x * (double) displayBandwidth / Math.max(1, getWidth());
	}

	private int toX(double frequency) {
		return (int) (frequency * getWidth() / displayBandwidth);
	}

	/**
	 * The loudest bin that falls on pixel column x, scaled from FLOOR_DB..0 dB to 0..1.
	 */
	private double level(double[] dB, int x, int width) {
		// e.g. bandwidth 24000 at 48000 Hz with 1024 bins over 512 pixels: 24000/24000 * 1024/512
		// = 2 bins per pixel.
		double binsPerPixel = (double) displayBandwidth / (sampleRate / 2.0) * dB.length / width;
		int first = (int) (x * binsPerPixel);
		// Each pixel takes at least one bin, so when pixels outnumber bins, neighbours repeat a
		// bin. Pixels beyond the last bin show the floor.
		int last = Math.min(dB.length, Math.max(first + 1, (int) ((x + 1) * binsPerPixel)));
		double max = FLOOR_DB;
		for (int i = first; i < last; i++) {
			max = Math.max(max, dB[i]);
		}
		// e.g. -70 dB gives 0.5. 0 dB or louder gives 1, and the floor gives 0.
		return Math.min(1.0, (max - FLOOR_DB) / -FLOOR_DB);
	}

	/**
	 * Colour of a level by colour mode: 1 Green, 2 B&W, 4 BRY (black, red, yellow), 5 Inv. B&W,
	 * else Color (black, blue, green, red).
	 */
	private int toRgb(double v) {
		int c = (int) (255 * v);
		switch (colorMode) {
		case 1:
			return c << 8;
		case 2:
			return c << 16 | c << 8 | c;
		case 4:
			// Red rises to full by c=128, then green rises, ending in yellow at 255.
			return Math.min(255, 2 * c) << 16 | Math.max(0, 2 * c - 255) << 8;
		case 5:
			c = 255 - c;
			return c << 16 | c << 8 | c;
		default:
			// The hue runs from 0.7 at v=0 to red at v=1, and brightness is full from v=1/3. The
			// mask drops alpha, as the image is TYPE_INT_RGB.
			return Color.HSBtoRGB((float) (0.7 * (1 - v)), 1f, (float) Math.min(1.0, 3 * v)) & 0xffffff;
		}
	}

	private void addSpectrogramRow() {
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		// A resize replaces the image, so the history is lost.
		if (spectrogram == null || spectrogram.getWidth() != w || spectrogram.getHeight() != h) {
			spectrogram = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		}
		Graphics g = spectrogram.getGraphics();
		// Shifts the image down one row, so the newest row goes in at the top and the bottom row
		// drops off.
		g.copyArea(0, 0, w, h - 1, 0, 1);
		g.dispose();
		for (int x = 0; x < w; x++) {
			// Reads magnitudes under the lock onMagnitudes holds.
			spectrogram.setRGB(x, 0, toRgb(level(magnitudes, x, w)));
		}
	}

	private void drawSpectrum(Graphics g, double[] dB, Color color, int height) {
		int w = getWidth();
		g.setColor(color);
		int lastY = height;
		for (int x = 0; x < w && dB.length > 0; x++) {
			// y grows downwards, so a level of 1 draws at the top of the area.
			int y = height - (int) (level(dB, x, w) * height);
			// The first segment starts from the bottom of the area.
			g.drawLine(Math.max(0, x - 1), lastY, x, y);
			lastY = y;
		}
	}

	@Override
	protected synchronized void paintComponent(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);
		// The spectrum takes the top half when both are shown, the whole view alone, and none when
		// hidden.
		int split = showSpectrum ? (showSpectrogram ? h / 2 : h) : 0;
		if (showSpectrogram && spectrogram != null) {
			// Only the newest h - split rows of the image fit below the split.
			g.drawImage(spectrogram, 0, split, w, h, 0, 0, w, h - split, null);
		}
		if (showSpectrum) {
			drawSpectrum(g, magnitudes, Color.green, split);
			if (averagedSpectrum) {
				drawSpectrum(g, average, Color.yellow, split);
			}
		}
		if (bandPassEnabled) {
			g.setColor(Color.cyan);
			g.drawRect(toX(bandLow), 0, toX(bandHigh) - toX(bandLow), h - 1);
			if (frequencyTranslation) {
				// Translation moves the band down to start near 0 Hz.
				g.setColor(Color.orange);
				g.drawRect(0, 0, toX(bandHigh) - toX(bandLow), h - 1);
			}
		}
		g.setColor(Color.lightGray);
		for (int i = 0; i < 5; i++) {
			// Five labels at fifths of the bandwidth, e.g. 24000 gives 0.0, 4.8, 9.6, 14.4 and
			// 19.2 kHz.
			g.drawString(String.format("%.1f kHz", displayBandwidth * i / 5000.0), w * i / 5 + 2, 12);
		}
		g.drawString(running ? spectrumSize + " point FFT" : "Stopped", w - 110, 12);
	}
}
