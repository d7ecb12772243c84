/*
 * Builds a dialog with the program name, the version from Main.versionInfo and the icon64.png
 * image, in white on black. A Close button sits below them.
 */
package app.audio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The About box: the program's name, version and icon.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, "About", modal);
		getContentPane().setBackground(Color.BLACK);
		JLabel text = new JLabel("<html><center><b>MusicScope</b><br>Version " + Main.versionInfo.getVersion(3)
				+ "</center></html>", new ImageIcon(IconResources.class.getResource("icon64.png")), SwingConstants.CENTER);
		text.setForeground(Color.WHITE);
		text.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
		JButton close = new JButton("Close");
		// Close only hides the dialog, as the window's close box does, so the same instance can be
		// shown again.
		close.addActionListener(e -> setVisible(false));
		add(text, BorderLayout.CENTER);
		add(close, BorderLayout.SOUTH);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		// pack sizes the dialog to its label and button before it is centred over the parent; a
		// null parent centres it on the screen.
		pack();
		setLocationRelativeTo(parent);
	}
}
