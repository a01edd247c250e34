/*
 * On the dialog's first opening, starts LoadServersThread and BlinkThread. Both reach the dialog
 * through the package-visible dialog field.
 */
package app.align;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowListener extends WindowAdapter {
	
	AlignDialog dialog;

	DialogWindowListener(AlignDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void windowOpened(WindowEvent event) {
		new LoadServersThread(this).start();
		new BlinkThread(this).start();
	}
}
