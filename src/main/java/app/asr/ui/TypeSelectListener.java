/*
 * Recomputes the total when a new item type is selected; only the SELECTED half of each change
 * counts, so one change gives one recalculation.
 */
package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TypeSelectListener implements ItemListener {
	private VoiceDialog dialog;

	TypeSelectListener(VoiceDialog voiceDialog) {
		this.dialog = voiceDialog;
	}

	@Override
	public final void itemStateChanged(ItemEvent event) {
		if(event.getStateChange() == ItemEvent.SELECTED)
			this.dialog.updateTotal();
	}
}
