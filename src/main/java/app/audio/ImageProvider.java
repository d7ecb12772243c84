/*
 * Declares one method that supplies a BufferedImage on request.
 */
package app.audio;

import java.awt.image.BufferedImage;

public interface ImageProvider {
    BufferedImage getImage();
}
