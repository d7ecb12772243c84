/*
 * Declares one operation that produces a BufferedImage from an ImageSource.
 */
package app.audio;

import java.awt.image.BufferedImage;

public interface ImageRenderer 
{
	public BufferedImage render(ImageSource source);
}
