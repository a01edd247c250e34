/*
 * Flashes the dialog's help label. After a 500 ms pause it switches between the accent and text
 * colors four times, 200 ms apart, and ends on the text color about 1.9 s after the start. An
 * interrupt stops the sequence early and leaves whichever color was set last.
 */
package app.align;

import common.Colors;

final class BlinkThread extends Thread {
	
	private DialogWindowListener windowListener;
	
	BlinkThread(DialogWindowListener windowListener) {
		this.windowListener = windowListener;
	}
	
	@Override
	public final void run() {
		try {
			sleep(500);
			this.windowListener.dialog.helpLabel.setForeground(Colors.accent);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.textColor);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.accent);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.textColor);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.accent);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.textColor);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.accent);
			sleep(200);
			this.windowListener.dialog.helpLabel.setForeground(Colors.textColor);
		} catch (InterruptedException e) { }
	}
}
