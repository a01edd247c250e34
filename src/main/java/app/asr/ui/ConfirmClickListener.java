/*
 * On a mouse click on Resume, polls the cached task at the stored server address, passing 1 when
 * Alt is held and 0 otherwise. It closes the dialog when the first status value is 2, and the
 * status stays CANCEL_OPTION.
 */
package app.asr.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ConfirmClickListener extends MouseAdapter {
	private ServerSelectDialog dialog;

	ConfirmClickListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		int[] status;
		if ((status = AsrRequest.pollStatus(
				dialog.getRootPane().getName(),
				dialog.resumeButton.getName(),
				e.isAltDown() ? 1 : 0, true
		))[0] == 2) {
			dialog.dispose();
		}
	}
}
