/*
 * Recomputes the dialog's total when a language is picked. Only SELECTED events count, because a
 * change also fires DESELECTED for the old item.
 */
package app.align;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DurationRefreshListener implements ItemListener {
	
	private AlignDialog dialog;

	DurationRefreshListener(AlignDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			this.dialog.refreshDuration();
		}
	}
}
