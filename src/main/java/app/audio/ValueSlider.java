/*
 * Extends JSlider, adding only a fixed serialization version identifier.
 */
package app.audio;

import javax.swing.JSlider;

public class ValueSlider extends JSlider 
{
	private static final long serialVersionUID = 1L;

}
