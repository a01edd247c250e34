/*
 * Builds a modal form for a translation: the engine, the source and target languages and a mode
 * box, above a count of items and characters. The language combos are filled from langNames, so a
 * selected index i maps to langCodes.get(i). The run button hands the dialog itself to
 * TranslationSubmitThread. The controls are package-private, so that thread can switch them over
 * to the status label and progress bar.
 */
package translate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

import Constants.AppStrings;
import Constants.UiStrings;
import common.SubtitleItem;
import icons.Icons;
import util.AppFiles;

/**
 * Translates the texts of subtitle items: the engine, the two languages and the mode. The run
 * button starts TranslationSubmitThread, which hides the buttons, shows the status and the
 * progress bar while it runs, and closes the dialog once the texts are replaced.
 */
public final class TransDialog extends JDialog {

	/** The languages of the translation service; langCodes.get(i) is the code of langNames[i]. */
	static final List<String> langCodes = List.of("eng", "spa", "cmn", "jpn", "kor", "fra", "deu");
	/**
	 * Must stay in the same order and length as langCodes, because combo indexes are read as
	 * indexes into that list.
	 */
	static final String[] langNames = { UiStrings.english, UiStrings.spanish, UiStrings.mandarin, UiStrings.japanese,
			UiStrings.korean, UiStrings.french, UiStrings.german };

	private final ArrayList<SubtitleItem> subtitles;

	JComboBox<String> serverCombo = new JComboBox<>(new String[] { UiStrings.transServer });
	JComboBox<String> fromCombo = new JComboBox<>(langNames);
	JComboBox<String> toCombo = new JComboBox<>(langNames);
	JCheckBox modeBox = new JCheckBox(UiStrings.transModeA);
	JLabel infoLabel = new JLabel();
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JButton runButton = new JButton(UiStrings.transRun);
	JButton closeButton = new JButton(UiStrings.close);
	JLabel statusLabel = new JLabel(UiStrings.translating);
	JProgressBar progressBar = new JProgressBar();

	public TransDialog(ArrayList<SubtitleItem> subtitles) {
		this.subtitles = subtitles;
		setIconImage(Icons.appIcon);
		setTitle(AppStrings.transLog);
		// Application-modal: setVisible(true) blocks its caller until the dialog is disposed,
		// while translation runs on its own thread.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel form = new JPanel(new GridLayout(0, 2, 8, 6));
		form.setBorder(new EmptyBorder(10, 10, 4, 10));
		form.add(new JLabel(UiStrings.engineLabel));
		form.add(serverCombo);
		form.add(new JLabel(UiStrings.fromLabel));
		form.add(fromCombo);
		form.add(new JLabel(UiStrings.toLabel));
		form.add(toCombo);
		form.add(new JLabel(UiStrings.modeLabel));
		form.add(modeBox);
		// The target starts at index 1 and the source at 0, so the two languages never start
		// equal.
		toCombo.setSelectedIndex(1);
		getContentPane().add(form, BorderLayout.CENTER);

		// Line breaks count as characters, because getText(false, null) keeps them. For the items
		// "ab" and "c\nd" the label shows 2 items and 5 characters.
		int characters = 0;
		for (SubtitleItem item : subtitles) {
			characters += item.getText(false, null).length();
		}
		infoLabel.setText(String.format(UiStrings.transInfoFormat, subtitles.size(), characters));
		infoLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
		// These stay hidden until a run starts. The bar is indeterminate, since no per-item
		// progress is counted here.
		statusLabel.setVisible(false);
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		runButton.addActionListener(event -> new TranslationSubmitThread(this).start());
		closeButton.addActionListener(event -> dispose());
		buttonPanel.add(statusLabel);
		buttonPanel.add(progressBar);
		buttonPanel.add(closeButton);
		buttonPanel.add(runButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(infoLabel, BorderLayout.NORTH);
		south.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Enter in the dialog presses run.
		getRootPane().setDefaultButton(runButton);
		pack();
		// Comes after pack, so the final size is known when the dialog is centred on the main
		// frame.
		AppFiles.setupWindow(this);
	}

	/**
	 * The items whose texts are translated.
	 */
	public ArrayList<SubtitleItem> getSubtitles() {
		// Returns the list passed to the constructor, not a copy, so changes to it are shared with
		// the caller.
		return subtitles;
	}
}
