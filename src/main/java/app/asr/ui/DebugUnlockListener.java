/*
 * A triple click with Shift held on the engine label turns on ServerConfig.devMode and confirms
 * with a message. The engine list that is already loaded is not rebuilt here.
 */
package app.asr.ui;

import common.MessageBox;
import server.ServerConfig;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DebugUnlockListener extends MouseAdapter {
	private ServerSelectDialog dialog;

	DebugUnlockListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.isShiftDown() && e.getClickCount() == 3) {
			ServerConfig.devMode = true;
			MessageBox.show("OK");
		}
	}
}
