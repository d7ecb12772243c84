/*
 * Swing dialog where the user picks a report file path and export options, then presses save or
 * cancel. Both buttons only forward a ReportAction to the single registered listener, which reads
 * the path and checkbox states back through the public getters. The folder button opens one AWT
 * save dialog shared by every instance; it is prefilled from the text field and writes the chosen
 * file back into it. All labels come from a resource bundle, and both export checkboxes start
 * selected.
 */
package app.audio;

import com.google.common.io.Files;

import java.awt.FileDialog;
import java.awt.GridLayout;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ReportSaverDialog extends JDialog {

	private static final long serialVersionUID=1L;

	/**
	 * Created once when the class loads, as a hidden owner for the shared FileDialog, so the file
	 * chooser does not depend on any visible frame.
	 */
	private static final JFrame ownerFrame;
	private static final FileDialog fileDialog;

	/**
	 * Null until setListener is called; until then, save and cancel clicks are ignored.
	 */
	private ReportSaverListener listener;

	static {

		ownerFrame=new JFrame();

		/*FileDialog*/
		fileDialog=new FileDialog(ownerFrame);
		// Single-selection save mode means getFiles returns at most one file, which chooseFolder
		// relies on.
		fileDialog.setMultipleMode(false);
		fileDialog.setMode(FileDialog.SAVE);

	}

	private JButton cancelButton;
	private JButton chooseFolderButton;
	private JCheckBox imageExportCheckBox;
	private JCheckBox valueExportCheckBox;
	private JLabel pathLabel;
	private JButton saveButton;
	private JPanel mainPanel;
	private JPanel pathPanel;
	private JPanel optionsPanel;
	private JTextField pathField;

	/**
	 * Creates the report saving dialog
	 */
	public ReportSaverDialog(java.awt.Frame parent,boolean modal) {

		/*Initialize super type*/
		super(parent,modal);

		/*Build*/
		this.initComponents();

		/*Location*/
		this.setLocationRelativeTo(null);

	}

	/**
	 * Read live from the checkbox at the time of the call, so the listener sees the state as it is
	 * when save is pressed.
	 */
	public boolean isValueExportSelected() {
		return valueExportCheckBox.isSelected();
	}

	public boolean isImageExportSelected() {
		return imageExportCheckBox.isSelected();
	}

	public void setPath(String path) {
		pathField.setText(path);
	}

	/**
	 * The text field is the only store of the path; chooseFolder reads it and overwrites it.
	 */
	public String getPath() {
		return pathField.getText();
	}

	public void setListener(ReportSaverListener listener) {
		this.listener=listener;
	}

	/**
	 * Creates and lays out every component; the constructor calls it before anything else, because
	 * all component fields are null until then.
	 */
	private void initComponents() {

		mainPanel=new JPanel();
		pathPanel=new JPanel();
		pathField=new JTextField();
		chooseFolderButton=new JButton();
		pathLabel=new JLabel();
		optionsPanel=new JPanel();
		valueExportCheckBox=new JCheckBox();
		imageExportCheckBox=new JCheckBox();
		saveButton=new JButton();
		cancelButton=new JButton();

		// Closing through the window frame disposes the dialog without notifying the listener,
		// unlike the cancel button.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		this.setType(java.awt.Window.Type.POPUP);

		// A missing bundle or key throws MissingResourceException here, which makes dialog
		// construction fail.
		ResourceBundle bundle=ResourceBundle.getBundle("app/audio/gui/frame/reporting/Bundle"); // NOI18N

		/*jButtonChooseFolder*/
		chooseFolderButton.setText(bundle.getString("ReportSaver.jButtonChooseFolder.text")); // NOI18N
		chooseFolderButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chooseFolder(evt);
			}
		});

		/*jLabel1*/
		pathLabel.setText(bundle.getString("ReportSaver.jLabel1.text")); // NOI18N

		/*jPanelPath*/
		javax.swing.GroupLayout jPanelPathLayout=new javax.swing.GroupLayout(pathPanel);
		pathPanel.setLayout(jPanelPathLayout);
		jPanelPathLayout.setHorizontalGroup(
				jPanelPathLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelPathLayout.createSequentialGroup()
						.addComponent(pathField)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(chooseFolderButton,javax.swing.GroupLayout.PREFERRED_SIZE,39,javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGroup(jPanelPathLayout.createSequentialGroup()
						.addComponent(pathLabel,javax.swing.GroupLayout.PREFERRED_SIZE,149,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addContainerGap(352,Short.MAX_VALUE))
				);
		// The label sits above a row holding the field and the folder button; that row's group is
		// not resizable, so the button takes the field's height.
		jPanelPathLayout.setVerticalGroup(
				jPanelPathLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanelPathLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(pathLabel)
						.addGap(3,3,3)
						.addGroup(jPanelPathLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,false)
								.addComponent(chooseFolderButton,javax.swing.GroupLayout.PREFERRED_SIZE,0,Short.MAX_VALUE)
								.addComponent(pathField))
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
				);

		/*jPanel2*/
		optionsPanel.setLayout(new GridLayout(2,1));

		/*jCheckValueExport*/
		valueExportCheckBox.setSelected(true);
		valueExportCheckBox.setText(bundle.getString("ReportSaver.jCheckValueExport.text")); // NOI18N
		optionsPanel.add(valueExportCheckBox);

		/*jCheckImageExport*/
		imageExportCheckBox.setSelected(true);
		imageExportCheckBox.setText(bundle.getString("ReportSaver.jCheckImageExport.text"));
		optionsPanel.add(imageExportCheckBox);

		/*jButtonSave*/
		saveButton.setText(bundle.getString("ReportSaver.jButtonSave.text"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onSave(evt);
			}
		});

		/*jButtonCancel*/
		cancelButton.setText(bundle.getString("ReportSaver.jButtonCancel.text"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCancel(evt);
			}
		});

		/*jPanelMain*/
		javax.swing.GroupLayout jPanelMainLayout=new javax.swing.GroupLayout(mainPanel);
		mainPanel.setLayout(jPanelMainLayout);
		// The path and options panels span the full width, while cancel and save, 120 px each with
		// an 18 px gap, stay right-aligned.
		jPanelMainLayout.setHorizontalGroup(
				jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(pathPanel,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,jPanelMainLayout.createSequentialGroup()
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addComponent(cancelButton,javax.swing.GroupLayout.PREFERRED_SIZE,120,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(18,18,18)
						.addComponent(saveButton,javax.swing.GroupLayout.PREFERRED_SIZE,120,javax.swing.GroupLayout.PREFERRED_SIZE))
				.addComponent(optionsPanel,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE));
		jPanelMainLayout.setVerticalGroup(
				jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanelMainLayout.createSequentialGroup()
						.addGap(14,14,14)
						.addComponent(pathPanel,javax.swing.GroupLayout.PREFERRED_SIZE,54,javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(optionsPanel,javax.swing.GroupLayout.DEFAULT_SIZE,67,Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(saveButton)
								.addComponent(cancelButton))
						.addGap(20,20,20))
				);

		/*Content pane*/
		javax.swing.GroupLayout layout=new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
						.addGap(19,19,19)
						.addComponent(mainPanel,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addGap(19,19,19))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addComponent(mainPanel,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				);

		// Sizes the dialog from the components' preferred sizes; it must run before
		// setLocationRelativeTo in the constructor so that centering uses the final size.
		pack();

	}

	/**
	 * Splits the current path to prefill the chooser; for example, "/tmp/out/report.csv" gives
	 * directory "/tmp/out", name "report" and extension "csv", so the dialog opens on report.csv
	 * in /tmp/out.
	 */
	private void chooseFolder(java.awt.event.ActionEvent evt) {

		/*Getting current path*/
		String extension=Files.getFileExtension(this.getPath());
		String name=Files.getNameWithoutExtension(this.getPath());
		String parent=new File(this.getPath()).getParent();

		fileDialog.setDirectory(parent);
		fileDialog.setFile(name+"."+extension);
		// An AWT FileDialog is modal, so this call blocks until the user confirms or cancels, and
		// getFiles then reflects that choice.
		fileDialog.setVisible(true);

		File[] files=fileDialog.getFiles();

		/*check if the user pressed cancel*/
		if (files.length==1) {
			this.setPath(files[0].getAbsolutePath());
		}

	}

	/**
	 * Only notifies the listener; it neither writes the report nor closes the dialog, and leaves
	 * both to the listener.
	 */
	private void onSave(java.awt.event.ActionEvent evt) {
		if (listener!=null) {
			listener.handleAction(ReportAction.SAVE);
		}
	}

	/**
	 * Likewise leaves hiding or disposing of the dialog to the listener.
	 */
	private void onCancel(java.awt.event.ActionEvent evt){
		if (listener!=null) {
			listener.handleAction(ReportAction.CANCEL);
		}
	}

}
