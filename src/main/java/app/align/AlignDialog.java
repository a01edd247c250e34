/*
 * Builds the modal form where the user picks an alignment language and one server, and shows the
 * audio length with its price. The dialog only lays out widgets. The listener and thread classes
 * beside it fill the server list, refresh the total, and set result and selectedServer. Callers
 * construct it, call setVisible(true), and then read getMode, getLanguage and getServer. priceInfo
 * stays null and OK stays disabled until LoadServersThread has read the server configuration.
 */
package app.align;

import Client.AudioTools;

import common.Colors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import Constants.UiStrings;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import app.main.AppContext;
import org.jdesktop.swingx.VerticalLayout;

import icons.Icons;
import style.Fonts;
import util.AppFiles;

/**
 * Modal dialog for choosing the language and server for automatic alignment. It also shows the
 * length and price of the audio to be aligned. AlignThread reads getMode, getLanguage and getServer
 * after it closes.
 */
public final class AlignDialog extends JDialog {
	
	/**
	 * Supplies two arrays that are read in parallel. languageNames fills the combo box, and
	 * getLanguage uses the selected position to index languageCodes, so both arrays must keep the
	 * same order and length.
	 */
	private AudioTools languages = new AudioTools();

	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Price table from the server configuration. It holds a "default" per-hour rate, optional
	 * rates keyed by language code, and an optional "demo" array of media id prefixes. It is null
	 * until LoadServersThread sets it.
	 */
	JsonObject priceInfo;
	
	/**
	 * Stays CANCEL_OPTION unless ConfirmListener sets OK_OPTION. Closing the window or pressing
	 * Cancel leaves it unchanged, so AlignThread starts nothing.
	 */
	int result = JOptionPane.CANCEL_OPTION;
	
	JButton okButton;
	
	JComboBox languageBox;
	JPanel serverListPanel;
	private JLabel serverListHeader;
	
	/**
	 * ConfirmListener fills this from the first selected server panel. It stays null if no panel
	 * is selected.
	 */
	JsonObject selectedServer;
	
	JLabel helpLabel;
	/**
	 * Its component name carries the current media id, set by LoadServersThread, and
	 * refreshDuration matches that name against the demo prefixes.
	 */
	JLabel durationLabel;
	
	/**
	 * Recomputes the total line from the selection range and the price table. It runs on each
	 * language change and once after the servers load.
	 */
	protected final void refreshDuration() {
		long maxDuration = AppContext.getInstance().getMedia().getDuration();
		long startMs = 0;
		long endMs = maxDuration;
		// A selection bound of -1 means no bound is set, so the range falls back to the whole
		// media.
		if (AppContext.getInstance().getSelectionStart() != -1) {
			startMs = AppContext.getInstance().getSelectionStart();
		}
		if (AppContext.getInstance().getSelectionEnd() != -1) {
			endMs = AppContext.getInstance().getSelectionEnd();
		}
		if (this.priceInfo != null) {
			// For the per-hour rate, the entry for the selected language code wins over "default".
			int priceValue = this.priceInfo.get("default").getAsInt();
			if (this.priceInfo.has(getLanguage())) {
				priceValue = this.priceInfo.get(getLanguage()).getAsInt();
			}
			boolean demoMedia = false;
			long audioMillis = endMs - startMs;
			// Hours times rate, truncated to an int. Example: a 90-minute range is 5,400,000 ms,
			// or 1.5 hours. At a rate of 10 the price is 15, and at a rate of 3 it is 4, because
			// 4.5 is truncated.
			int price = (int)(audioMillis / 3600000f * priceValue);
			
			// media ids starting with a demo prefix are charged the minimum
			if (this.priceInfo.has("demo")) {
				for (JsonElement prefix : this.priceInfo.get("demo").getAsJsonArray()) {
					// Uses the media id stored as the label's name, and the first matching prefix
					// ends the search.
					if (this.durationLabel.getName().startsWith(prefix.getAsString())) {
						demoMedia = true;
						break;
					}
				}
			}
			if (demoMedia) {
				price = 1;
			}
			// Seconds are whole, because the milliseconds are divided as integers.
			this.durationLabel.setText(String.format(UiStrings.totalFormat, audioMillis / 1000, price));
		} else {
			// Until prices arrive, the total shows the length with "-" in place of a price.
			this.durationLabel.setText(String.format(UiStrings.totalFormat, (endMs - startMs) / 1000, "-"));
		}
	}
	
	public final int getMode() {
		return this.result;
	}
	public final String getLanguage() {
		// Maps the selected index of the name list to the code at the same index.
		return this.languages.languageCodes[this.languageBox.getSelectedIndex()];
	}
	public final JsonObject getServer() {
		return this.selectedServer;
	}
	
