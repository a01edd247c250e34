/*
 * Modal dialog in which the user picks which subtitle items to process, a language and an engine,
 * and sees their total length and price. The constructor builds the form and wires the listeners.
 * Opening the window starts InitThread, which loads the engines and the price table. Each change
 * to the type, filter or language calls updateTotal, which rebuilds selectedItems and the total
 * label. ConfirmListener sets mode to 0 before disposing, and afterwards the getters report the
 * mode, the selected items, the engine, the language code and the gap.
 */
package app.asr.ui;

import common.Colors;
import common.SubtitleItem;
import style.Fonts;
import Constants.Config;
import timeline.Timeline;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings("serial")
public final class VoiceDialog extends JDialog {
	/**
	 * Supplies the parallel languageNames and languageCodes arrays: the combo shows the names, and
	 * getLanguageCode reads the code at the same index.
	 */
	Client.AudioTools languages = new Client.AudioTools();
	/**
	 * Price object from the chosen server, set by InitThread; while it is null, updateTotal shows
	 * -9999 as the price.
	 */
	com.google.gson.JsonObject price;
	private ArrayList<SubtitleItem> selectedItems;
	/**
	 * True only when the constructor got a non-empty list; updateTotal then uses that list and
	 * ignores the type combo.
	 */
	boolean hasItems = false;
	private final JPanel formPanel = new JPanel();
	/**
	 * Stays 2 unless ConfirmListener sets it to 0, so closing through the window's close button
	 * also leaves 2.
	 */
	int mode = 2;
	private JLabel colorLabel;
	ArrayList<SubtitleItem> items;
	JComboBox typeCombo;
	JCheckBox filterCheck;
	JLabel totalLabel;
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private final ButtonGroup otherButtonGroup = new ButtonGroup();
	JButton okButton;
	JPanel listPanel;
	private JLabel emptyLabel;
	
