package testing;

import java.awt.Component;
import java.awt.Window;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's message boxes the way a user clicks OK, and keeps what they said. A box
 * is answered only once it has been up for a look, as a user's click comes after the box is fully
 * open: one closed while it still opens would leave its caller waiting.
 */
public final class Dialogs {

	public static final List<String> messages = new CopyOnWriteArrayList<>();
	/** The dialogs seen on the last look: a dialog is answered once it has been up that long. */
	private static final Set<Window> seen = new HashSet<>();

	static {
		// Loading the class starts this thread. watch() has no body, and calling it only makes
		// sure the class is loaded.
		Thread watcher = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					// answer() runs only on the event thread, so seen, a plain HashSet, is never
					// touched from two threads.
					SwingUtilities.invokeAndWait(Dialogs::answer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	/** Starts answering. */
	public static void watch() {
	}

	private static void answer() {
		Set<Window> showing = new HashSet<>();
		for (Window window : Window.getWindows()) {
			// A dialog found for the first time is only noted. It is answered on the next look,
			// 100 ms later.
			if (window instanceof JDialog && window.isShowing() && !seen.contains(window)) {
				showing.add(window);
			} else if (window instanceof JDialog && window.isShowing()) {
				for (Component component : ((JDialog) window).getContentPane().getComponents()) {
					if (component instanceof JOptionPane) {
						messages.add(String.valueOf(((JOptionPane) component).getMessage()));
						((JOptionPane) component).setValue(JOptionPane.OK_OPTION);
					}
				}
			}
		}
		// seen holds only this look's new dialogs. One still up after being answered counts as new
		// again, so it is answered at most every other look.
		seen.clear();
		seen.addAll(showing);
	}

	/**
	 * Waits up to ten seconds for a message that holds the text.
	 */
	public static boolean saw(String text) throws InterruptedException {
		// 100 looks, 100 ms apart, make the ten seconds.
		for (int i = 0; i < 100; i++) {
			for (String message : messages) {
				if (message.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
