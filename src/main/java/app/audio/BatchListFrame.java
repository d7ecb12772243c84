/*
 * Builds and runs a batch window whose table of items and "drop files here" message share one
 * overlaid area, with a grid of option checkboxes and a clear button beneath. The constructor lays
 * out the components, sets the window icons, starts with the message showing, installs a row
 * drag-and-drop handler and wires a row popup menu. Mouse, popup and window events reach the owner
 * through the optional BatchListListener; each call checks for null first, so events before
 * setListener are dropped. The image and report checkboxes write their state straight into the
 * shared BatchTrackModel, while the other options are read later through the is... getters.
 */
package app.audio;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;


public class BatchListFrame extends JFrame
{

    private static final long serialVersionUID = 1L;
    /**
     * Null until setListener is called; every forwarding site checks it, so row and window events
     * are ignored while it is unset.
     */
    private BatchListListener listener;
    private final BatchItemMenu popupMenu;
    private final BatchContext context;

    public BatchListFrame()
    {
        this(null);
    }

    public BatchListFrame(final BatchContext context)
    {
        super();
        // Has to run first, because every component field, including table and messagePanel used
        // below, is created there.
        initComponents();
        this.context = context;
        // Iterate and set icons
        final List<Image> imgs = new ArrayList<Image>(0);
        // c takes the values 16, 32, 64 and 128, so four icons, icon16.png to icon128.png, are
        // loaded and the platform picks the size that fits.
        for (int c = 16; c <= 128; c *= 2)
        {
            imgs.add(new ImageIcon(IconResources.class.getResource("icon" + c + ".png")).getImage());
        }
        setIconImages(imgs);
        setLocationRelativeTo(null);
        // The frame opens with the message panel instead of the empty table.
        setMessageShown(true);
        // Uses the constructor argument, so with the no-argument constructor the row transfer
        // handler gets a null context.
        table.setTransferHandler(new RowTransferHandler(table, context));
        popupMenu = new BatchItemMenu();
        // The popup passes in the row index it was given through setSelectedIndex, which
        // onTableMouse sets to a model index or -1.
        popupMenu.setDeleteHandler(new RowActionListener() {

            @Override
            public void dispatchEvent(final ActionEvent event, final int index)
            {
                if (BatchListFrame.this.listener != null)
                    BatchListFrame.this.listener.delete(index);
            }
        });
        popupMenu.setPlayHandler(new RowActionListener() {

            @Override
            public void dispatchEvent(final ActionEvent event, final int index)
            {
                if (BatchListFrame.this.listener != null)
                    BatchListFrame.this.listener.play(index);
            }
        });
        popupMenu.setAnalyzeHandler(new RowActionListener() {

            @Override
            public void dispatchEvent(final ActionEvent event, final int index)
            {
                if (BatchListFrame.this.listener != null)
                    BatchListFrame.this.listener.analyze(index);
            }
        });

    }

    /**
     * Get selected state of "all images" option
     */
    public boolean isAllImages()
    {
        return allImagesBox.isSelected();
    }

    /**
     * Get selected state of "all reports" option
     */
    public boolean isAllReports()
    {
        return allReportsBox.isSelected();
    }

    /**
     * Get selected state of option for saving an overall report.
     */
    public boolean isOverallReport()
    {
        return overallReportBox.isSelected();
    }

    /**
     * Get selected state of option for uploading a list of valid reports.
     */
    public boolean isLraUpload()
    {
        return lraUploadBox.isSelected();
    }

    /**
     * Get selected state of option for opening the folder containing the
     * reports when finished.
     */
    public boolean isFolderReport()
    {
        return folderReportBox.isSelected();
    }

    /**
     * setSelected does not fire ActionEvents, so onOverallReportChanged is not called when the box
     * is set from code.
     */
    public void setOverallReport(final boolean reportSelected)
    {
        overallReportBox.setSelected(reportSelected);
    }

    /**
     * Set the listener for events pertaining to selection of a row item(s)
     */
    public void setListener(final BatchListListener listener)
    {
        this.listener = listener;
    }

    /**
     * Setting the model rebuilds the table columns, so the widths have to be reapplied here after
     * every setModel. The model must have at least three columns, or getColumn(2) throws.
     */
    public void setTableModel(final AbstractTableModel model)
    {
        table.setModel(model);

        // Giving a column the same minimum and maximum fixes it at 50 pixels, so only column 0
        // grows when the window is resized.
        table.getColumnModel().getColumn(1).setMaxWidth(50);
        table.getColumnModel().getColumn(1).setMinWidth(50);
        table.getColumnModel().getColumn(2).setMaxWidth(50);
        table.getColumnModel().getColumn(2).setMinWidth(50);
        table.getColumnModel().getColumn(2).setWidth(70);
    }

    public void setColumnRenderer(final Class<?> columnClass, final TableCellRenderer cellRenderer)
    {
        table.setDefaultRenderer(columnClass, cellRenderer);
    }

