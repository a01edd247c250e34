package app.asr.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes without touching pricingMode, so getMode still reports 2.
 */
final class CancelListener implements ActionListener {
	private VoiceDialog dialog;

	CancelListener(VoiceDialog p_dialog) {
		this.dialog = p_dialog;
	}

	public final void actionPerformed(ActionEvent arg0) {
		this.dialog .dispose();
	}
}
