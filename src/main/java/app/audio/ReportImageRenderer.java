/*
 * Composes five panels fetched by name from an ImageSource into one report image, with the label
 * at top left and a right-aligned footer. Format, levels and history sit in a row at y = 50,
 * separated by 30 pixels. Stereo is right-aligned near the spectrum's right edge, and the spectrum
 * goes below them.
 */
package app.audio;


import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ReportImageRenderer implements ImageRenderer {

    private final String label;
    private static final String footerText = String.format("MusicScope %s | www.vendor.example", Main.versionInfo.getVersion(2));

    public ReportImageRenderer(String label) {
        this.label = label;
    }

    @Override
    public BufferedImage render(ImageSource imageSource) {
        int margin = 0;
        int offsetX = margin + 10;
        int offsetY = margin + 50;
        BufferedImage formatImage = imageSource.getImage("Format");
        BufferedImage historyImage = imageSource.getImage("History");
        BufferedImage levelsImage = imageSource.getImage("Levels");
        BufferedImage spectrumImage = imageSource.getImage("Spectrum");
        BufferedImage stereoImage = imageSource.getImage("Stereo");
        // The width is the spectrum panel plus 10 pixels on each side, and the height stays at 945
        // whatever the panel sizes.
        int width = offsetX + spectrumImage.getWidth() + 10;
        int height = 945;
        // Only this area is filled with the background colour
        int clearHeight = offsetY + formatImage.getHeight() + 20 + spectrumImage.getHeight();
        // A new ABGR image starts fully transparent, so rows below clearHeight stay transparent.
        BufferedImage mixed = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = mixed.createGraphics();

        g.setBackground(Color.decode("#000000"));
        g.clearRect(0, 0, width, clearHeight);

        g.setColor(Color.WHITE);
        g.drawString(label, 20, 20);

        FontMetrics fontMetrics = g.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(footerText);
        // Right-aligns the footer 20 pixels from the right edge, on the same baseline as the
        // label.
        g.drawString(footerText, width - stringWidth - 20, 20);

        g.drawImage(formatImage, 20, offsetY, null);
        g.drawImage(levelsImage, 20 + formatImage.getWidth() + 30, offsetY, null);
        g.drawImage(historyImage, 20 + formatImage.getWidth() + 30 + levelsImage.getWidth() + 30, offsetY, null);
        g.drawImage(stereoImage, spectrumImage.getWidth() - 5 - stereoImage.getWidth(), offsetY, null);
        // Placed 20 pixels below the bottom of the history panel. For example, a 200-pixel-high
        // history puts the spectrum at y = 270.
        g.drawImage(spectrumImage, margin + 10, offsetY + historyImage.getHeight() + 20, null);
        g.dispose();
        return mixed;
    }


}
