/*
 * Shows a two-sided toggle: a black panel holding a left and a right label, where the label for
 * the current boolean state is drawn in the active colour and the other in the inactive colour.
 * Clicking the left label asks the listener to accept false, and clicking the right label asks it
 * to accept true; only an approving listener changes the state, after which updateColors recolours
 * both labels. setSelected changes the state from code without asking the listener, while label
 * texts and both colours are set from outside.
 */
package app.audio;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class BitMonitorPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Consulted before any click-driven change; while it is null, label clicks change nothing.
   */
  private BooleanFilter listener;

  /**
   * false makes the left label the active side, true the right one; starts false.
   */
  private boolean selected;
  /**
   * Both colours start null and their setters ignore null, so once set a colour can be replaced
   * but never cleared.
   */
  private Color activeColor;
  private Color inactiveColor;

  private JLabel leftLabel;
  private JLabel rightLabel;
  private JPanel labelPanel;

  public BitMonitorPanel() {
    // Must run before updateColors, which dereferences both labels.
    initComponents();
    updateColors(selected);
  }

  public void setLeftText(String text) {
    leftLabel.setText(text);
  }

  public void setRightText(String text) {
    rightLabel.setText(text);
  }

  public void setActiveColor(Color color) {
    if (color != null) {
      this.activeColor = color;
      updateColors(selected);
    }
  }

  public void setInactiveColor(Color color) {
    if (color != null) {
      this.inactiveColor = color;
      updateColors(selected);
    }
  }

  public void setSelected(boolean state) {
    this.selected = state;
    updateColors(state);
  }

  /**
   * Because null is ignored, an installed listener cannot be removed through this setter.
   */
  public void setListener(BooleanFilter listener) {
    if (listener != null) {
      this.listener = listener;
    }
  }

  private void initComponents() {

    labelPanel = new JPanel();
    leftLabel = new JLabel();
    rightLabel = new JLabel();

    this.setBackground(new java.awt.Color(0, 0, 0));
    addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        onPanelClicked(evt);
      }
    });

    labelPanel.setBackground(labelPanel.getBackground());
    // Transparent, so the panel's black background shows behind the labels.
    labelPanel.setOpaque(false);

    leftLabel.setBackground(new java.awt.Color(0, 0, 0));
    leftLabel.setForeground(new java.awt.Color(0, 144, 0));
    leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
    leftLabel.setText("Left");
    leftLabel.setMaximumSize(null);
    leftLabel.setMinimumSize(null);
    leftLabel.setOpaque(true);
    leftLabel.setPreferredSize(null);
    // Only the labels react to clicks; the panel's own handler does nothing.
    leftLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        onLeftClicked(evt);
      }
    });

    rightLabel.setBackground(new java.awt.Color(0, 0, 0));
    rightLabel.setForeground(new java.awt.Color(0, 144, 0));
    rightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabel.setText("Bit Monitor");
    rightLabel.setMaximumSize(null);
    rightLabel.setMinimumSize(null);
    rightLabel.setOpaque(true);
    rightLabel.setPreferredSize(null);
    rightLabel.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        onRightClicked(evt);
      }
    });

    GroupLayout labelPanelLayout = new GroupLayout(labelPanel);
    labelPanel.setLayout(labelPanelLayout);
    // Horizontally the labels sit side by side, left first, each free to grow, separated by the
    // layout style's related gap.
    labelPanelLayout.setHorizontalGroup(
            labelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(labelPanelLayout.createSequentialGroup()
                    .addComponent(leftLabel, GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(rightLabel,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE))
    );
    // Vertically both labels align on their baseline at preferred height.
    labelPanelLayout.setVerticalGroup(
            labelPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(labelPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rightLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)
                    .addComponent(leftLabel, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE))
    );

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // labelPanel spans the panel's full width but keeps its preferred height.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(labelPanel,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(labelPanel,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
    );
  }

  private void onPanelClicked(MouseEvent evt) {
    // Clicks on the panel itself are ignored
  }

  /**
   * Requests false. Skipped without a listener or when already false; otherwise
   * listener.test(false) decides: true sets false, while false calls setSelected(true), which
   * keeps the state and only recolours.
   */
  private void onLeftClicked(MouseEvent evt) {
    boolean returnState = false;
    if (listener != null && (selected != returnState)) {
      setSelected(listener.test(returnState) ? returnState : selected);
    }
  }

  /**
   * Mirror of onLeftClicked for true: from selected == false, test(true) returning true switches
   * the active side to the right label.
   */
  private void onRightClicked(MouseEvent evt) {
    boolean returnState = true;
    if (listener != null && (selected != returnState)) {
      setSelected(listener.test(returnState) ? returnState : selected);
    }
  }

  /**
   * The parameter shadows the field: true gives the right label activeColor and the left
   * inactiveColor, false the reverse.
   */
  private void updateColors(boolean selected) {
    leftLabel.setForeground(selected ? inactiveColor : activeColor);
    rightLabel.setForeground(selected ? activeColor : inactiveColor);
  }
}
