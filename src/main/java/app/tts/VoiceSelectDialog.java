/*
 * Modal dialog for choosing a text-to-speech voice, language, text source and format. The
 * constructor builds the layout with a loading label in the voice list and the OK button disabled.
 * On open, DialogWindowListener starts ServerLoadThread, which fills the list with VoiceCard
 * components, sets price and enables OK. Listeners keep the visible cards, the count label and the
 * preview text in step with the controls, and they share the preview Clip held in clip. Callers
 * read the choices through the public getters, and getStateIndex reports 0 only after
 * markConfirmed has run.
 */
package app.tts;

import common.Colors;
import common.SubtitleItem;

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
import java.util.ArrayList;
import java.util.Iterator;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import app.views.ui.XScrollThinUI;
import org.jdesktop.swingx.WrapLayout;

import sun.swing.SwingUtilities2;

import timeline.Timeline;
import util.AppFiles;
import widgets.RoundedPanel;
import widgets.ToggleFactory;
import style.Fonts;
import icons.Icons;
import Constants.AppStrings;
import Constants.UiStrings;

public final class VoiceSelectDialog extends JDialog {

	private final ButtonGroup voiceGroup = new ButtonGroup();
	private final ButtonGroup formatGroup = new ButtonGroup();
	int state = 2;
	JComboBox langBox;
	/**
	 * While autoRadio is selected, voice cards with gap 1 are shown; otherwise cards with gap 2
	 * are shown.
	 */
	JRadioButton autoRadio;
	JRadioButton manualRadio;
	JPanel voiceList;
	JButton okButton;
	/**
	 * Null unless the constructor got a non-empty list. A null value makes the window-open handler
	 * lock the mode box to all subtitles.
	 */
	ArrayList items;
	MouseAdapter voiceMouse;
	JLabel countLabel;
	/**
	 * Price table from the server; it stays null until ServerLoadThread stores it.
	 */
	JsonObject price;
	JPanel voicePanel;
	JCheckBox skipBox;
	JTextArea previewArea;
	JComboBox modeBox;
	/**
	 * Preview clip shared by playPreview and by the stop, language, server-load and close
	 * handlers. Once created, it is reused for later previews.
	 */
	Clip clip;

	/**
	 * Sums the subtitle text lengths from the whole timeline when the mode box is not on index 0.
	 * Otherwise it sums them from items, giving 0 when items is null. The total is then shown with
	 * a billed amount.
	 */
	protected final void updateCountLabel() {
		int characters = 0;
		if (modeBox.getSelectedIndex() != 0) {
			for (Iterator iterator = Timeline.getInstance().getItems()
					.iterator(); iterator.hasNext();) {
				SubtitleItem item = (SubtitleItem) iterator.next();
				characters += item.getText(false, null)
						.length();
			}
		} else {
			if (items != null) {
				for (Iterator iterator = items.iterator(); iterator.hasNext();) {
					SubtitleItem item = (SubtitleItem) iterator.next();
					characters += item.getText(false, null)
							.length();
				}
			}
		}
		if (price != null) {
			int billed = 1;
			// With a "party" entry, the label shows that entry's value as given and computes no
			// amount.
			if (price.has("party")) {
				countLabel.setText(String
						.format(UiStrings.countFormat,
								characters, price
										.get("party").getAsInt()));
			} else {
				// Per-language price overrides "default". Billed amount is 1 + characters /
				// charactersPerUnit with integer division, e.g. 250 chars at 100 per unit gives 3. A
				// charactersPerUnit of 0 would throw.
				int charactersPerUnit = price.get("default").getAsInt();
				if (price.has(this.getLangCode())) {
					charactersPerUnit = price.get(this
							.getLangCode()).getAsInt();
				}
				billed += (characters / charactersPerUnit);
				countLabel.setText(String
						.format(UiStrings.countFormat,
								characters, billed));
			}
		} else {
			// Without a price table, the label shows the character count with the constant -9999
			// as the second value.
			countLabel.setText(String.format(
					UiStrings.countFormat, characters, -9999));
		}
	}

	// 初始为 2，用户确认后为 0
	public final int getStateIndex() {
		return state;
	}

