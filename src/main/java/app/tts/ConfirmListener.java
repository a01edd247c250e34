/*
 * Confirms the AsrDialog. It checks the subtitle line count, whether any voices exist and whether
 * a voice is selected, showing a message and returning at the first failure. It then logs the
 * chosen settings, marks the dialog confirmed and disposes it.
 */
package app.tts;

import common.MessageBox;
import logging.LogWriter;
import Constants.AppStrings;
import Constants.UiStrings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener implements ActionListener {
	private AsrDialog dia;

	ConfirmListener(AsrDialog asrDialog) {
		dia = asrDialog;
	}

	@Override
	public final void actionPerformed(
			ActionEvent event) {
		// 字幕行数至少为3才允许合成！
		if (dia.subtitleArea.getLineCount() < 3) {
			MessageBox.show(UiStrings.tooFewLines);
			return;
		}
		// An empty results container means there are no voice entries to choose from.
		if (dia.resultsContainer.getComponentCount() == 0) {
			MessageBox.show(UiStrings.noVoices);
			return;
		}
		// 检查是否已选择配音人员!
		if (dia.getSelectedVoiceId().equals("0")) {
			MessageBox.show(UiStrings.noVoiceSelected);
			return;
		}
		// 选择了合成相关参数，并记入日志
		String log = "\u21E8 " + AppStrings.ttsDialogTitle + " [" + UiStrings.languageLabel
				+ "=" + dia.languageCombo.getSelectedItem() + "; " + UiStrings.voiceLabel
				+ "=" + dia.getSelectedVoiceName() + "; " + UiStrings.startLabel + "="
				+ dia.startField.getText() + "; " + UiStrings.formatLabel + "="
				+ (dia.fixedRateRadio.isSelected() ? UiStrings.manualFormat : UiStrings.autoFormat)
				+ "] [" + dia.statusLabel.getText() + "]";

		// The log line records the language, voice, start value, format and status text. The
		// format reads manualFormat when fixedRateRadio is selected.
		LogWriter.write(log);
		dia.markConfirmed(0);
		dia.dispose();
	}
}
