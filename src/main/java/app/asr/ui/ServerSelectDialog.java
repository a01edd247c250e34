/*
 * Builds the modal speech-recognition setup dialog: a language combo, a scrollable list of engine
 * panels, an optional hotword field, a cost line, a resume hint and Cancel/OK buttons. The
 * constructor only lays out widgets and leaves OK disabled. When the window opens,
 * ServerLoaderThread fills the engine list, sets priceConfig and enables OK. Listeners in this
 * package read and write its package-private fields directly, and several component names carry
 * data: the root pane's name holds the server address, costLabel's the media id and resumeButton's
 * a cached task id.
 */
package app.asr.ui;

import Client.AudioTools;
import Constants.Config;
import Constants.UiStrings;
import util.AppFiles;
import common.Colors;
import style.Fonts;
import icons.Icons;
import app.main.AppContext;

import com.google.gson.JsonElement;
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

public final class ServerSelectDialog extends JDialog {
	// 语言列表
	AudioTools languages = new AudioTools();
	/**
	 * Price table of the loaded server, set by ServerLoaderThread; while it is null,
	 * updatePriceDisplay shows -9999 as the cost.
	 */
	JsonObject priceConfig;

	private final JPanel formPanel = new JPanel();

	// 确认按钮状态
	int status = JOptionPane.CANCEL_OPTION;

	JComboBox languageCombo;
	JLabel costLabel;
	JPanel serverListPanel;
	private JLabel serverLabel;
	JPanel hintPanel;
	JLabel hintLabel;
	JButton resumeButton;
	JButton okButton;
	private JLabel hotwordLabel;
	private JTextField hotwordField;
	JLabel linkLabel;

	/**
	 * Shared by every engine panel the loader adds, so a release over any panel refreshes hotword
	 * visibility.
	 */
	MouseAdapter hotwordListener = new RefreshOnReleaseListener(this);

