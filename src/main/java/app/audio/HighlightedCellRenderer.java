/*
 * Renders table cells on a white background. For String values it looks up the row's track in the
 * shared BatchTrackModel and draws the current track in darker blue bold text, while other rows
 * get black text with bold removed.
 */
package app.audio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HighlightedCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
            boolean hasFocus, int row, int column) {

        Component cell = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);  

        // This runs after the superclass call, so the white background replaces the superclass's
        // selection background.
        cell.setBackground(Color.WHITE);

        // Only String cells consult the model; other values keep the foreground and font set by
        // the superclass.
        if (value instanceof String) {
            Font font = cell.getFont();

            MediaItem track = BatchTrackModel.getInstance().getTrack(row);

            // The current track gets blue bold text; others get black, with bold cleared so a reused
            // renderer does not carry it over.
            if (track.isCurrent()) {
                cell.setForeground(Color.decode("#55b9ff").darker());
                cell.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
            } else {
                cell.setForeground(Color.BLACK);
                cell.setFont(font.deriveFont(font.getStyle() & ~Font.BOLD));
            }
        }

        return cell;
    }
    
}
