/*
 * One row of the engine list. It shows an engine's display name, optional timecode support, a
 * count and list of supported languages, and a check mark when selected. The constructor fills
 * everything from the engine's JSON config and names the panel after its "id", which is how the
 * dialog and loader identify engines. Selection is a plain flag mirrored by the check mark.
 * ItemSelectListener makes clicks exclusive among sibling panels, and the dialog reads isSelected,
 * getConfig and isHotword to check language support and hotword visibility.
 */
package app.asr.ui;

import Client.AudioTools;
import Constants.Config;
import Constants.UiStrings;
import util.ContentGuard;
import common.Colors;
import style.Fonts;

import com.google.gson.JsonObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * 识别引擎列表元素
 */
public final class ServerItemPanel extends JPanel {
	// 选择状态
	private boolean selected = false;
	private JsonObject config;
	private JLabel langLabel;
	private JLabel checkIcon;
	private JLabel timecodeLabel;
	private JLabel nameLabel;
	private JPanel infoPanel;
	private Component spacer;

	public ServerItemPanel(JsonObject config, AudioTools languages) {
		this.config = config;
		setPreferredSize(new Dimension(320, 50));
		setBorder(new EmptyBorder(7, 10, 6, 10));
		setBackground(Colors.panelBackground);
		setOpaque(true);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 0 takes all extra width (weight 1.0) for the text, and column 1 holds the check
		// mark; row 0 likewise stretches over the language row.
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);
		// 选择标志
		checkIcon = new JLabel("\uF00C");
		checkIcon.setFont(Fonts.iconFont);
		checkIcon.setForeground(Colors.accent);
		checkIcon.setHorizontalAlignment(SwingConstants.CENTER);
		checkIcon.setVisible(false);
		GridBagConstraints gbclblCheck = new GridBagConstraints();
		// Spans both rows in column 1, so the mark sits at the right edge beside the name and
		// language lines.
		gbclblCheck.gridheight = 2;
		gbclblCheck.gridx = 1;
		gbclblCheck.gridy = 0;
		add(checkIcon, gbclblCheck);
		// 引擎信息栏
		infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		infoPanel.setOpaque(false);
		GridBagConstraints gbcinfoPanel = new GridBagConstraints();
		gbcinfoPanel.insets = new Insets(0, 0, 5, 5);
		gbcinfoPanel.fill = GridBagConstraints.BOTH;
		gbcinfoPanel.gridx = 0;
		gbcinfoPanel.gridy = 0;
		add(infoPanel, gbcinfoPanel);
		// 引擎名称
		nameLabel = new JLabel("servername");
		infoPanel.add(nameLabel);
		spacer = Box.createHorizontalStrut(15);
		infoPanel.add(spacer);
		// 时间轴支持
		timecodeLabel = new JLabel("-");
		timecodeLabel.setFont(Fonts.smallFont);
		timecodeLabel.setForeground(Colors.muted);
		infoPanel.add(timecodeLabel);
		// 语言支持
		langLabel = new JLabel("-");
		GridBagConstraints gbclangLabel = new GridBagConstraints();
		gbclangLabel.fill = GridBagConstraints.HORIZONTAL;
		gbclangLabel.insets = new Insets(0, 0, 0, 5);
		gbclangLabel.gridx = 0;
		gbclangLabel.gridy = 1;
		add(langLabel, gbclangLabel);
		langLabel.setFont(Fonts.smallFont);
		langLabel.setForeground(Colors.muted);
		// 填充内容
		if (config != null) {
			// A localized name under "nm-" plus the client language wins over the plain "nm"; for
			// example, client language zh looks up "nm-zh" first.
			String nameKey = "nm-" + Config.clientLang;
			if (config.has(nameKey)) {
				nameLabel.setText(config.get(nameKey).getAsString());
			} else {
				nameLabel.setText(config.get("nm").getAsString());
			}
			// id
			setName(config.get("id").getAsString());
			// 时间轴
			if (config.has("timecode")) {
				if (config.get("timecode").getAsBoolean()) {
					timecodeLabel.setText(UiStrings.timecodeYes);
				} else {
					timecodeLabel.setText(UiStrings.timecodeNo);
				}
			} else {
				timecodeLabel.setVisible(false);
			}
			// 语言
			StringBuilder languageLabel = new StringBuilder(" [");
			StringBuilder toolTip = new StringBuilder("<html><font color=\"#999999\">");
			toolTip.append(UiStrings.languagesPrefix).append("<br>");
			int languageCount = 0;
			int languageIndex = 0;
			// Codes are dash-separated; codes that ContentGuard excludes are neither counted nor
			// listed.
			String[] languageArray = config.get("lang").getAsString().split("-");
			for (String languageCode : languageArray) {
				if (ContentGuard.isExcluded(languageCode)) {
					continue;
				}
				languageCount++;
				languageLabel.append(languages.languageName(languageCode)).append(",");
				toolTip.append(languages.languageName(languageCode)).append("&nbsp;&nbsp;&nbsp;&nbsp;");
				// 提示信息每行最多四种语言
				if (++languageIndex > 3) {
					languageIndex = 0;
					toolTip.append("<br>");
				}
			}
			// 末尾逗号换成右括号
			languageLabel.setCharAt(languageLabel.length() - 1, ']');
			languageLabel.insert(0, languageCount);
			languageLabel.insert(0, UiStrings.languagesPrefix);
			langLabel.setText(languageLabel.toString());
			// 提示信息
			toolTip.append("</font></html>");
			setToolTipText(toolTip.toString());
			// 默认已选择
			if (config.has("default")) {
				setSelected(true);
			}
		}
		// Added in the constructor for every panel; the loader adds the dialog's hotword listener
		// to the same panel afterwards.
		addMouseListener(new ItemSelectListener(this));
	}

	/**
	 * 读取服务器按钮选择状态
	 */
	public final boolean isSelected() {
		return selected;
	}

	/**
	 * 设置服务器按钮选择状态
	 */
	public final void setSelected(boolean selected) {
		// Changes only this panel's flag and check mark; clearing the other panels is
		// ItemSelectListener's job.
		this.selected = selected;
		checkIcon.setVisible(selected);
	}

	/**
	 * 读取服务器名称
	 */
	public final String getServerName() {
		// Returns the displayed, possibly localized, name, or the placeholder "servername" when
		// config was null.
		return nameLabel.getText();
	}

	/**
	 * 读取服务器配置
	 */
	public final JsonObject getConfig() {
		return this.config;
	}

	/**
	 * 当前服务器是否支持热词
	 */
	public final boolean isHotword() {
		// False when "hotword" is absent or false; config is dereferenced directly, so a panel
		// built with null config throws here.
		if (config.has("hotword") && config.get("hotword").getAsBoolean()) {
			return true;
		}
		return false;
	}
}
