/*
 * On mouse release over an engine panel, decides again whether the hotword row should be shown for
 * the current selection.
 */
package app.asr.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RefreshOnReleaseListener extends MouseAdapter {
	private ServerSelectDialog dialog;

	RefreshOnReleaseListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		dialog.updateHotwordVisibility();
	}
}
