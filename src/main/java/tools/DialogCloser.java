package tools;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Closes a window after a short pause, so that its last state can be seen.
 */
public final class DialogCloser extends Thread {

	private final Window window;

	public DialogCloser(Window window) {
		this.window = window;
	}

	@Override
	public void run() {
		try {
			// An interrupt only cuts the pause short; the window is still closed.
			sleep(500);
		} catch (InterruptedException e) { }
		// dispose runs on the event thread, as Swing requires.
		SwingUtilities.invokeLater(window::dispose);
	}
}
