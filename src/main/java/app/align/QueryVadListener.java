/*
 * Queries the VAD result for the media id that VadWindowListener stored as the status label's
 * name.
 */
package app.align;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class QueryVadListener implements ActionListener {
	
	private VadTestDialog dialog;

	QueryVadListener(VadTestDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.dialog.queryVad(this.dialog.statusLabel.getName());
	}
}
