/*
 * Builds a dialog where the user types subtitle text, picks a language and a voice card, and sets
 * start and end times for the speech. Listener objects, each given this dialog, call back into its
 * package methods when something changes. A language change, a card click or a radio toggle
 * re-runs voice filtering, the end-time estimate, the duration hint and the status line. The
 * estimates read the speaking rate of the visible or selected voice cards. MainWindow handles
 * opening and closing, and on close counts down the latch passed through setLatch so a waiting
 * caller can then read the choices through the getters. The state field starts at 2 and becomes 0
 * once markConfirmed runs.
 */
package app.tts;

import common.Colors;

import widgets.TimeField;
import widgets.IconButton;
import widgets.RoundedPanel;
import widgets.ToggleFactory;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import util.AppFiles;
import style.Fonts;
import icons.Icons;
import Constants.AppStrings;
import Constants.Tooltips;
import Constants.UiStrings;
import timing.TimeFormat;

import app.views.ui.XScrollThinUI;
import app.views.ui.XSplitPanUI;
import org.jdesktop.swingx.WrapLayout;

/**
 * Dialog for turning subtitle text into speech
 *
 */
public final class AsrDialog extends JDialog 
{
  //
  // Constants =============================================================
  //
  public static final String[] languageNames = { 
      UiStrings.mandarin,
      UiStrings.cantonese, 
      UiStrings.english,
      UiStrings.japanese, 
      UiStrings.korean 
      };
  /**
   * Parallel to languageNames. getLanguage indexes this array by the combo's selected index, so
   * both arrays must keep the same length and order. Each code is also matched as "-code-" against
   * a card's lang data, and against the CJK pattern in estimateDuration.
   */
  public static final String[] languageCodes = new String[] { 
      "cmn", "yue", "eng", "jpn", "kor" 
      };

  
  // 
  // UI =====================================================================
  //
  private final ButtonGroup leftGroup = new ButtonGroup();
  /**
   * Makes the fixed-rate and adaptive radios exclusive, as leftGroup does for auto and manual, so
   * exactly one of each pair is selected once the defaults are set.
   */
  private final ButtonGroup rightGroup = new ButtonGroup();
  /**
   * Assigned through setLatch and counted down by MainWindow when the window closes, releasing any
   * thread waiting on it; stays null if setLatch is never called.
   */
  CountDownLatch doneLatch;
  /**
   * Starts at 2; markConfirmed sets it to 0.
   */
  int state = 2;
  /**
   * Built in the constructor as a ResultClickListener, which ignores any click whose source is not
   * a VoiceCard.
   */
  MouseAdapter clickListener;
  /**
   * Read only by updateStatus, which expects int values under "party", "default" or a language
   * code; while it is null the status shows -9999 as its second figure.
   */
  JsonObject config;
  
  // top-left
  JComboBox languageCombo;
  // left
  JScrollPane textScroll;
  /**
   * Its text feeds the length shown by updateStatus and the character or word count used by
   * estimateDuration.
   */
  JTextArea subtitleArea;

  // right - top
  JPanel resultsPanel;
  /**
   * When selected, filterVoices keeps only cards with gap 1; the manual radio switches it to gap
   * 2.
   */
  JRadioButton autoModeRadio;
  /**
   * Holds the placeholder label plus any VoiceCard children. Every scan below skips non-card
   * children, and markWavReady renames this panel to "wavok".
   */
  JPanel resultsContainer;
  
  // mid
  JRadioButton fixedRateRadio;
  /**
   * Hidden at the end of the constructor.
   */
  JPanel timingPanel;
  TimeField startField;
  TimeField durationField;
  /**
   * updateEndTime sets its minimum and its value in adaptive mode; getDurationMs and
   * refreshDuration both subtract startField from it.
   */
  TimeField endField;
  /**
   * Shown when updateEndTime fills the end time from an estimate, and hidden again by
   * refreshDuration.
   */
  JLabel warningLabel;
  
  // right - bot
  JTextArea hintArea;
  
  // status bar
  JLabel statusLabel;
  /**
   * Created empty; nothing in this class gives it text.
   */
  JLabel balanceLabel;
  
  // bot
  JButton okButton;
  
  // audio
  Clip clip;

