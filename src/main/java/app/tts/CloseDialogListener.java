/*
 * Closes the given AsrDialog by disposing it, with no other state change.
 */
package app.tts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
	private AsrDialog dia;

	CloseDialogListener(AsrDialog asrDialog) {
		dia = asrDialog;
	}

	@Override
	public final void actionPerformed(
			ActionEvent event) {
		dia.dispose();
	}
}
