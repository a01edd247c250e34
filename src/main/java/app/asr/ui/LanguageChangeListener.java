/*
 * Recomputes the dialog's cost line when a language is chosen. Only SELECTED events count, so a
 * change, which also fires DESELECTED for the old item, triggers one update.
 */
package app.asr.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 语言面板更改监听器
 */
final class LanguageChangeListener implements ItemListener {
	private ServerSelectDialog dialog;

	LanguageChangeListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			dialog.updatePriceDisplay();
		}
	}
}
