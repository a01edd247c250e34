package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Reacts to both ticking and unticking, since each changes the selection.
 */
final class FilterListener implements ItemListener {
	private VoiceDialog dialog;

	FilterListener(VoiceDialog p_dialog) {
		this.dialog = p_dialog;
	}

	public final void itemStateChanged(ItemEvent arg0) {
		this.dialog.updateTotal();
	}
}