	/**
	 * 语音识别设置窗口
	 */
	public ServerSelectDialog() {
		setIconImage(Icons.appIcon);
		setResizable(false);
		setTitle(UiStrings.dialogTitle);
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBackground(Colors.panelBackground);
		// Client languages starting with "zh" get a 500 px wide window, all others 650 px; the
		// height is 400 either way.
		if (Config.clientLang.startsWith("zh")) {
			setBounds(100, 100, 500, 400);
		} else {
			setBounds(100, 100, 650, 400);
		}
		getContentPane().setLayout(new BorderLayout());
		formPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(formPanel, BorderLayout.CENTER);
		GridBagLayout gblFormPanel = new GridBagLayout();
		gblFormPanel.columnWidths = new int[] { 0, 0, 0 };
		gblFormPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gblFormPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gblFormPanel.rowWeights = new double[] { 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		formPanel.setLayout(gblFormPanel);
		// 语言名称
		JLabel lblLanguage = new JLabel(UiStrings.languageLabel);
		GridBagConstraints gbcLblLanguage = new GridBagConstraints();
		gbcLblLanguage.fill = GridBagConstraints.HORIZONTAL;
		gbcLblLanguage.insets = new Insets(0, 0, 5, 5);
		gbcLblLanguage.gridx = 0;
		gbcLblLanguage.gridy = 0;
		formPanel.add(lblLanguage, gbcLblLanguage);
		languageCombo = new JComboBox();
		languageCombo.setFocusable(false);
		languageCombo.setModel(new DefaultComboBoxModel(languages.languageNames));
		languageCombo.addItemListener(new LanguageChangeListener(this));
		GridBagConstraints gbcLanguageCombo = new GridBagConstraints();
		gbcLanguageCombo.insets = new Insets(0, 0, 5, 0);
		gbcLanguageCombo.fill = GridBagConstraints.HORIZONTAL;
		gbcLanguageCombo.gridx = 1;
		gbcLanguageCombo.gridy = 0;
		formPanel.add(languageCombo, gbcLanguageCombo);
		// 识别服务器
		JLabel lblServer = new JLabel(UiStrings.engineLabel);
		// A triple click with Shift held on this label enables dev mode through
		// DebugUnlockListener.
		lblServer.addMouseListener(new DebugUnlockListener(this));
		GridBagConstraints gbc_lblServer = new GridBagConstraints();
		gbc_lblServer.anchor = GridBagConstraints.NORTH;
		gbc_lblServer.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblServer.insets = new Insets(0, 0, 5, 5);
		gbc_lblServer.gridx = 0;
		gbc_lblServer.gridy = 1;
		formPanel.add(lblServer, gbc_lblServer);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(null);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 1;
		gbc_scrollPane.gridy = 1;
		formPanel.add(scrollPane, gbc_scrollPane);
		serverListPanel = new JPanel(new VerticalLayout(5));
		scrollPane.setViewportView(serverListPanel);
		serverLabel = new JLabel(UiStrings.serverHeading);
		// The heading stays in the list until the loader calls removeAll, so the list is never
		// empty before loading; OK is disabled until then anyway.
		serverListPanel.add(serverLabel);
		hotwordLabel = new JLabel(UiStrings.hotwordCaption);
		hotwordLabel.setToolTipText(UiStrings.hotwordTooltip);
		GridBagConstraints gbc_lblHotword = new GridBagConstraints();
		gbc_lblHotword.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblHotword.insets = new Insets(0, 0, 5, 5);
		gbc_lblHotword.gridx = 0;
		gbc_lblHotword.gridy = 2;
		formPanel.add(hotwordLabel, gbc_lblHotword);
		hotwordField = new JTextField();
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(0, 0, 5, 0);
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridx = 1;
		gbc_textField.gridy = 2;
		formPanel.add(hotwordField, gbc_textField);
		JSeparator separator = new JSeparator();
		separator.setPreferredSize(new Dimension(100, 12));
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.insets = new Insets(0, 0, 5, 0);
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.gridwidth = 2;
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 3;
		formPanel.add(separator, gbc_separator);
		// 费用
		costLabel = new JLabel("-");
		costLabel.setForeground(Colors.accent);
		GridBagConstraints gbc_costLabel = new GridBagConstraints();
		gbc_costLabel.insets = new Insets(0, 0, 5, 0);
		gbc_costLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_costLabel.gridwidth = 2;
		gbc_costLabel.gridx = 0;
		gbc_costLabel.gridy = 4;
		formPanel.add(costLabel, gbc_costLabel);
		// 警告提示
		hintPanel = new JPanel();
		hintPanel.setBackground(formPanel.getBackground().brighter());
		GridBagConstraints gbc_hintPanel = new GridBagConstraints();
		gbc_hintPanel.gridwidth = 2;
		gbc_hintPanel.fill = GridBagConstraints.BOTH;
		gbc_hintPanel.gridx = 0;
		gbc_hintPanel.gridy = 5;
		formPanel.add(hintPanel, gbc_hintPanel);
		hintLabel = new JLabel("-");
		hintPanel.add(hintLabel);
		resumeButton = new JButton(UiStrings.resumeText);
		resumeButton.setOpaque(false);
		// Registered as a mouse listener, not an action listener, so only a mouse click reaches
		// ConfirmClickListener, by which time the loader has set the button's name to a task id.
		resumeButton.addMouseListener(new ConfirmClickListener(this));
		hintPanel.add(resumeButton);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// 按钮组
		linkLabel = new JLabel(" \uF059");
		linkLabel.setHorizontalAlignment(SwingConstants.CENTER);
		linkLabel.setFont(Fonts.iconFont);
		linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new WebsiteLinkListener(this));
		buttonPanel.add(linkLabel);
		JButton cancelButton = new JButton(UiStrings.cancel);
		cancelButton.setPreferredSize(new Dimension(100, 30));
		cancelButton.addActionListener(new CancelActionListener(this));
		cancelButton.setActionCommand("Cancel");
		buttonPanel.add(cancelButton);
		okButton = new JButton(UiStrings.confirm);
		okButton.setPreferredSize(new Dimension(150, 30));
		okButton.addActionListener(new ConfirmActionListener(this));
		okButton.setActionCommand("OK");
		// Stays disabled until ServerLoaderThread has read the server section.
		okButton.setEnabled(false);
		buttonPanel.add(okButton);
		// Enter presses OK once it is enabled.
		getRootPane().setDefaultButton(okButton);
		// The hotword row, hint panel and resume button all start hidden; updateHotwordVisibility
		// and the loader reveal them.
		hotwordLabel.setVisible(false);
		hotwordField.setVisible(false);
		hintPanel.setVisible(false);
		resumeButton.setVisible(false);
		// This listener starts the loader and blink threads on windowOpened, so the engine list
		// stays empty until the dialog is first shown.
		addWindowListener(new DialogWindowListener(this));
		AppFiles.setupWindow(this);
	}