	public final String getLangCode() {
		// AsrDialog.languageCodes must have the same order and length as AsrDialog.languageNames in
		// langBox.
		return AsrDialog.languageCodes[langBox.getSelectedIndex()];
	}

	/**
	 * Returns the voice id (the component name) of the first selected card, or "0" when none is
	 * selected; StartButtonListener checks for that value.
	 */
	public final String getSelectedVoiceId() {
		for (int i = 0; i < voiceList.getComponents().length; i++) {
			Component c = voiceList.getComponents()[i];
			if (c instanceof VoiceCard) {
				VoiceCard card = (VoiceCard) c;
				if (card.isSelected()) {
					return card.getName();
				}
			}
		}
		return "0";
	}

	/**
	 * Returns the voice name of the first selected card, or "-" when none is selected.
	 */
	public final String getSelectedVoiceName() {
		for (int i = 0; i < voiceList.getComponents().length; i++) {
			Component c = voiceList.getComponents()[i];
			if (c instanceof VoiceCard) {
				VoiceCard card = (VoiceCard) c;
				if (card.isSelected()) {
					return card.getVoiceName();
				}
			}
		}
		return "-";
	}

	public final boolean isManualFormat() {
		return manualRadio.isSelected();
	}

	public final boolean isSkipChecked() {
		return skipBox.isSelected();
	}

	/**
	 * Index 0 returns the stored items reference, which may be null. Otherwise it returns a new
	 * list filled from the timeline, so later additions or removals in the timeline list do not
	 * change it.
	 */
	public final ArrayList getItems() {
		if (modeBox.getSelectedIndex() == 0) {
			return items;
		} else {
			ArrayList copy = new ArrayList();
			copy.addAll(Timeline.getInstance()
					.getItems());
			return copy;
		}
	}

	/**
	 * Builds the main panel in GridBag rows 0 to 5: source mode, language, voice panel, format
	 * options, preview text and count label. The buttons go in the south pane.
	 */
	public VoiceSelectDialog(ArrayList items) {
		JLabel label_1;
		JPanel panel;
		JPanel panel_1;
		// Empty lists are treated like null, so the field only ever holds a non-empty list.
		if (items != null && !items.isEmpty()) {
			this.items = items;
		}
		setIconImage(Icons.appIcon);
		setTitle(AppStrings.ttsTitle);
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(Colors.panelBackground);
		// The default size is 480 by 570. It is widened further down if the labels and format
		// options need more room.
		setBounds(100, 100, 480, 570);
		this.setMinimumSize(new Dimension(350, 500));

		// labelWidth starts at 100 and grows to the widest measured label in the left column.
		int labelWidth = 100;
		{
			panel = new JPanel();
			getContentPane().add(panel,
					BorderLayout.CENTER);
			panel.setBorder(new EmptyBorder(10,
					10, 10, 10));
			panel.setMinimumSize(new Dimension(
					320, 100));
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] {
					0, 0, 0 };
			gbl_panel.rowHeights = new int[] {
					0, 0, 0, 0, 0, 0, 0 };
			// Column 1 and row 2 take all extra space, so the voice panel grows with the dialog.
			gbl_panel.columnWeights = new double[] {
					0.0, 1.0, Double.MIN_VALUE };
			gbl_panel.rowWeights = new double[] {
					0.0, 0.0, 1.0, 0.0, 0.0, 0.0,
					Double.MIN_VALUE };
			panel.setLayout(gbl_panel);
		}

		{
			label_1 = new JLabel(UiStrings.sourceLabel);
			int width = SwingUtilities2
					.getFontMetrics(label_1,
							label_1.getFont())
					.stringWidth(label_1.getText());
			if (width > labelWidth)
				labelWidth = width;
			GridBagConstraints cs = new GridBagConstraints();
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.insets = new Insets(0, 0, 5, 5);
			cs.gridx = 0;
			cs.gridy = 0;
			panel.add(label_1, cs);
		}

		{
			// Index 0 means selected items and index 1 means all subtitles. updateCountLabel,
			// getItems and the window-open handler rely on these positions.
			modeBox = new JComboBox();
			modeBox.setModel(
					new DefaultComboBoxModel(
							new String[] {
									UiStrings.selectedItems,
									AppStrings.allSubtitles }));
			modeBox.addItemListener(
					new ModeChangeListener(this));
			GridBagConstraints cs = new GridBagConstraints();
			cs.insets = new Insets(0,
					0, 5, 0);
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.gridx = 1;
			cs.gridy = 0;
			panel.add(modeBox, cs);
		}

