/*
 * A right-click popup menu that offers play, analyze and delete actions for one row, with each
 * label looked up from a resource bundle. Clicking an item passes its ActionEvent and the stored
 * row index to the RowActionListener set for that item. Callers should call setSelectedIndex
 * before showing the menu, since handlers receive whatever index was last stored.
 */
package app.audio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BatchItemMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 until setSelectedIndex is called, and handlers receive it unchanged.
	 */
	private int selectedIndex = (-1);
	private final JMenuItem playItem = new JMenuItem(BatchItemMenu.getLocalizedValue("playMenuItem.text"), null);
	private final JMenuItem analyzeItem;
	private final JMenuItem deleteItem;
	private RowActionListener playHandler;
	private RowActionListener analyzeHandler;
	private RowActionListener deleteHandler;

	public BatchItemMenu() {
		playItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The index is read at click time, so the most recent setSelectedIndex value is
				// the one dispatched.
				dispatchEvent(playHandler, e, selectedIndex);
			}
		});
		add(playItem);

		analyzeItem = new JMenuItem(BatchItemMenu.getLocalizedValue("analyzeMenuItem.text"));
		analyzeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(analyzeHandler, e, selectedIndex);
			}
		});
		add(analyzeItem);

		deleteItem = new JMenuItem(BatchItemMenu.getLocalizedValue("deleteMenuItem.text"));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(deleteHandler, e, selectedIndex);
			}
		});
		add(deleteItem);
	}

	public void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	public void setPlayHandler(RowActionListener l) {
		// A null argument is ignored, so a handler can be replaced but never cleared.
		if (l != null) {
			playHandler = l;
		}
	}
	
	public void setDeleteHandler(RowActionListener l) {
		if (l != null) {
			deleteHandler = l;
		}
	}

	public void setAnalyzeHandler(RowActionListener l) {
		if (l != null) {
			analyzeHandler = l;
		}
	}

	private void dispatchEvent(RowActionListener l, ActionEvent e, int i) {
		// A click on an item whose handler was never set does nothing.
		if (l != null) {
			l.dispatchEvent(e, i);
		}
	}

	private static String getLocalizedValue(String key) {
        // The bundle is fetched on each lookup, and a missing key throws MissingResourceException,
        // which would fail menu construction.
        return ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle").getString(key);
    } 

}
