/*
 * Confirms the dialog. It records the chosen server and logs the choice together with the total
 * line. Then it sets OK_OPTION and disposes the dialog so that AlignThread proceeds.
 */
package app.align;

import common.MessageBox;

import Constants.AppStrings;
import Constants.UiStrings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import logging.LogWriter;

final class ConfirmListener implements ActionListener {
	private AlignDialog dialog;

	ConfirmListener(AlignDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Zero children means LoadServersThread removed the placeholder and added no servers.
		if (this.dialog.serverListPanel.getComponentCount() == 0) {
			MessageBox.show(UiStrings.noServerAvailable);
			return;
		}
		
		String selectedServerName = "-";
		// Takes the first selected panel in list order. If none is selected, selectedServer keeps
		// its earlier value and the log shows "-".
		for (Component child : this.dialog.serverListPanel.getComponents()) {
			if (child instanceof ServerItemPanel) {
				ServerItemPanel serverPanel = (ServerItemPanel)child;
				if (serverPanel.isSelected()) {
					this.dialog.selectedServer = serverPanel.getInfo();
					selectedServerName = serverPanel.getServerName();
					break;
				}
			}
		}
		
		LogWriter.write("⇨ " + AppStrings.autoAlign + " [" + UiStrings.languageLabel +
				" " + this.dialog.languageBox.getSelectedItem() + "; " +
				UiStrings.server + " " + selectedServerName + "] [" + this.dialog.durationLabel.getText() + "]");
		
		// Set before dispose, because AlignThread reads it as soon as setVisible returns.
		this.dialog.result = JOptionPane.OK_OPTION;
		this.dialog.dispose();
	}
}