		{
			label_1 = new JLabel(UiStrings.languageLabel);
			int width = SwingUtilities2
					.getFontMetrics(label_1,
							label_1.getFont())
					.stringWidth(label_1.getText());
			if (width > labelWidth)
				labelWidth = width;
			GridBagConstraints cs = new GridBagConstraints();
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.insets = new Insets(0, 0, 5, 5);
			cs.gridx = 0;
			cs.gridy = 1;
			panel.add(label_1, cs);
		}

		{
			langBox = new JComboBox();
			langBox.setModel(
					new DefaultComboBoxModel(
							AsrDialog.languageNames));
			langBox.addItemListener(
					new LangChangeListener(this));
			GridBagConstraints cs = new GridBagConstraints();
			cs.anchor = GridBagConstraints.WEST;
			cs.insets = new Insets(0,
					0, 5, 0);
			cs.gridx = 1;
			cs.gridy = 1;
			panel.add(langBox, cs);
		}

		{
			// This rounded panel is the one whose animation DialogWindowListener resets and starts
			// when the window opens.
			voicePanel = new RoundedPanel(3);
			voicePanel.setLayout(
					new BorderLayout(0, 0));
			voicePanel.setBackground(
					Colors.panelBackground);
			voicePanel.setBorder(
					new LineBorder(
							Colors.borderColor,
							1, true));
			GridBagConstraints cs = new GridBagConstraints();
			cs.fill = GridBagConstraints.BOTH;
			cs.gridwidth = 2;
			cs.insets = new Insets(0, 0, 5, 0);
			cs.gridx = 0;
			cs.gridy = 2;
			panel.add(voicePanel, cs);
		}

		{
			JScrollPane scrollPane_1 = new JScrollPane();
			voicePanel.add(scrollPane_1,
					BorderLayout.CENTER);
			scrollPane_1.setBorder(null);
			{
				// WrapLayout moves voice cards onto new rows as the available width shrinks.
				voiceList = new JPanel(
						new WrapLayout(FlowLayout.CENTER));
				voiceList.setOpaque(false);
				scrollPane_1.setOpaque(false);
				scrollPane_1.getViewport()
						.setOpaque(false);
				scrollPane_1.setViewportView(
						voiceList);
				voiceList.addMouseListener(
						new ClickCountListener(
								this));
				// This loading label stays until ServerLoadThread clears the list.
				JLabel label = new JLabel(
						UiStrings.loading);
				voiceList.add(label);
			}
		}

		{
			panel_1 = new JPanel();
			panel_1.setBackground(Colors.borderColor);
			voicePanel.add(panel_1,
					BorderLayout.NORTH);
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[] {
					0, 0, 0, 0, 0 };
			gbl_panel_1.rowHeights = new int[] {
					0, 0 };
			// Only column 0 takes extra width, which pushes the stop icon and both radios to the
			// right edge.
			gbl_panel_1.columnWeights = new double[] {
					1.0, 0.0, 0.0, 0.0,
					Double.MIN_VALUE };
			gbl_panel_1.rowWeights = new double[] {
					0.0, Double.MIN_VALUE };
			panel_1.setLayout(gbl_panel_1);
		}

		{
			label_1 = new JLabel(
					UiStrings.voiceLabel);
			label_1.setBorder(new EmptyBorder(
					5, 10, 7, 10));
			GridBagConstraints cs = new GridBagConstraints();
			cs.anchor = GridBagConstraints.NORTHWEST;
			cs.insets = new Insets(0,
					0, 0, 5);
			cs.gridx = 0;
			cs.gridy = 0;
			panel_1.add(label_1, cs);
		}

		{
			// An icon-font glyph; pressing it stops the preview clip through PressStopListener.
			label_1 = new JLabel("\uf04c");
			label_1.setForeground(Colors.accent);
			label_1.setFont(Fonts.iconFont);
			label_1.addMouseListener(
					new PressStopListener(
							this));
			GridBagConstraints cs = new GridBagConstraints();
			cs.insets = new Insets(0,
					0, 0, 5);
			cs.gridx = 1;
			cs.gridy = 0;
			panel_1.add(label_1, cs);
		}

