/*
 * Recomputes the character count and billed amount each time a source mode, either selected items
 * or all subtitles, becomes selected.
 */
package app.tts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ModeChangeListener implements
		ItemListener {
	private VoiceSelectDialog dia;

	ModeChangeListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void itemStateChanged(
			ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			dia.updateCountLabel();
		}
	}
}