    public void setDropListener(final DropTargetListener dropListener)
    {
        // The drop target covers the whole frame, so files dropped on the message panel, the table
        // or the options all reach dropListener.
        setDropTarget(new java.awt.dnd.DropTarget(this, dropListener));
    }

    /**
     * Set the visibility of the message panel in place of the list view
     */
    public final void setMessageShown(final boolean shown)
    {
        messagePanel.setVisible(shown);
        table.setVisible(!shown);
        tableScroll.setVisible(!shown);
    }

    private void initComponents()
    {

        rootPanel = new JPanel();
        tablePanel = new JPanel();
        messagePanel = new JPanel();
        messageLabel = new JLabel();
        tableScroll = new JScrollPane();
        table = new JTable();
        optionsPanel = new JPanel();
        allImagesBox = new JCheckBox();
        allReportsBox = new JCheckBox();
        leadingSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, Short.MAX_VALUE));
        secondSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, Short.MAX_VALUE));
        thirdSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, Short.MAX_VALUE));
        overallReportBox = new JCheckBox();
        folderReportBox = new JCheckBox();
        lraUploadBox = new JCheckBox();
        trailingSpacer = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(10, Short.MAX_VALUE));
        clearButton = new JButton();

        // getBundle throws MissingResourceException if the bundle is missing, which would stop the
        // frame from being built.
        ResourceBundle resources = ResourceBundle.getBundle("app/audio/gui/frame/batch/Bundle"); // NOI18N
        setTitle(resources.getString("BatchListFrame.title")); // NOI18N
        setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setMinimumSize(new Dimension(558, 395));
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt)
            {
                onWindowClosing(evt);
            }
        });

        // Stacks messagePanel and tableScroll in the same space, which is what lets
        // setMessageShown swap one for the other.
        tablePanel.setLayout(new OverlayLayout(tablePanel));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(resources.getString("BatchListFrame.jLabel1.text")); // NOI18N

        GroupLayout messagePanelLayout = new GroupLayout(messagePanel);
        messagePanel.setLayout(messagePanelLayout);
        messagePanelLayout.setHorizontalGroup(
                messagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 735, Short.MAX_VALUE)
                );
        messagePanelLayout.setVerticalGroup(
                messagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                );

        tablePanel.add(messagePanel);

        // With a row sorter, view row indices can differ from model indices. rowAtPoint returns
        // view indices; the listener and popup receive them converted to model indices.
        table.setAutoCreateRowSorter(true);
        table.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {

                }
                ));
        table.setDragEnabled(true);
        // INSERT_ROWS lets a drop land between rows; the actual row moves are done by the
        // RowTransferHandler set in the constructor.
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setName("");
        // Only one row can be selected, matching the single index passed to the listener and the
        // popup.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt)
            {
                onTableMouse(evt);
            }
        });
        tableScroll.setViewportView(table);

        tablePanel.add(tableScroll);

        // Ten cells filled in the order they are added: row one holds the two export boxes and
        // three spacers, row two the overall, folder and upload boxes, a spacer and the clear
        // button. Changing the add order moves controls between rows.
        optionsPanel.setLayout(new GridLayout(2, 5));

        allImagesBox.setText(resources.getString("BatchListFrame.jCheckBoxAllImages.text")); // NOI18N
        allImagesBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onAllImagesChanged(evt);
            }
        });
        optionsPanel.add(allImagesBox);

        allReportsBox.setText(resources.getString("BatchListFrame.jCheckBoxAllReports.text")); // NOI18N
        allReportsBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onAllReportsChanged(evt);
            }
        });
        optionsPanel.add(allReportsBox);
        optionsPanel.add(leadingSpacer);
        optionsPanel.add(secondSpacer);
        optionsPanel.add(thirdSpacer);

        overallReportBox.setText(resources.getString("BatchListFrame.jCheckBoxOverallReport.text")); // NOI18N
        overallReportBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onOverallReportChanged(evt);
            }
        });
        optionsPanel.add(overallReportBox);

        folderReportBox.setText(resources.getString("BatchListFrame.jCheckBoxFolderReport.text")); // NOI18N
        folderReportBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onFolderReportChanged(evt);
            }
        });
        optionsPanel.add(folderReportBox);

        lraUploadBox.setText(resources.getString("BatchListFrame.jCheckBoxLraUpload.text")); // NOI18N
        lraUploadBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onLraUploadChanged(evt);
            }
        });
        optionsPanel.add(lraUploadBox);
        optionsPanel.add(trailingSpacer);

        clearButton.setText(resources.getString("BatchListFrame.jButtonClearList.text")); // NOI18N
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt)
            {
                onClearClicked(evt);
            }
        });
        optionsPanel.add(clearButton);

        GroupLayout rootPanelLayout = new GroupLayout(rootPanel);
        rootPanel.setLayout(rootPanelLayout);
        rootPanelLayout.setHorizontalGroup(
                rootPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(rootPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(rootPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent(tablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE))
                                .addContainerGap())
                );
        // The table area takes all spare height, while the options panel is held at 50 pixels with
        // an 11 pixel gap above it.
        rootPanelLayout.setVerticalGroup(
                rootPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, rootPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(tablePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addGap(11, 11, 11)
                                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
                );

        GroupLayout contentPanelLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                );
        contentPanelLayout.setVerticalGroup(
                contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)
                                .addGap(0, 0, 0))
                );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void onTableMouse(MouseEvent event)
    {// GEN-FIRST:event_onTableMouse
        // A double left click plays the row and a right click opens the popup; other buttons and
        // single left clicks do nothing here.
        switch (event.getButton())
        {
        case MouseEvent.BUTTON1:
            if (event.getClickCount() == 2 && event.getSource() instanceof JTable)
            {
                // Row at the point clicked
                final int viewRow = ((JTable) event.getSource()).rowAtPoint(event.getPoint());
                // viewRow is -1 when the double click lands on empty space below the rows, and
                // it is passed on unchanged.
                final int selectedRow = viewRow < 0 ? viewRow : table.convertRowIndexToModel(viewRow);
                if (listener != null)
                    listener.play(selectedRow);
            }
            break;
        case MouseEvent.BUTTON3:
            if (event.getSource() instanceof JTable)
            {
                final JTable sourceTable = (JTable) event.getSource();
                final int viewRow = sourceTable.rowAtPoint(event.getPoint());
                // Converted for the same reason as in the double-click case; with the sorter
                // active, view row 0 may be model row 3, and the popup must act on 3.
                final int selectedRow = viewRow < 0 ? viewRow : sourceTable.convertRowIndexToModel(viewRow);
                popupMenu.setSelectedIndex(selectedRow);
                // The popup opens even when the click is below the last row, in which case its
                // selected index is -1.
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
            break;
        default:
            break;
        }
    }// GEN-LAST:event_onTableMouse

    private void onAllImagesChanged(ActionEvent event)
    {// GEN-FIRST:event_onAllImagesChanged
        // Runs on every click, so the model always holds the checkbox's current state without a
        // separate sync step.
        BatchTrackModel.getInstance().setAllImageExport(allImagesBox.isSelected());
    }// GEN-LAST:event_onAllImagesChanged

    private void onAllReportsChanged(ActionEvent event)
    {// GEN-FIRST:event_onAllReportsChanged
        BatchTrackModel.getInstance().setAllValueExport(allReportsBox.isSelected());
    }// GEN-LAST:event_onAllReportsChanged

    private void onWindowClosing(WindowEvent evt)
    {// GEN-FIRST:event_onWindowClosing
        // Only forwards the event; the frame's default close operation then applies on its own.
        if (listener != null)
            listener.windowClosing();
    }// GEN-LAST:event_onWindowClosing

    private void onClearClicked(ActionEvent event)
    {// GEN-FIRST:event_onClearClicked
        // The uploader entries are cleared on every click, even when no listener is set to clear
        // the list itself.
        MusicScopeUploader.getInstance().clearEntries();
        if (listener != null)
        {
            listener.clearList();
            // The overall report box is unchecked only when a listener exists to clear the list.
            overallReportBox.setSelected(false);
        }
    }// GEN-LAST:event_onClearClicked

    private void onOverallReportChanged(ActionEvent event)
    {// GEN-FIRST:event_onOverallReportChanged
        if (listener != null)
        {
            if (overallReportBox.isSelected())
            {
            }
        }
    }// GEN-LAST:event_onOverallReportChanged

    private void onLraUploadChanged(ActionEvent event)
    {// GEN-FIRST:event_onLraUploadChanged
     // TODO add your handling code here:
    }// GEN-LAST:event_onLraUploadChanged

    private void onFolderReportChanged(ActionEvent event)
    {// GEN-FIRST:event_onFolderReportChanged
     // TODO add your handling code here:
    }// GEN-LAST:event_onFolderReportChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Box.Filler leadingSpacer;
    private Box.Filler secondSpacer;
    private Box.Filler thirdSpacer;
    private Box.Filler trailingSpacer;
    private JButton clearButton;
    private JCheckBox allImagesBox;
    private JCheckBox allReportsBox;
    private JCheckBox folderReportBox;
    private JCheckBox lraUploadBox;
    private JCheckBox overallReportBox;
    private JLabel messageLabel;
    private JPanel rootPanel;
    private JPanel optionsPanel;
    private JPanel tablePanel;
    private JPanel messagePanel;
    private JScrollPane tableScroll;
    private JTable table;
    // End of variables declaration//GEN-END:variables
    @Override
    public void setVisible(boolean b)
    {
        // When the model already holds a track, the message panel is hidden before the frame is
        // shown, so the stale drop prompt does not appear over a non-empty batch.
        if (BatchTrackModel.getInstance().hasNextTrack())
        {
            messagePanel.setVisible(false);
        }
        super.setVisible(b);
    }
}