		{
			autoRadio = ToggleFactory
					.createRadioButton(UiStrings.autoOption);
			GridBagConstraints cs = new GridBagConstraints();
			cs.anchor = GridBagConstraints.NORTH;
			cs.insets = new Insets(0,
					0, 0, 5);
			cs.gridx = 2;
			cs.gridy = 0;
			panel_1.add(autoRadio, cs);
			// autoRadio and otherRadio share voiceGroup, so only one of them is selected at a
			// time.
			voiceGroup.add(autoRadio);
			autoRadio.setSelected(true);
		}

		{
			JRadioButton otherRadio = ToggleFactory
					.createRadioButton(UiStrings.otherOption);
			GridBagConstraints cs = new GridBagConstraints();
			cs.anchor = GridBagConstraints.NORTH;
			cs.gridx = 3;
			cs.gridy = 0;
			panel_1.add(otherRadio, cs);
			voiceGroup.add(otherRadio);

			// The listener is attached to autoRadio only. An item listener there fires on both
			// selection and deselection, so switching to otherRadio is also reported.
			autoRadio.addItemListener(
					new ComboChangeListener(
							this));
		}

		{
			label_1 = new JLabel(UiStrings.formatLabel);
			int width = SwingUtilities2
					.getFontMetrics(label_1,
							label_1.getFont())
					.stringWidth(label_1.getText());
			if (width > labelWidth)
				labelWidth = width;
			GridBagConstraints cs = new GridBagConstraints();
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.insets = new Insets(0, 0, 5, 5);
			cs.gridx = 0;
			cs.gridy = 3;
			panel.add(label_1, cs);
		}

		JPanel panel_2 = new JPanel(
				new FlowLayout(FlowLayout.LEADING,
						0, 0));
		{
			GridBagConstraints cs = new GridBagConstraints();
			cs.insets = new Insets(0,
					0, 5, 0);
			cs.fill = GridBagConstraints.BOTH;
			cs.gridx = 1;
			cs.gridy = 3;
			panel.add(panel_2, cs);
		}

		// optionsWidth sums the measured text widths of the two format radios and the skip
		// checkbox.
		int optionsWidth = 0;
		{
			manualRadio = ToggleFactory
					.createRadioButton(UiStrings.manualFormat);
			int width = SwingUtilities2
					.getFontMetrics(manualRadio,
							manualRadio.getFont())
					.stringWidth(manualRadio
							.getText());
			optionsWidth += width;
			formatGroup.add(manualRadio);
			panel_2.add(manualRadio);
			// Manual format is the default, matching the hint text and hidden skip box set at the
			// end of the constructor.
			manualRadio.setSelected(true);
		}

		{
			JRadioButton alternativeRadio = ToggleFactory
					.createRadioButton(UiStrings.alternativeFormat);
			int width = SwingUtilities2
					.getFontMetrics(alternativeRadio,
							alternativeRadio.getFont())
					.stringWidth(alternativeRadio
							.getText());
			optionsWidth += width;
			formatGroup.add(alternativeRadio);
			panel_2.add(alternativeRadio);
		}

