package app.audio;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JComboBox;

/**
 * Opens and starts the capture line of the input device chosen in a combo box.
 */
public class AudioLineOpener {

	/**
	 * @param inputCombo   lists the capture-capable mixers
	 * @param mixerIndexes maps a combo position to its index in AudioSystem.getMixerInfo()
	 * @return the started mono line, or null when it cannot be opened
	 */
	public TargetDataLine open(int sampleRate, int sampleSizeInBits, JComboBox inputCombo, int[] mixerIndexes) {
		// With nothing selected, no device is opened.
		if (inputCombo.getSelectedIndex() < 0) {
			return null;
		}
		// mixerIndexes must have an entry for every combo position, or this index throws.
		Mixer.Info mixerInfo = AudioSystem.getMixerInfo()[mixerIndexes[inputCombo.getSelectedIndex()]];
		// The format is signed, little-endian, mono PCM at the given rate and sample size.
		AudioFormat format = new AudioFormat(sampleRate, sampleSizeInBits, 1, true, false);
		try {
			TargetDataLine line = (TargetDataLine) AudioSystem.getMixer(mixerInfo)
					.getLine(new DataLine.Info(TargetDataLine.class, format));
			line.open(format);
			line.start();
			return line;
		} catch (LineUnavailableException | IllegalArgumentException ex) {
			Logger.getLogger(AudioLineOpener.class.getName()).log(Level.WARNING, null, ex);
			return null;
		}
	}

	/**
	 * Accepts null, so it can follow a failed open without a check.
	 */
	public void closeLine(TargetDataLine line) {
		if (line != null) {
			line.stop();
			line.close();
		}
	}
}
