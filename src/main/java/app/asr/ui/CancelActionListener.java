/*
 * Closes the server selection dialog on Cancel without touching its status, so getStatus keeps
 * reporting CANCEL_OPTION.
 */
package app.asr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private ServerSelectDialog dialog;

	CancelActionListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}
