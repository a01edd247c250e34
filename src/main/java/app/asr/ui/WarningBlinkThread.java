/*
 * After a 500 ms pause, flashes the help icon four times, 200 ms in the accent color then 200 ms
 * in the normal color, skipping the final pause, for 1900 ms in all. An interrupt ends the
 * sequence early, possibly leaving the accent color on.
 */
package app.asr.ui;

import common.Colors;

final class WarningBlinkThread extends Thread {
	private DialogWindowListener parent;

	WarningBlinkThread(DialogWindowListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		try {
			sleep(500);
			for (int i = 0; i < 4; i++) {
				parent.dialog.linkLabel.setForeground(Colors.accent);
				sleep(200);
				parent.dialog.linkLabel.setForeground(Colors.textColor);
				if (i < 3) {
					sleep(200);
				}
			}
		} catch (InterruptedException e0) {
			;
		}
	}
}
