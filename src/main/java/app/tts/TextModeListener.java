/*
 * Swaps the preview hint when the manual format radio changes state. The skip checkbox is hidden
 * in manual format and shown for the alternative format.
 */
package app.tts;

import Constants.UiStrings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TextModeListener implements ItemListener {
	private VoiceSelectDialog dia;

	TextModeListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void itemStateChanged(
			ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			dia.previewArea
					.setText(UiStrings.manualFormatHint);
			dia.skipBox.setVisible(false);
		} else {
			dia.previewArea
					.setText(UiStrings.alternativeFormatHint);
			dia.skipBox.setVisible(true);
		}
		dia.previewArea.setCaretPosition(1);
	}
}