  // ===========================================================
  // UI cosntructor
  // ===========================================================
  public AsrDialog() 
  {
    // dialog
    setIconImage(Icons.appIcon);
    setTitle(AppStrings.ttsDialogTitle);
    setAlwaysOnTop(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setBackground(Colors.panelBackground);
    setBounds(100, 100, 900, 660);
    setMinimumSize(new Dimension(850, 630));

    // JSplit
    JSplitPane splitPane = new JSplitPane();
    splitPane.setBorder(new EmptyBorder(10, 10, 10, 10));
    XSplitPanUI ui = new XSplitPanUI();
    ui.setFlat(true);
    splitPane.setUI(ui);
    getContentPane().add(splitPane, BorderLayout.CENTER);

    // Left Panel ---------------------
    JPanel leftPanel = new JPanel();
    leftPanel.setBorder(new EmptyBorder(0, 0, 0, 7));
    leftPanel.setMinimumSize(new Dimension(200, 100));
    splitPane.setLeftComponent(leftPanel);
    GridBagLayout gbl_leftPanel = new GridBagLayout();
    gbl_leftPanel.columnWidths = new int[] { 0, 0, 0 };
    gbl_leftPanel.rowHeights = new int[] { 0, 0, 0 };
    gbl_leftPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
    gbl_leftPanel.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
    leftPanel.setLayout(gbl_leftPanel);

    JLabel lblNewLabel = new JLabel(UiStrings.languageLabel);
    GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
    gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
    gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
    gbc_lblNewLabel.gridx = 0;
    gbc_lblNewLabel.gridy = 0;
    leftPanel.add(lblNewLabel, gbc_lblNewLabel);

    // DefaultComboBoxModel selects the first entry of a non-empty array, so getLanguage has a
    // valid index ("cmn") from the start.
    languageCombo = new JComboBox();
    languageCombo.setModel(new DefaultComboBoxModel(languageNames));
    // Each new selection re-runs filtering, the end time, the hint and the status through
    // LanguageChangeListener.
    languageCombo.addItemListener(new LanguageChangeListener(this));
    GridBagConstraints gbc_checkBox = new GridBagConstraints();
    gbc_checkBox.insets = new Insets(0, 0, 5, 0);
    gbc_checkBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_checkBox.gridx = 1;
    gbc_checkBox.gridy = 0;
    leftPanel.add(languageCombo, gbc_checkBox);

    textScroll = new JScrollPane();
    textScroll.setBackground(Colors.panelBackground);
    textScroll.getVerticalScrollBar().setBackground(Colors.panelBackground);
    textScroll.getVerticalScrollBar().setUI(new XScrollThinUI());
    textScroll.getHorizontalScrollBar().setBackground(Colors.panelBackground);
    textScroll.getHorizontalScrollBar().setUI(new XScrollThinUI());
    textScroll.setBorder(new LineBorder(Colors.borderColor, 1, true));
    GridBagConstraints gbc_scrollPane_2 = new GridBagConstraints();
    gbc_scrollPane_2.gridwidth = 2;
    gbc_scrollPane_2.insets = new Insets(0, 0, 0, 5);
    gbc_scrollPane_2.fill = GridBagConstraints.BOTH;
    gbc_scrollPane_2.gridx = 0;
    gbc_scrollPane_2.gridy = 1;
    leftPanel.add(textScroll, gbc_scrollPane_2);

    subtitleArea = new JTextArea();
    subtitleArea.setBorder(new EmptyBorder(0, 5, 0, 0));
    subtitleArea.setForeground(Colors.textColor);
    subtitleArea.setBackground(Colors.panelBackground);
    subtitleArea.setSelectedTextColor(Colors.textColor);
    subtitleArea.setCaretColor(Colors.accent);
    textScroll.setViewportView(subtitleArea);

    // Right Panel ----------------------
    JPanel rightPanel = new JPanel();
    rightPanel.setBorder(new EmptyBorder(0, 7, 0, 0));
    rightPanel.setMinimumSize(new Dimension(320, 100));
    splitPane.setRightComponent(rightPanel);
    GridBagLayout gbl_rightPanel = new GridBagLayout();
    gbl_rightPanel.columnWidths = new int[] { 0, 0, 0 };
    gbl_rightPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0 };
    gbl_rightPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
    gbl_rightPanel.rowWeights = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    rightPanel.setLayout(gbl_rightPanel);

    resultsPanel = new RoundedPanel(3);
    resultsPanel.setLayout(new BorderLayout(0, 0));
    resultsPanel.setBackground(Colors.panelBackground);
    resultsPanel.setBorder(new LineBorder(Colors.borderColor, 1, true));
    GridBagConstraints gbc_panel = new GridBagConstraints();
    gbc_panel.fill = GridBagConstraints.BOTH;
    gbc_panel.gridwidth = 2;
    gbc_panel.insets = new Insets(0, 0, 5, 0);
    gbc_panel.gridx = 0;
    gbc_panel.gridy = 0;
    rightPanel.add(resultsPanel, gbc_panel);

    JScrollPane resultsScroll = new JScrollPane();
    resultsPanel.add(resultsScroll, BorderLayout.CENTER);
    resultsScroll.setBorder(null);
    // WrapLayout flows the cards into rows that fit the viewport width. The panel is non-opaque,
    // so the rounded panel's background shows through.
    resultsContainer = new JPanel(new WrapLayout(FlowLayout.CENTER));
    resultsContainer.setOpaque(false);
    resultsScroll.setOpaque(false);
    resultsScroll.getViewport().setOpaque(false);
    resultsScroll.setViewportView(resultsContainer);
    resultsContainer.addMouseListener(new AnimationEasterEggListener(this));

    JLabel placeholderLabel = new JLabel(UiStrings.voiceListPlaceholder);
    // The placeholder is a plain label, not a VoiceCard, so every card loop passes over it.
    resultsContainer.add(placeholderLabel);

    JPanel radioBar = new JPanel();
    radioBar.setBackground(Colors.borderColor);
    resultsPanel.add(radioBar, BorderLayout.NORTH);
    GridBagLayout gbl_panel_3 = new GridBagLayout();
    gbl_panel_3.columnWidths = new int[] { 0, 0, 0, 0, 0 };
    gbl_panel_3.rowHeights = new int[] { 0, 0 };
    gbl_panel_3.columnWeights = new double[] { 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
    radioBar.setLayout(gbl_panel_3);

    JLabel lblNewLabel_4 = new JLabel(UiStrings.voiceListTitle);
    lblNewLabel_4.setBorder(new EmptyBorder(5, 10, 7, 10));
    GridBagConstraints gbc_lblNewLabel_4 = new GridBagConstraints();
    gbc_lblNewLabel_4.anchor = GridBagConstraints.NORTHWEST;
    gbc_lblNewLabel_4.insets = new Insets(0, 0, 0, 5);
    gbc_lblNewLabel_4.gridx = 0;
    gbc_lblNewLabel_4.gridy = 0;
    radioBar.add(lblNewLabel_4, gbc_lblNewLabel_4);

    // stop
    JLabel stopButton = new JLabel("\uf04c");
    stopButton.setForeground(Colors.accent);
    stopButton.setFont(Fonts.iconFont);
    stopButton.addMouseListener(new StopPlaybackListener(this));

    GridBagConstraints gbc_lblNewLabel_5 = new GridBagConstraints();
    gbc_lblNewLabel_5.insets = new Insets(0, 0, 0, 5);
    gbc_lblNewLabel_5.gridx = 1;
    gbc_lblNewLabel_5.gridy = 0;
    radioBar.add(stopButton, gbc_lblNewLabel_5);

    autoModeRadio = ToggleFactory.createRadioButton(UiStrings.autoOption);
    GridBagConstraints gbc_chckbxNewCheckBox_1 = new GridBagConstraints();
    gbc_chckbxNewCheckBox_1.anchor = GridBagConstraints.NORTH;
    gbc_chckbxNewCheckBox_1.insets = new Insets(0, 0, 0, 5);
    gbc_chckbxNewCheckBox_1.gridx = 2;
    gbc_chckbxNewCheckBox_1.gridy = 0;
    radioBar.add(autoModeRadio, gbc_chckbxNewCheckBox_1);
    leftGroup.add(autoModeRadio);
    // Auto is the default, so filterVoices selects gap 1 cards until the other option is chosen.
    autoModeRadio.setSelected(true);

    JRadioButton manualModeRadio = ToggleFactory.createRadioButton(UiStrings.otherOption);
    GridBagConstraints gbc_chckbxNewCheckBox_2 = new GridBagConstraints();
    gbc_chckbxNewCheckBox_2.anchor = GridBagConstraints.NORTH;
    gbc_chckbxNewCheckBox_2.gridx = 3;
    gbc_chckbxNewCheckBox_2.gridy = 0;
    radioBar.add(manualModeRadio, gbc_chckbxNewCheckBox_2);
    leftGroup.add(manualModeRadio);

    // Only the auto radio gets this listener. Because both radios share leftGroup, choosing either
    // one changes auto's selected state, so the listener fires in both directions.
    autoModeRadio.addItemListener(new RefreshItemListener(this));

    JLabel startLabel = new JLabel(UiStrings.startLabel);
    GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
    gbc_lblNewLabel_1.fill = GridBagConstraints.HORIZONTAL;
    gbc_lblNewLabel_1.insets = new Insets(0, 0, 5, 5);
    gbc_lblNewLabel_1.gridx = 0;
    gbc_lblNewLabel_1.gridy = 1;
    rightPanel.add(startLabel, gbc_lblNewLabel_1);

    JPanel panelTimer1 = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    GridBagConstraints gbc_panel_1 = new GridBagConstraints();
    gbc_panel_1.insets = new Insets(0, 0, 5, 0);
    gbc_panel_1.fill = GridBagConstraints.BOTH;
    gbc_panel_1.gridx = 1;
    gbc_panel_1.gridy = 1;
    rightPanel.add(panelTimer1, gbc_panel_1);

    startField = new TimeField();
    // Starts at 0 ms; MainWindow replaces this with the app's selection start on open when that
    // value is positive.
    startField.setTime(0L);
    startField.setStepEnabled(true);
    startField.setShortcutEnabled(true);
    startField.setMinimumSize(new Dimension(82, 21));
    panelTimer1.add(startField);
    panelTimer1.add(Box.createHorizontalStrut(10));

    IconButton locateStartIcon = new IconButton("\uf041", true);
    locateStartIcon.setPreferredSize(new Dimension(22, 22));
    locateStartIcon.setBorderVisible(false);
    locateStartIcon.setOpaque(false);
    locateStartIcon.setToolTipText(Tooltips.locateTime);
    locateStartIcon.addMouseListener(new BalanceClickListener(this));
    panelTimer1.add(locateStartIcon);

    JLabel lblNewLabel_2 = new JLabel(UiStrings.rateLabel);
    GridBagConstraints gbc_lblNewLabel_2 = new GridBagConstraints();
    gbc_lblNewLabel_2.fill = GridBagConstraints.HORIZONTAL;
    gbc_lblNewLabel_2.insets = new Insets(0, 0, 5, 5);
    gbc_lblNewLabel_2.gridx = 0;
    gbc_lblNewLabel_2.gridy = 2;
    rightPanel.add(lblNewLabel_2, gbc_lblNewLabel_2);

    JPanel panelFixed = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
    GridBagConstraints gbc_panel_2 = new GridBagConstraints();
    gbc_panel_2.insets = new Insets(0, 0, 5, 0);
    gbc_panel_2.fill = GridBagConstraints.BOTH;
    gbc_panel_2.gridx = 1;
    gbc_panel_2.gridy = 2;
    rightPanel.add(panelFixed, gbc_panel_2);

    fixedRateRadio = ToggleFactory.createRadioButton(UiStrings.fixedRateOption);

    rightGroup.add(fixedRateRadio);
    panelFixed.add(fixedRateRadio);
    // Fixed rate is the default, so updateEndTime and updateDurationHint do nothing until adaptive
    // is chosen.
    fixedRateRadio.setSelected(true);

    JRadioButton adaptiveRadio = ToggleFactory.createRadioButton(UiStrings.adaptiveRateOption);
    rightGroup.add(adaptiveRadio);
    panelFixed.add(adaptiveRadio);

    // A 66-pixel strut in column 0 keeps this row tall enough for the timing panel beside it.
    Component strVertical = Box.createVerticalStrut(66);
    GridBagConstraints gbc_cmbxNewCheckBox = new GridBagConstraints();
    gbc_cmbxNewCheckBox.fill = GridBagConstraints.HORIZONTAL;
    gbc_cmbxNewCheckBox.insets = new Insets(0, 0, 5, 5);
    gbc_cmbxNewCheckBox.gridx = 0;
    gbc_cmbxNewCheckBox.gridy = 3;
    rightPanel.add(strVertical, gbc_cmbxNewCheckBox);

    // panel for timing
    timingPanel = ToggleFactory.createPanel();
    timingPanel.setMinimumSize(new Dimension(30, 60));
    GridBagConstraints gbc_panelTiming = new GridBagConstraints();
    gbc_panelTiming.insets = new Insets(0, 0, 5, 0);
    gbc_panelTiming.fill = GridBagConstraints.BOTH;
    gbc_panelTiming.gridx = 1;
    gbc_panelTiming.gridy = 3;
    rightPanel.add(timingPanel, gbc_panelTiming);
    GridBagLayout gbl_paneltiming = new GridBagLayout();
    gbl_paneltiming.columnWidths = new int[] { 0, 0, 0, 0 };
    gbl_paneltiming.rowHeights = new int[] { 0, 0, 0 };
    gbl_paneltiming.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
    gbl_paneltiming.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
    timingPanel.setLayout(gbl_paneltiming);

    //
    // time field
    //
    JLabel lblNewLabel_6 = new JLabel(UiStrings.durationLabel);
    GridBagConstraints gbc_lblNewLabel_6 = new GridBagConstraints();
    gbc_lblNewLabel_6.anchor = GridBagConstraints.WEST;
    gbc_lblNewLabel_6.insets = new Insets(0, 0, 5, 5);
    gbc_lblNewLabel_6.gridx = 0;
    gbc_lblNewLabel_6.gridy = 0;
    timingPanel.add(lblNewLabel_6, gbc_lblNewLabel_6);

    durationField = new TimeField("00:00:00.000");
    durationField.setMinimumSize(new Dimension(82, 21));
    GridBagConstraints gbc_durationField = new GridBagConstraints();
    gbc_durationField.insets = new Insets(0, 0, 5, 5);
    gbc_durationField.gridx = 1;
    gbc_durationField.gridy = 0;
    timingPanel.add(durationField, gbc_durationField);

    warningLabel = new JLabel(UiStrings.durationWarning);
    warningLabel.setForeground(Colors.warningColor);
    GridBagConstraints gbc_lblNewLabel_7 = new GridBagConstraints();
    gbc_lblNewLabel_7.anchor = GridBagConstraints.WEST;
    gbc_lblNewLabel_7.insets = new Insets(0, 0, 5, 0);
    gbc_lblNewLabel_7.gridx = 2;
    gbc_lblNewLabel_7.gridy = 0;
    timingPanel.add(warningLabel, gbc_lblNewLabel_7);

    JLabel lblNewLabel_8 = new JLabel(UiStrings.endLabel);
    GridBagConstraints gbc_lblNewLabel_8 = new GridBagConstraints();
    gbc_lblNewLabel_8.anchor = GridBagConstraints.WEST;
    gbc_lblNewLabel_8.insets = new Insets(0, 0, 0, 5);
    gbc_lblNewLabel_8.gridx = 0;
    gbc_lblNewLabel_8.gridy = 1;
    timingPanel.add(lblNewLabel_8, gbc_lblNewLabel_8);

    endField = new TimeField("00:00:00.000");
    endField.setStepEnabled(true);
    endField.setMinimumSize(new Dimension(82, 21));
    GridBagConstraints gbc_endField = new GridBagConstraints();
    gbc_endField.insets = new Insets(0, 0, 0, 5);
    gbc_endField.gridx = 1;
    gbc_endField.gridy = 1;
    timingPanel.add(endField, gbc_endField);
    
    IconButton locateEndIcon = new IconButton("\uf041", true);
    locateEndIcon.setPreferredSize(new Dimension(22, 22));
    locateEndIcon.setBorderVisible(false);
    locateEndIcon.setOpaque(false);
    locateEndIcon.setToolTipText(Tooltips.locateTime);
    locateEndIcon.addMouseListener(new UsageClickListener(this));
    GridBagConstraints gbc_locateEndIcon = new GridBagConstraints();
    gbc_locateEndIcon.anchor = GridBagConstraints.WEST;
    gbc_locateEndIcon.gridx = 2;
    gbc_locateEndIcon.gridy = 1;
    timingPanel.add(locateEndIcon, gbc_locateEndIcon);

    JScrollPane scrollPane_3 = new JScrollPane();
    scrollPane_3.setBorder(new EmptyBorder(5, 0, 0, 0));
    scrollPane_3.getVerticalScrollBar().setUI(new XScrollThinUI());
    scrollPane_3.getVerticalScrollBar().setPreferredSize(new Dimension(10, 10));
    scrollPane_3.setPreferredSize(new Dimension(200, 80));
    GridBagConstraints gbc_scrollPane_3 = new GridBagConstraints();
    gbc_scrollPane_3.gridwidth = 2;
    gbc_scrollPane_3.fill = GridBagConstraints.BOTH;
    gbc_scrollPane_3.gridx = 0;
    gbc_scrollPane_3.gridy = 4;
    rightPanel.add(scrollPane_3, gbc_scrollPane_3);

    hintArea = new JTextArea();
    hintArea.setOpaque(false);
    hintArea.setEnabled(false);
    hintArea.setLineWrap(true);
    scrollPane_3.setViewportView(hintArea);

    // The left pane receives 60% of any extra width when the dialog is resized.
    splitPane.setResizeWeight(0.6);

    JPanel southPane = new JPanel(new BorderLayout(0, 0));
    southPane.setBorder(new EmptyBorder(0, 10, 0, 0));
    getContentPane().add(southPane, BorderLayout.SOUTH);

    // Placeholder text until updateStatus writes the count.
    statusLabel = new JLabel("p");
    statusLabel.setForeground(Colors.accent);
    southPane.add(statusLabel, BorderLayout.WEST);

    balanceLabel = new JLabel();
    balanceLabel.setBorder(new EmptyBorder(0, 20, 0, 0));
    southPane.add(balanceLabel, BorderLayout.CENTER);

    JPanel buttonPane = new JPanel();
    buttonPane.setBorder(null);
    buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
    southPane.add(buttonPane, BorderLayout.EAST);

    // help icon
    JLabel iconLabel = new JLabel(" \uf059");
    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
    iconLabel.setFont(Fonts.iconFont);
    iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    iconLabel.addMouseListener(new TtsWebsiteListener(this));
    buttonPane.add(iconLabel);

    JButton cancelButton = new JButton(UiStrings.cancel);
    cancelButton.setPreferredSize(new Dimension(100, 30));
    cancelButton.addActionListener(new CloseDialogListener(this));
    cancelButton.setActionCommand("Cancel");
    buttonPane.add(cancelButton);

    okButton = new JButton(UiStrings.confirm);
    okButton.setPreferredSize(new Dimension(150, 30));
    okButton.addActionListener(new ConfirmListener(this));
    okButton.setActionCommand("OK");
    // Disabled at start. As the root pane's default button, Enter triggers it only once it is
    // enabled.
    okButton.setEnabled(false);
    buttonPane.add(okButton);
    getRootPane().setDefaultButton(okButton);
    
    // event handlers
    clickListener = new ResultClickListener(this);
    // Handles window open (loader, line ruler, initial times) and window close (clip release,
    // latch countdown).
    addWindowListener(new MainWindow(this));
    subtitleArea.addCaretListener(new CaretChangeListener(this));
    startField.addTimeListener(new SliderChangeListener(this));
    endField.addTimeListener(new VolumeChangeListener(this));
    // The adaptive radio shares rightGroup, so switching either way changes fixedRateRadio's state
    // and fires this listener.
    fixedRateRadio.addItemListener(new ServerToggleListener(this));

    // initialization
    timingPanel.setVisible(false);
    hintArea.setText(UiStrings.timingHint);
    hintArea.setCaretPosition(1);
    AppFiles.setupWindow(this);
  }

  /**
   * Formats two figures: the text length, and a second value chosen by config. That value is -9999
   * when config is null, the "party" value when present, and otherwise an estimate from a
   * per-language or default divisor.
   */
  protected final void updateStatus() 
  {
    int currentSize = subtitleArea.getText().length();
    if (config == null) {
      statusLabel.setText(String.format(UiStrings.countFormat, currentSize, -9999));
    } else {

      if (config.has("party")) {
        statusLabel.setText(String.format(UiStrings.countFormat, currentSize, config.get("party").getAsInt()));
      } else {
        // Starts from "default" and is replaced by the current language's entry when config has
        // one.
        int consumed = config.get("default").getAsInt();
        if (config.has(getLanguage())) {
          consumed = config.get(getLanguage()).getAsInt();
        }
        // Integer division rounds down and 1 is added. With 250 characters and a divisor of 100
        // the figure is 250/100 = 2, plus 1 = 3, and empty text still shows 1.
        statusLabel.setText(String.format(UiStrings.countFormat, currentSize, (currentSize / consumed) + 1));
      }
    }
  }

  /**
   * Takes effect only if called before the window closes, since MainWindow checks the field at
   * close time.
   */
  public final void setLatch(CountDownLatch latch) 
  {
    this.doneLatch = latch;
  }

  /**
   * Returns 2 until markConfirmed has run, then 0.
   */
  public final int getStateIndex() {
    return state;
  }

  public final String getLanguage() {
    // Maps the combo index to a code; for example index 2 gives "eng".
    return languageCodes[languageCombo.getSelectedIndex()];
  }

  /**
   * The voice id (the component name) of the first selected card, or "0" when none is selected.
   */
  public final String getSelectedVoiceId() 
  {
    // Returns the first selected card in child order. ResultClickListener deselects every other
    // card when one is clicked.
    for (Component item : resultsContainer.getComponents()) {
      if (item instanceof VoiceCard) {
        VoiceCard card = (VoiceCard) item;
        if (card.isSelected()) {
          return card.getName();
        }
      }
    }
    // "0" when no card is selected, including right after filterVoices clears every selection.
    return "0";
  }

  /**
   * Same search as getSelectedVoiceId but returns the voice name, with "-" when none is selected.
   */
  public final String getSelectedVoiceName() 
  {
    for (Component item : resultsContainer.getComponents()) {
      if (item instanceof VoiceCard) {
        VoiceCard card = (VoiceCard) item;
        if (card.isSelected()) {
          return card.getVoiceName();
        }
      }
    }
    // "-" under the same conditions in which getSelectedVoiceId returns "0".
    return "-";
  }

  public final String getText() {
    return subtitleArea.getText();
  }

  /**
   * Estimates speaking time in milliseconds from the text size and a
   * characters-or-words-per-minute rate taken from the voice cards.
   */
  private long estimateDuration(String language) {
    // check existing text
    if (subtitleArea.getText().replaceAll("\\s", "")
        .trim().equals("")) {
      // Text made only of whitespace counts as empty, so the estimate is 0 and updateEndTime sets
      // the end equal to the start.
      return 0L;
    }
    
    float average = 0;
    float midCpm = 0;
    int count = 0;
    // Only visible cards count, that is, those left shown by filterVoices; a selected card that is
    // hidden does not contribute.
    for (Component item : resultsContainer.getComponents()) {
      if (item.isVisible() && item instanceof VoiceCard) {
        VoiceCard card = (VoiceCard) item;
        // Takes the rate of the first visible selected card. Because the test is midCpm == 0, a
        // selected card whose rate is 0 is treated as if no card were selected.
        if (midCpm == 0 && card.isSelected()) {
          midCpm = card.getCpm();
        }
        average += card.getCpm();
        count++;
      }
    }
    // With no usable selection, the mean rate of all visible cards is used instead.
    if (midCpm == 0)
      midCpm = average / count;
    // For these CJK codes the raw text length is the count, whitespace and punctuation included.
    // For example, 300 characters at 200 per minute give 300 / 200 * 60000 = 90000 ms.
    if (language.matches("(cmn|yue|jpn|kor)")) {
      // CJK: count characters
      return (long) ((float) subtitleArea.getText().length() / midCpm * 60000);
    } else {
      // others: count words
      String[] words = subtitleArea.getText()
          .replaceAll("[\n\t,\\.\\?\\!\\-\\+\"\\(\\):？！，。：；“”=]", " ")
          .split(" +");
      // Other languages replace the listed punctuation and line breaks with spaces and split on
      // runs of spaces. For example, "Hello, world." becomes "Hello  world ", which gives 2 words
      // because split drops the trailing empty string; at 120 per minute that is 2 / 120 * 60000 =
      // 1000 ms.
      return (long) ((float) words.length / midCpm * 60000);
    }
  }

  public final boolean isFixedRate() {
    return fixedRateRadio.isSelected();
  }

  /**
   * Read straight from the start field, in milliseconds.
   */
  public final long getStartMs() {
    return startField.getTime();
  }

  /**
   * Computed from the two time fields, not from durationField; for example, start 5000 and end
   * 95000 give 90000.
   */
  public final long getDurationMs() {
    return endField.getTime() - startField.getTime();
  }

  // shows only the voices of the selected category and language
  void filterVoices() {
    // Stops and closes any playing preview, since the selection is about to be cleared. The clip
    // field stays set, so previewVoice reopens the same Clip.
    if (clip != null) {
      clip.stop();
      clip.close();
    }
    // Auto mode keeps cards with gap 1, the other mode keeps gap 2.
    int gap = autoModeRadio.isSelected() ? 1 : 2;
    for (Component comp : resultsContainer.getComponents()) {
      if (comp instanceof VoiceCard) {
        VoiceCard card = (VoiceCard) comp;
        // The lang value must contain the code wrapped in hyphens, so "-eng-" matches a value such
        // as "-cmn-eng-" but not a bare "eng".
        if (card.getGap() == gap && 
            card.getData().get("lang").getAsString().contains("-" + getLanguage() + "-")) { 
          card.setVisible(true);
        } else {
          card.setVisible(false);
        }
        // Every card is deselected, shown or hidden, so after any language or mode change no voice
        // is chosen until the user clicks one.
        card.setSelected(false);
      }
    }
    // Revalidation makes WrapLayout reflow the rows after the visibility changes.
    resultsContainer.revalidate();
  }

  /**
   * Acts only in adaptive mode. For example, with start 5000 and an estimate of 90000 the end
   * becomes 95000, and its minimum becomes 6000, one second past the start.
   */
  void updateEndTime() {
    if (!fixedRateRadio.isSelected()) {
      endField.setMinTime(startField.getTime() + 1000L);
      endField.setTime(startField.getTime() + estimateDuration(getLanguage()));
      warningLabel.setVisible(true);
    }
  }

  /**
   * Adaptive mode only: the hint shows a range of 0.4 to 1.6 times the estimate, so 90000 ms gives
   * 36000 to 144000 ms.
   */
  void updateDurationHint() {
    if (!fixedRateRadio.isSelected()) {
      long duration = estimateDuration(getLanguage());
      hintArea.setText(String.format(UiStrings.durationRangeFormat, 
          TimeFormat.format((long) (duration * 0.4F), 401, 0.0F),
          TimeFormat.format((long) (duration * 1.6F), 401, 0.0F)));
    }
  }

  // the requested value is ignored; the state is always set to 0
  void markConfirmed(int requested) {
    state = 0;
  }

  /**
   * Plays tts/<name>.wav from the app files if it exists, after stopping whatever was playing. The
   * log line prints even when no file is found.
   */
  void previewVoice(String name) {
    if (clip != null) {
      clip.stop();
      clip.close();
    }
    
    File previewFile = AppFiles.getFile("tts", name + ".wav");
    if (previewFile.exists()) {
      try (AudioInputStream audioIn = AudioSystem.getAudioInputStream(previewFile)) {
        // A single Clip is created on first use and reused; each preview opens it again after the
        // previous close.
        if (clip == null) {
          clip = AudioSystem.getClip();
        }
        // Clip.open loads the audio data, so the stream closing at the end of the try block does
        // not cut playback short.
        clip.open(audioIn);
        clip.start();
      } catch (Exception e1) {
        // Any failure, such as an unsupported format, is printed and swallowed; the dialog keeps
        // running without sound.
        e1.printStackTrace();
      }
    }
    System.out.println("Preview voice " + name);
  }

  void markWavReady() {
    // Sets a name marker on the results panel and recolors the start field; nothing in this class
    // reads the marker.
    resultsContainer.setName("wavok");
    startField.setForeground(Colors.accent);
  }

  void refreshDuration() {
    // Writes end minus start into durationField and hides the warning that updateEndTime shows.
    durationField.setTime(endField.getTime() - startField.getTime());
    warningLabel.setVisible(false);
  }

}
