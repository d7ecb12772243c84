/*
 * Moves batch table rows by drag and adds dropped files, both through the BatchContext. When a
 * drag starts, createTransferable takes the selected row index under a private flavor. On drop,
 * importData reads that index and the drop row and hands both to context.moveRow. When a drop
 * offers a file list, the files go to context.addFiles instead. Without a context, canImport
 * refuses every drop.
 */
package app.audio;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Drag and drop on the batch table: a row dragged to another place is moved there, and files or
 * folders dropped on the table are added like those dropped on the window.
 */
public class RowTransferHandler extends TransferHandler {

    private static final long serialVersionUID = 1L;
    /**
     * The flavor's class is Integer, so getTransferData hands back the boxed row index that was
     * captured.
     */
    private static final DataFlavor ROW = new DataFlavor(Integer.class, "Row");
    private final JTable table;
    private final BatchContext context;

    public RowTransferHandler(JTable table, BatchContext context) {
        this.table = table;
        this.context = context;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // Read once when the drag starts, so a later change of selection does not change the moved
        // row; with no selection it is -1, which importData refuses.
        final Integer row = table.getSelectedRow();
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{ROW};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return ROW.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return row;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // isDrop leaves out clipboard paste, so only a drag and drop can import.
        return context != null && support.isDrop()
                && (support.isDataFlavorSupported(ROW) || support.isDataFlavorSupported(DataFlavor.javaFileListFlavor));
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            // File lists are checked before rows, so a drop offering both flavors adds files.
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                context.addFiles((List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
                return true;
            }
            int from = (Integer) support.getTransferable().getTransferData(ROW);
            int to = ((JTable.DropLocation) support.getDropLocation()).getRow();
            if (from < 0) {
                return false;
            }
            context.moveRow(from, to);
            return true;
        } catch (UnsupportedFlavorException | IOException ex) {
            // Data that can't be read in the asked flavor counts as a failed import.
            return false;
        }
    }
}