	public AlignDialog() {
		setIconImage(Icons.appIcon);
		setResizable(false);
		setTitle(UiStrings.alignTitle);
		// Application modal, so setVisible in AlignThread blocks until the dialog is disposed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(Colors.panelBackground);
		setBounds(100, 100, 400, 270);
		getContentPane().setLayout(new BorderLayout());
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// Two columns, with column 1 stretching. Row 1, the server list, takes all extra height,
		// so the list grows while the language row and the total stay fixed.
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[] {0, 0, 0};
		gbl_contentPanel.rowHeights = new int[] {0, 0, 0, 0, 0};
		gbl_contentPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		this.contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel languageLabel = new JLabel(UiStrings.languageLabel);
			GridBagConstraints gbc_languageLabel = new GridBagConstraints();
			gbc_languageLabel.fill = GridBagConstraints.HORIZONTAL;
			gbc_languageLabel.insets = new Insets(0, 0, 5, 5);
			gbc_languageLabel.gridx = 0;
			gbc_languageLabel.gridy = 0;
			this.contentPanel.add(languageLabel, gbc_languageLabel);
		}
		{
			this.languageBox = new JComboBox();
			this.languageBox.setFocusable(false);
			this.languageBox.setModel(new DefaultComboBoxModel(this.languages.languageNames));
			// Reprices on each language change, because rates can differ by language.
			this.languageBox.addItemListener(new DurationRefreshListener(this));
			GridBagConstraints gbc_comboBox = new GridBagConstraints();
			gbc_comboBox.insets = new Insets(0, 0, 5, 0);
			gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBox.gridx = 1;
			gbc_comboBox.gridy = 0;
			this.contentPanel.add(this.languageBox, gbc_comboBox);
		}
		{
			JLabel serverLabel = new JLabel(UiStrings.server);
			GridBagConstraints gbc_serverLabel = new GridBagConstraints();
			gbc_serverLabel.anchor = GridBagConstraints.NORTH;
			gbc_serverLabel.fill = GridBagConstraints.HORIZONTAL;
			gbc_serverLabel.insets = new Insets(0, 0, 5, 5);
			gbc_serverLabel.gridx = 0;
			gbc_serverLabel.gridy = 1;
			this.contentPanel.add(serverLabel, gbc_serverLabel);
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBorder(null);
			GridBagConstraints gbc_scrollPane = new GridBagConstraints();
			gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
			gbc_scrollPane.fill = GridBagConstraints.BOTH;
			gbc_scrollPane.gridx = 1;
			gbc_scrollPane.gridy = 1;
			this.contentPanel.add(scrollPane, gbc_scrollPane);
			{
				this.serverListPanel = new JPanel();
				this.serverListPanel.setLayout(new VerticalLayout(5));
				scrollPane.setViewportView(this.serverListPanel);
				
				// Placeholder shown until LoadServersThread clears the panel and adds one
				// ServerItemPanel per server.
				this.serverListHeader = new JLabel(UiStrings.loadingServers);
				this.serverListPanel.add(this.serverListHeader);
			}
		}
		{
			JSeparator separator = new JSeparator();
			separator.setPreferredSize(new Dimension(100, 12));
			GridBagConstraints gbc_separator = new GridBagConstraints();
			gbc_separator.insets = new Insets(0, 0, 5, 0);
			gbc_separator.fill = GridBagConstraints.HORIZONTAL;
			gbc_separator.gridwidth = 2;
			gbc_separator.gridx = 0;
			gbc_separator.gridy = 2;
			this.contentPanel.add(separator, gbc_separator);
		}
		{
			this.durationLabel = new JLabel("-");
			this.durationLabel.setForeground(Colors.accent);
			GridBagConstraints gbc_durationLabel = new GridBagConstraints();
			gbc_durationLabel.fill = GridBagConstraints.HORIZONTAL;
			gbc_durationLabel.gridwidth = 2;
			gbc_durationLabel.gridx = 0;
			gbc_durationLabel.gridy = 3;
			this.contentPanel.add(this.durationLabel, gbc_durationLabel);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBorder(null);
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				this.helpLabel = new JLabel(" \uf059");
				this.helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
				this.helpLabel.setFont(Fonts.iconFont);
				this.helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// Clicking opens the help page. BlinkThread flashes this label when the dialog
				// opens.
				this.helpLabel.addMouseListener(new HelpLinkListener(this));
				buttonPane.add(this.helpLabel);
			}
			{
				JButton cancelButton = new JButton(UiStrings.cancel);
				cancelButton.setPreferredSize(new Dimension(100, 30));
				// Cancel only disposes the dialog, so result stays at CANCEL_OPTION.
				cancelButton.addActionListener(new CancelListener(this));
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				this.okButton = new JButton(UiStrings.startAlign);
				this.okButton.setPreferredSize(new Dimension(150, 30));
				this.okButton.addActionListener(new ConfirmListener(this));
				this.okButton.setActionCommand("OK");
				// Disabled until LoadServersThread finishes, so no confirm can happen before the
				// list exists. As the default button, Enter triggers it only once it is enabled.
				this.okButton.setEnabled(false);
				buttonPane.add(this.okButton);
				getRootPane().setDefaultButton(this.okButton);
			}
		}
		
		// Opening the window starts server loading and the help-label blink.
		addWindowListener(new DialogWindowListener(this));
		AppFiles.setupWindow(this);
	}
}
