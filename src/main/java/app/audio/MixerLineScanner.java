/*
 * Probes every installed mixer for signed PCM lines of the requested line type, trying each
 * combination of sample rate, channel count and bit depth. A format counts as supported only when
 * the mixer reports it and a line in that format actually opens. Each mixer's confirmed rates,
 * channel counts and depths are collected separately into one MixerSettings. That MixerSettings is
 * kept only if all three collections are non-empty. In a headless environment no probing happens
 * and the returned list is empty.
 */
package app.audio;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.DataLine.Info;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

public class MixerLineScanner {
    public static <C extends DataLine> List<MixerSettings> findSupportedLines(
            Class<C> lineType, final int[] sampleRates, final int[] channelCounts,
            final BitDepth[] sampleSizes, boolean bigEndian) {
        List<MixerSettings> result = new ArrayList<>(0);

        // Headless environments skip all mixers and return the empty list.
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                MixerSettings supportedFormats = new MixerSettings(mixerInfo, Encoding.PCM_SIGNED,
                        bigEndian);
                for (int sampleRate : sampleRates) {
                    for (int channelCount : channelCounts) {
                        for (BitDepth sampleSize : sampleSizes) {
                            // Frame size is channels times bytes per sample (for example, 2
                            // channels at 2 bytes gives 4) and frame rate equals sample rate.
                            AudioFormat format = new AudioFormat(Encoding.PCM_SIGNED,
                                    sampleRate, sampleSize.getBitCount(), channelCount,
                                    channelCount * sampleSize.getBytesPerSample(),
                                    sampleRate, bigEndian);
                            Info lineInfo = new Info(lineType, format);
                            if (AudioSystem.getMixer(mixerInfo).isLineSupported(lineInfo)) {
                                // Try-with-resources closes the probe line right after opening, so
                                // no line stays held.
                                try (DataLine dataLine = (DataLine) AudioSystem.getMixer(mixerInfo)
                                        .getLine(lineInfo)) {
                                    // Opening the line confirms the format is usable;
                                    // open() throws a LineUnavailableException otherwise.
                                    dataLine.open();
                                    // These values are added only after open succeeds; they are
                                    // stored independently, not as combinations.
                                    supportedFormats.addSampleSize(sampleSize);
                                    supportedFormats.addChannelCount(channelCount);
                                    supportedFormats.addSampleRate(sampleRate);
                                } catch (LineUnavailableException ignored) {
                                }
                            }
                        }
                    }
                }
                // A mixer lacking any confirmed rate, channel count or depth is left out.
                if (!supportedFormats.getSampleSizes().isEmpty()
                        && !supportedFormats.getChannelCounts().isEmpty()
                        && !supportedFormats.getSampleRates().isEmpty()) {
                    result.add(supportedFormats);
                }
            }
        }
        return result;
    }
}
