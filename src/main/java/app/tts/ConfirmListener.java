package app.tts;

import common.MessageBox;
import logging.LogWriter;
import texts.AppStrings;
import texts.UiStrings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Validates the text input dialog in a fixed order (line count, voice list, selection), logs the
 * chosen settings, then confirms and closes.
 */
final class ConfirmListener implements ActionListener {
	private TextInputDialog dia;

	ConfirmListener(TextInputDialog textInputDialog) {
		dia = textInputDialog;
	}

	@Override
	public final void actionPerformed(
			ActionEvent arg0) {
		// 字幕行数至少为3才允许合成！
		if (dia.textArea.getLineCount() < 3) {
			MessageBox.show(UiStrings.tooFewLines);
			return;
		}
		// An empty voice list means the server list has not loaded or had no voices.
		if (dia.voiceList.getComponentCount() == 0) {
			MessageBox.show(UiStrings.noVoices);
			return;
		}
		// 检查是否已选择配音人员!
		if (dia.getSelectedVoiceName().equals("0")) {
			MessageBox.show(UiStrings.noVoiceSelected);
			return;
		}
		// 选择了合成相关参数，并记入日志
		String log = "\u21E8 " + AppStrings.ttsAction + " [" + UiStrings.languageLabel
				+ "=" + dia.langBox.getSelectedItem() + "; " + UiStrings.voiceLabel
				+ "=" + dia.getSelectedLang() + "; " + UiStrings.parameterLabel + "="
				+ dia.parameterField.getText() + "; " + UiStrings.formatLabel + "="
				+ (dia.manualRadio.isSelected() ? UiStrings.manualFormat : UiStrings.alternativeFormatShort)
				+ "] [" + dia.noteField.getText() + "]";

		LogWriter.write(log);
		// Confirmation is marked before dispose so the caller sees the confirmed state once the
		// dialog closes.
		dia.markConfirmed(0);
		dia.dispose();
	}
}