	/**
	 * A null or empty list leaves items null and hasItems false, so totals come from the timeline
	 * instead.
	 */
	public VoiceDialog(ArrayList<SubtitleItem> items) {
		if(items != null && items.isEmpty() == false) {
			this.items = items;
			this.hasItems = true;
		}

		this.setIconImage(icons.Icons.appIcon);
		this.setResizable(false);
		this.setTitle(Constants.UiStrings.dialogTitle);
		// With the default modality, a setVisible(true) call blocks until the dialog is disposed,
		// after which the getters can be read.
		this.setModalityType(DEFAULT_MODALITY_TYPE);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setBackground(Colors.panelBackground);
		
		if(Config.clientLang.startsWith("zh"))
			this.setBounds(100, 100, 500, 390);
		else
			this.setBounds(100, 100, 650, 390);
		this.getContentPane().setLayout(new BorderLayout());
		formPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.getContentPane().add(formPanel, BorderLayout.CENTER);
		GridBagLayout gbl_formPanel = new GridBagLayout();
		// Column 1 stretches horizontally, and row 4, the engine list, takes all spare height.
		gbl_formPanel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_formPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gbl_formPanel.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_formPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		formPanel.setLayout(gbl_formPanel);
		JLabel typeLabel = new JLabel(Constants.UiStrings.typeLabel);
		GridBagConstraints gbc_typeLabel = new GridBagConstraints();
		gbc_typeLabel.anchor = GridBagConstraints.WEST;
		gbc_typeLabel.insets = new Insets(0, 0, 5, 5);
		gbc_typeLabel.gridx = 0;
		gbc_typeLabel.gridy = 0;
		formPanel.add(typeLabel, gbc_typeLabel);
		
		// Index 0 selects every timeline item; indices 1 to 7 are compared with SubtitleItem.type
		// in updateTotal, so the order of these entries must follow those type values.
		String[] typeNames = {
				Constants.AppStrings.typeAll,
				Constants.AppStrings.typeFirst,
				Constants.AppStrings.typeSecond,
				Constants.AppStrings.typeThird,
				Constants.AppStrings.typeFourth,
				Constants.AppStrings.typeFifth,
				Constants.AppStrings.typeSixth,
				Constants.AppStrings.typeSeventh
				};
		
		typeCombo = new JComboBox();
		typeCombo.setFocusable(false);
		typeCombo.setModel(new DefaultComboBoxModel(typeNames));
		typeCombo.addItemListener(new TypeSelectListener(this));
		
		GridBagConstraints gbc_typeCombo = new GridBagConstraints();
		gbc_typeCombo.insets = new Insets(0, 0, 5, 5);
		gbc_typeCombo.fill = GridBagConstraints.HORIZONTAL;
		gbc_typeCombo.gridx = 1;
		gbc_typeCombo.gridy = 0;
		formPanel.add(typeCombo, gbc_typeCombo);
		colorLabel = new JLabel("●");
		GridBagConstraints gbc_colorLabel = new GridBagConstraints();
		gbc_colorLabel.insets = new Insets(0, 0, 5, 0);
		gbc_colorLabel.gridx = 2;
		gbc_colorLabel.gridy = 0;
		formPanel.add(colorLabel, gbc_colorLabel);
		JLabel filterLabel = new JLabel(Constants.UiStrings.filterLabel);
		GridBagConstraints gbc_filterLabel = new GridBagConstraints();
		gbc_filterLabel.anchor = GridBagConstraints.WEST;
		gbc_filterLabel.insets = new Insets(0, 0, 5, 5);
		gbc_filterLabel.gridx = 0;
		gbc_filterLabel.gridy = 1;
		formPanel.add(filterLabel, gbc_filterLabel);
		filterCheck = new JCheckBox(Constants.UiStrings.filterOption);
		filterCheck.setFocusable(false);
		filterCheck.addItemListener(new FilterListener(this));
		GridBagConstraints gbc_filterCheck = new GridBagConstraints();
		gbc_filterCheck.fill = GridBagConstraints.HORIZONTAL;
		gbc_filterCheck.insets = new Insets(0, 0, 5, 5);
		gbc_filterCheck.gridx = 1;
		gbc_filterCheck.gridy = 1;
		formPanel.add(filterCheck, gbc_filterCheck);
		JSeparator separator = new JSeparator();
		separator.setPreferredSize(new Dimension(100, 12));
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.insets = new Insets(0, 0, 5, 0);
		gbc_separator.gridwidth = 3;
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 2;
		formPanel.add(separator, gbc_separator);
		JLabel languageLabel = new JLabel(Constants.UiStrings.languageLabel);
		GridBagConstraints gbc_languageLabel = new GridBagConstraints();
		gbc_languageLabel.anchor = GridBagConstraints.WEST;
		gbc_languageLabel.insets = new Insets(0, 0, 5, 5);
		gbc_languageLabel.gridx = 0;
		gbc_languageLabel.gridy = 3;
		formPanel.add(languageLabel, gbc_languageLabel);
		languageCombo = new JComboBox();
		languageCombo.setFocusable(false);
		languageCombo.setModel(new DefaultComboBoxModel(this.languages.languageNames));
		languageCombo.addItemListener(new LanguageSelectListener(this));
		GridBagConstraints gbc_languageCombo = new GridBagConstraints();
		gbc_languageCombo.insets = new Insets(0, 0, 5, 5);
		gbc_languageCombo.fill = GridBagConstraints.HORIZONTAL;
		gbc_languageCombo.gridx = 1;
		gbc_languageCombo.gridy = 3;
		formPanel.add(languageCombo, gbc_languageCombo);
		JLabel listLabel = new JLabel(Constants.UiStrings.engineLabel);
		GridBagConstraints gbc_listLabel = new GridBagConstraints();
		gbc_listLabel.anchor = GridBagConstraints.NORTHWEST;
		gbc_listLabel.insets = new Insets(0, 0, 5, 5);
		gbc_listLabel.gridx = 0;
		gbc_listLabel.gridy = 4;
		formPanel.add(listLabel, gbc_listLabel);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		GridBagConstraints gbc_listPanel = new GridBagConstraints();
		gbc_listPanel.insets = new Insets(0, 0, 5, 5);
		gbc_listPanel.fill = GridBagConstraints.BOTH;
		gbc_listPanel.gridx = 1;
		gbc_listPanel.gridy = 4;
		formPanel.add(scrollPane, gbc_listPanel);
		// Holds ServerItemPanels once InitThread fills it; until then it holds only the loading
		// label, which the engine getters skip because it is not a ServerItemPanel.
		listPanel = new JPanel(new VerticalLayout(5));
		scrollPane.setViewportView(listPanel);
		emptyLabel = new JLabel(Constants.UiStrings.loading);
		listPanel.add(emptyLabel);
		// The placeholder text is replaced by the first updateTotal call, and InitThread stores
		// the media id in this label's name.
		totalLabel = new JLabel("p");
		totalLabel.setForeground(Colors.accent);
		GridBagConstraints gbc_batchLabel = new GridBagConstraints();
		gbc_batchLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_batchLabel.gridwidth = 3;
		gbc_batchLabel.gridx = 0;
		gbc_batchLabel.gridy = 5;
		formPanel.add(totalLabel, gbc_batchLabel);
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(null);
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JLabel helpLabel = new JLabel(" \uF059");
		helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
		helpLabel.setFont(Fonts.iconFont);
		helpLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		helpLabel.addMouseListener(new HelpLinkListener(this));
		buttonPane.add(helpLabel);
		
		JButton cancelButton = new JButton(Constants.UiStrings.cancel);
		cancelButton.setPreferredSize(new Dimension(100, 30));
		cancelButton.addActionListener(new CancelListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		okButton = new JButton(Constants.UiStrings.confirm);
		okButton.setPreferredSize(new Dimension(150, 30));
		okButton.addActionListener(new ConfirmListener(this));
		okButton.setActionCommand("OK");

		buttonPane.add(okButton);
		// Making OK the default button lets Enter run ConfirmListener with the same checks as a
		// click.
		this.getRootPane().setDefaultButton(okButton);
		this.addWindowListener(new WindowOpenListener(this));
		
		util.AppFiles.setupWindow(this);
	}
	
	JComboBox languageCombo;
	
	/**
	 * Rebuilds selectedItems and the total label from one of three sources: the items given to the
	 * constructor, every timeline item when type index 0 is chosen, or only the timeline items
	 * whose type equals the chosen index. Items excluded by the filter count toward neither the
	 * duration nor the list.
	 */
	protected final void updateTotal() {
		long totalMs = 0;

		this.selectedItems = new ArrayList<>();

		if(this.hasItems) {
			this.colorLabel.setForeground(Colors.neutral);
			
			for (SubtitleItem item : this.items) {
				if(isExcluded(item)) continue;
				
				totalMs += item.end - item.start;
				this.selectedItems.add(item);
			}
			
		} else if(this.typeCombo.getSelectedIndex() == 0) {
			this.colorLabel.setForeground(Colors.neutral);
			
			// The cast of the raw Vector is unchecked and assumes the timeline holds only
			// SubtitleItem objects.
			for (SubtitleItem item : (Vector<SubtitleItem>) Timeline.getInstance().getItems()) {
				if(isExcluded(item)) continue;
				
				totalMs += item.end - item.start;
				this.selectedItems.add(item);
			}
		} else {	
			this.colorLabel.setForeground(Colors.forIndex(this.typeCombo.getSelectedIndex()));
			for (SubtitleItem item : (Vector<SubtitleItem>) Timeline.getInstance().getItems()) {
				if(isExcluded(item)) continue;
				if(item.type != this.typeCombo.getSelectedIndex()) continue;
				
				totalMs += item.end - item.start;
				this.selectedItems.add(item);
			}
		}
		
		// With nothing selected, the price is shown as 0 without consulting the price table.
		if(this.selectedItems.isEmpty()) {
			this.totalLabel.setText(String.format(Constants.UiStrings.totalFormat, totalMs/1000 , 0));
			return;
		}
		
		if(this.price != null) {
			// The "default" entry is the base hourly price; an entry keyed by the current language
			// code overrides it when present.
			int hourlyPrice = this.price.get("default").getAsInt();
			if(this.price.has(this.getLanguageCode()))
				hourlyPrice = this.price.get(this.getLanguageCode()).getAsInt();
			
			// whole seconds converted to hours, times the hourly price
			int totalPrice = (int)((totalMs/1000/3600.0F)*hourlyPrice) + 1;
			// As computed above, 5,400,500 ms gives 5400 s by integer division, which is 1.5
			// hours; times an hourly price of 10 that is 15.0, cast to 15, plus 1 makes 16.
			this.totalLabel.setText(String.format(Constants.UiStrings.totalFormat, totalMs/1000 , totalPrice));
		} else {
			this.totalLabel.setText(String.format(Constants.UiStrings.totalFormat, totalMs/1000 , -9999));
		}
	}

	/**
	 * When the filter box is checked, every item whose getText(false, "") result is not an empty
	 * string is excluded, so only items with empty text are counted; when it is unchecked, nothing
	 * is excluded.
	 */
	private boolean isExcluded(SubtitleItem item) {
		if(this.filterCheck.isSelected() == true && !item.getText(false, "").equals("")) return true;
		
		return false;
	}

	public final int getMode() {
		return this.mode ;
	}

	/**
	 * Null until updateTotal first runs; each later call assigns a new list, so a list already
	 * returned is not changed by it.
	 */
	public final ArrayList<SubtitleItem> getSelected() {
		return this.selectedItems;
	}

	/**
	 * The id of the first selected engine panel, or "1" when none is selected.
	 */
	public final String getSelectedEngineId() {
		// Components are scanned in panel order, so when several panels are selected the first one
		// wins; the id is that panel's component name.
		for (Component com : this.listPanel.getComponents()) {
			if(com instanceof ServerItemPanel) {
				ServerItemPanel sel = (ServerItemPanel) com;
				if(sel.isSelected()) {
					return sel.getName();
				}
			}
		}
		return "1";
	}

	/**
	 * The name of the first selected engine panel, or "-" when none is selected.
	 */
	public final String getSelectedEngineName() {
		for (Component com : this.listPanel.getComponents()) {
			if(com instanceof ServerItemPanel) {
				ServerItemPanel sel = (ServerItemPanel) com;
				if(sel.isSelected()) {
					return sel.getServerName();
				}
			}
		}
		return "-";
	}

	/**
	 * True when a selected engine's "lang" string contains the language code wrapped in hyphens;
	 * for example a "lang" of "-en-fr-" matches code "fr" but not "f". A selected panel that fails
	 * the test does not stop the scan.
	 */
	public final boolean hasSelectedLanguage() {
		for (Component com : this.listPanel.getComponents()) {
			if(com instanceof ServerItemPanel) {
				ServerItemPanel sel = (ServerItemPanel) com;
				if(sel.isSelected()
						&& sel.getConfig().get("lang").getAsString().contains("-"+this.getLanguageCode()+"-"))
					return true;
			}
		}
		return false;
	}

	public final String getLanguageCode() {
		// The combo's index picks the code at the same position, so this relies on languageNames
		// and languageCodes lining up.
		return this.languages.languageCodes[languageCombo.getSelectedIndex()];
	}

	public final int getGap() {
		// The first selected panel that has a "gap" entry supplies the value; selected panels
		// without one are passed over, and 100 is used when none qualifies.
		for (Component com : this.listPanel.getComponents()) {
			if(com instanceof ServerItemPanel) {
				ServerItemPanel sel = (ServerItemPanel) com;
				if(sel.isSelected() && sel.getConfig().has("gap"))
					return sel.getConfig().get("gap").getAsInt();
			}
		}
		
		return 100;
	}
}
