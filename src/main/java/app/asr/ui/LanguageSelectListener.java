package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Recomputes only on SELECTED, skipping the paired DESELECTED event.
 */
final class LanguageSelectListener implements ItemListener {
	private VoiceDialog dialog;

	LanguageSelectListener(VoiceDialog p_dialog) {
		this.dialog = p_dialog;
	}

	public final void itemStateChanged(ItemEvent arg0) {
		if(arg0.getStateChange() == ItemEvent.SELECTED)
			this.dialog.updateTotal();
	}
}
