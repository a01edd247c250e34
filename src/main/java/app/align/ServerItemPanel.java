/*
 * Renders one selectable server row: a name, a check mark shown when the row is selected, and a
 * line of status and latency text. The JSON info object is kept and returned as-is to
 * ConfirmListener. The component name is set to its "dm" address, which PingThread reads.
 * Selection is a plain flag mirrored by the check mark, and ServerSelectListener clears the other
 * rows on each click.
 */
package app.align;

import common.Colors;

import com.google.gson.JsonObject;

import Constants.Config;
import Constants.UiStrings;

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

import style.Fonts;

public final class ServerItemPanel extends JPanel {
	
	/**
	 * Server entry from the configuration. When it is null, the row keeps its placeholder texts
	 * and starts no ping.
	 */
	private JsonObject info;
	
	private boolean selected = false;
	JLabel statusLabel;
	private JLabel checkLabel;
	JLabel latencyLabel;
	private JLabel nameLabel;
	private JPanel detailPanel;
	private Component pingStrut;
	
	public ServerItemPanel(JsonObject info) {
		this.info = info;
		// Fixed size of 250 by 50, so every row in the vertical list has the same height.
		setPreferredSize(new Dimension(250, 50));
		setBorder(new EmptyBorder(7, 10, 6, 10));
		setBackground(Colors.panelBackground);
		setOpaque(true);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		// Column 0 stretches and holds the name and details. Column 1 holds the check mark, which
		// spans both rows.
		gridBagLayout.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		this.nameLabel = new JLabel("servername");
		GridBagConstraints gbc_nameLabel = new GridBagConstraints();
		gbc_nameLabel.insets = new Insets(0, 0, 5, 5);
		gbc_nameLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_nameLabel.gridx = 0;
		gbc_nameLabel.gridy = 0;
		add(nameLabel, gbc_nameLabel);
		
		this.checkLabel = new JLabel("\uf00c");
		this.checkLabel.setFont(Fonts.iconFont);
		this.checkLabel.setForeground(Colors.accent);
		this.checkLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.checkLabel.setVisible(false);
		GridBagConstraints gbc_checkLabel = new GridBagConstraints();
		gbc_checkLabel.gridheight = 2;
		gbc_checkLabel.gridx = 1;
		gbc_checkLabel.gridy = 0;
		add(checkLabel, gbc_checkLabel);
		
		detailPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailPanel.setOpaque(false);
		GridBagConstraints gbc_detailPanel = new GridBagConstraints();
		gbc_detailPanel.insets = new Insets(0, 0, 0, 5);
		gbc_detailPanel.fill = GridBagConstraints.BOTH;
		gbc_detailPanel.gridx = 0;
		gbc_detailPanel.gridy = 1;
		add(detailPanel, gbc_detailPanel);
		
		this.statusLabel = new JLabel(UiStrings.serverStatus + "-");
		this.statusLabel.setFont(Fonts.smallFont);
		this.statusLabel.setForeground(Colors.muted);
		detailPanel.add(statusLabel);
		
		this.pingStrut = Box.createHorizontalStrut(15);
		detailPanel.add(pingStrut);
		
		this.latencyLabel = new JLabel(UiStrings.latency + "-");
		this.latencyLabel.setFont(Fonts.smallFont);
		this.latencyLabel.setForeground(Colors.muted);
		detailPanel.add(latencyLabel);
		
		if (info != null) {
			// A localized name under the key "nm-" plus the client language wins over the plain
			// "nm".
			String nameKey = "nm-" + Config.clientLang;
			if (info.has(nameKey)) {
				this.nameLabel.setText(info.get(nameKey).getAsString());
			} else {
				this.nameLabel.setText(info.get("nm").getAsString());
			}
			this.setName(info.get("dm").getAsString());
			
			// An entry with a "default" key starts selected. If several entries have it,
			// ConfirmListener takes the first.
			if (info.has("default")) {
				this.setSelected(true);
			}
			
			// The ping runs on its own thread, so the row appears before the status requests
			// return.
			new PingThread(this).start();
		}
		
		addMouseListener(new ServerSelectListener(this));
	}

	public final boolean isSelected() {
		return selected;
	}
	/**
	 * Keeps the check mark's visibility equal to the flag. It does not clear the other rows.
	 */
	public final void setSelected(boolean selected) {
		this.selected = selected;
		this.checkLabel.setVisible(selected);
	}
	public final String getServerName() {
		return this.nameLabel.getText();
	}
	public final JsonObject getInfo() {
		return this.info;
	}
}
