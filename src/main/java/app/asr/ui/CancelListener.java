package app.asr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes without touching mode, so getMode still reports 2.
 */
final class CancelListener implements ActionListener {
	private VoiceDialog dialog;

	CancelListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog .dispose();
	}
}
