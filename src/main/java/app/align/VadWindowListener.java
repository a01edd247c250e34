/*
 * On opening, stores the current media id as the status label's name, where the start and query
 * listeners read it, and shows the id in the label.
 */
package app.align;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import app.main.AppContext;

final class VadWindowListener extends WindowAdapter {
	
	private VadTestDialog dialog;

	VadWindowListener(VadTestDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void windowOpened(WindowEvent event) {
		String mid = AppContext.getInstance().getMedia().getId();
		this.dialog.statusLabel.setName(mid);
		this.dialog.statusLabel.setText("MediaID=" + mid);
	}
}
