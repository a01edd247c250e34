/*
 * Recomputes the dialog's total on every filter checkbox change, both checking and unchecking.
 */
package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FilterListener implements ItemListener {
	private VoiceDialog dialog;

	FilterListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void itemStateChanged(ItemEvent event) {
		this.dialog.updateTotal();
	}
}
