/*
 * Recomputes the total when a language is selected, since the price can depend on the language
 * code; ignoring the paired DESELECTED event avoids a second recalculation.
 */
package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LanguageSelectListener implements ItemListener {
	private VoiceDialog dialog;

	LanguageSelectListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void itemStateChanged(ItemEvent event) {
		if(event.getStateChange() == ItemEvent.SELECTED)
			this.dialog.updateTotal();
	}
}