	/**
	 * 更新费用
	 */
	protected final void updatePriceDisplay() {
		long start = 0, end = AppContext.getInstance().getMedia().getDuration();
		// A bound of -1 means no selection on that side; either side can be set alone.
		if (AppContext.getInstance().getSelectionStart() != -1) {
			start = AppContext.getInstance().getSelectionStart();
		}
		if (AppContext.getInstance().getSelectionEnd() != -1) {
			end = AppContext.getInstance().getSelectionEnd();
		}
		if (priceConfig != null) {
			int price = priceConfig.get("default").getAsInt();
			if (priceConfig.has(getSelectedLanguage())) {
				price = priceConfig.get(getSelectedLanguage()).getAsInt();
			}
			// Treats the span as milliseconds and truncates; for example, 90 minutes is 5400000
			// ms, and at price 100 that gives 5400000 / 3600000 × 100 = 150.
			int cost = (int) ((end - start) / 3600000f * price);
			if (priceConfig.has("demo")) {
				for (JsonElement file : priceConfig.get("demo").getAsJsonArray()) {
					// Compares the media id by prefix; the first matching "demo" entry fixes the
					// cost at 1.
					if (costLabel.getName().startsWith(file.getAsString())) {
						cost = 1;
						break;
					}
				}
			}
			// Shows the span in whole seconds (integer division by 1000) together with the cost.
			costLabel.setText(String.format(UiStrings.totalFormat, (end - start) / 1000, cost));
		} else {
			costLabel.setText(String.format(UiStrings.totalFormat, (end - start) / 1000, -9999));
		}
	}

	/**
	 * 读取窗口状态
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * 读取所选服务器
	 */
	public final String getSelectedServerId() {
		for (Component component : serverListPanel.getComponents()) {
			if (component instanceof ServerItemPanel) {
				if (((ServerItemPanel) component).isSelected()) {
					return ((ServerItemPanel) component).getName();
				}
			}
		}
		return "1";
	}

	/**
	 * Returns the same first selected panel's display name, or "1" when none is selected.
	 */
	public final String getSelectedServerName() {
		for (Component component : serverListPanel.getComponents()) {
			if (component instanceof ServerItemPanel) {
				if (((ServerItemPanel) component).isSelected()) {
					return ((ServerItemPanel) component).getServerName();
				}
			}
		}
		return "1";
	}

	/**
	 * 当前服务器是否支持当前语言
	 */
	public final boolean isLanguageSupported() {
		for (Component component : serverListPanel.getComponents()) {
			if (component instanceof ServerItemPanel) {
				if (((ServerItemPanel) component).isSelected()) {
					if (((ServerItemPanel) component).getConfig().get("lang").getAsString().contains("-" + getSelectedLanguage() + "-")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 读取所选语言
	 */
	public final String getSelectedLanguage() {
		return languages.languageCodes[languageCombo.getSelectedIndex()];
	}

	/**
	 * 服务器是否启用热词
	 */
	final void updateHotwordVisibility() {
		for (Component component : serverListPanel.getComponents()) {
			if (component instanceof ServerItemPanel) {
				if (((ServerItemPanel) component).isSelected() && ((ServerItemPanel) component).isHotword()) {
					hotwordField.setVisible(true);
					hotwordLabel.setVisible(true);
					return;
				}
			}
		}
		hotwordField.setVisible(false);
		hotwordLabel.setVisible(false);
	}

	/**
	 * 获取热词
	 */
	public final String getHotword() {
		if (!hotwordField.getText().trim().equals("")) {
			return hotwordField.getText().trim();
		} else {
			return null;
		}
	}
}
