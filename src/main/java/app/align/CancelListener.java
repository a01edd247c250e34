/*
 * Closes the dialog without setting a result, so AlignDialog.getMode keeps returning
 * CANCEL_OPTION.
 */
package app.align;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	private AlignDialog dialog;

	CancelListener(AlignDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.dialog.dispose();
	}
}