		{
			skipBox = ToggleFactory
					.checkBox(UiStrings.skipOption);
			int width = SwingUtilities2
					.getFontMetrics(skipBox,
							skipBox.getFont())
					.stringWidth(skipBox
							.getText());
			optionsWidth += width;
			// The skip box starts checked but hidden; it is shown only while the alternative
			// format is selected.
			skipBox.setSelected(true);
			panel_2.add(skipBox);
		}
		// The sum is compared with the default width of 480. For example, labelWidth 100 plus 135
		// plus options 300 gives 535, which exceeds 480, so the width becomes 535 and the height
		// stays 570.
		if (labelWidth + 135 + optionsWidth > 480)
			this.setSize(labelWidth + 135 + optionsWidth, 570);

		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(
					new EmptyBorder(5, 0, 0, 0));
			scrollPane.getVerticalScrollBar()
					.setUI(new XScrollThinUI());
			scrollPane.getVerticalScrollBar()
					.setPreferredSize(
							new Dimension(
									10, 10));
			scrollPane.setPreferredSize(
					new Dimension(200, 80));
			GridBagConstraints cs = new GridBagConstraints();
			cs.insets = new Insets(0,
					0, 5, 0);
			cs.gridwidth = 2;
			cs.fill = GridBagConstraints.BOTH;
			cs.gridx = 0;
			cs.gridy = 4;
			panel.add(scrollPane, cs);
			{
				// The disabled, transparent text area only displays the format hints set here and
				// by TextModeListener.
				previewArea = new JTextArea();
				previewArea.setOpaque(false);
				previewArea.setEnabled(false);
				previewArea.setLineWrap(true);
				scrollPane.setViewportView(
						previewArea);
			}
		}

		{
			// This initial text lasts until updateCountLabel runs, at the latest when
			// ServerLoadThread finishes.
			countLabel = new JLabel("p");
			countLabel.setForeground(
					Colors.textColor);
			GridBagConstraints cs = new GridBagConstraints();
			cs.fill = GridBagConstraints.HORIZONTAL;
			cs.gridwidth = 2;
			cs.insets = new Insets(0,
					0, 0, 5);
			cs.gridx = 0;
			cs.gridy = 5;
			panel.add(countLabel, cs);
		}

		JPanel buttonPane = new JPanel();
		{
			buttonPane.setLayout(
					new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane,
					BorderLayout.SOUTH);

			{
				// An icon-font glyph with a hand cursor; clicks on it are handled by
				// TtsWebLinkListener.
				label_1 = new JLabel(" \uF059");
				label_1.setHorizontalAlignment(
						SwingConstants.CENTER);
				label_1.setFont(Fonts.iconFont);
				label_1.setCursor(
						Cursor.getPredefinedCursor(
								Cursor.HAND_CURSOR));
				label_1.addMouseListener(
						new TtsWebLinkListener(
								this));
				buttonPane.add(label_1);
			}

			JButton cancelButton = new JButton(
					UiStrings.cancel);
			cancelButton.setPreferredSize(
					new Dimension(100, 30));
			cancelButton.addActionListener(
					new CloseButtonListener(
							this));
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);

			{
				okButton = new JButton(
						UiStrings.start);
				okButton.setPreferredSize(
						new Dimension(150, 30));
				okButton.addActionListener(
						new StartButtonListener(
								this));
				okButton.setActionCommand("OK");
				// OK stays disabled until ServerLoadThread enables it. It is also the root pane's
				// default button, so Enter triggers it once enabled.
				okButton.setEnabled(false);
				buttonPane.add(okButton);
				getRootPane()
						.setDefaultButton(
								okButton);
			}
		}

		// One shared mouse listener, which ServerLoadThread attaches to each VoiceCard it creates.
		// It must exist before the window opens, because loading starts then.
		voiceMouse = new VoiceCardSelectListener(
				this);

		addWindowListener(
				new DialogWindowListener(this));
		// The listener is added after manualRadio was already selected, so it does not fire for
		// that first selection. The matching hint and skip box state are therefore set directly
		// below.
		manualRadio.addItemListener(
				new TextModeListener(this));
		previewArea.setText(UiStrings.manualFormatHint);
		skipBox.setVisible(false);
		previewArea.setCaretPosition(1);
		AppFiles.setupWindow(this);
	}

	// 用户确认后将状态置为 0
	void markConfirmed(int code) {
		state = 0;
	}

	// 播放本地已下载的配音员试听样本
	void playPreview(String voice) {
		// Any running clip is stopped and closed first. The same Clip object is then reopened for
		// the new file, so a new one is fetched only when clip is null.
		if (clip != null) {
			clip.stop();
			clip.close();
		}
		// Samples are looked up as the voice id plus ".wav" in the tts folder. A missing file
		// plays nothing, but the log line is still printed.
		File file = AppFiles.getFile("tts", voice + ".wav");
		if (file.exists()) {
			// The try-with-resources closes the input stream after the clip opens it. Errors from
			// decoding, getting or opening the clip are printed, and no sound is played.
			try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file)) {
				if (clip == null) {
					clip = AudioSystem.getClip();
				}
				clip.open(audioInputStream);
				clip.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("Preview voice " + voice);
	}

}
