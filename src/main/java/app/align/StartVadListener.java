/*
 * Starts a VAD job for the media id that VadWindowListener stored as the status label's name.
 */
package app.align;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartVadListener implements ActionListener {
	
	private VadTestDialog dialog;
	
	StartVadListener(VadTestDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.dialog.startVad(this.dialog.statusLabel.getName());
	}
}
