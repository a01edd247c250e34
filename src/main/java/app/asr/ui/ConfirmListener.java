/*
 * Validates and accepts the dialog on OK: with an empty engine list, or no selected engine
 * covering the chosen language, it shows a message and stays open; otherwise it logs the choices,
 * sets mode to 0 and disposes.
 */
package app.asr.ui;

import logging.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener implements ActionListener {
	private VoiceDialog dialog;

	ConfirmListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		if(this.dialog.listPanel.getComponentCount() == 0) {
			common.MessageBox.show(Constants.UiStrings.noEngineMessage);
			return;
		}
		// Before any engine is loaded the list holds only the loading label, so the count check
		// above passes and this check stops the close.
		if(this.dialog.hasSelectedLanguage() == false) {
			common.MessageBox.show(Constants.UiStrings.unsupportedLanguageMessage);
			return;
		}
		
		LogWriter.write("⇨ " + Constants.AppStrings.asrAction + " ["+ Constants.UiStrings.typeLabel + " " + this.dialog.typeCombo.getSelectedItem()
				+"; " + Constants.UiStrings.languageLabel + " " + this.dialog.languageCombo.getSelectedItem()
				+"; " +Constants.UiStrings.engineLabel+ " " + this.dialog.getSelectedEngineName()
				+"] ["+ this.dialog.totalLabel.getText() + "]");
		this.dialog.mode = 0;
		this.dialog.dispose();
	}
}
