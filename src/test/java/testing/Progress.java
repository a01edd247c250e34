package testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import ui.RequestIds;

/**
 * What the progress list at the foot of the main window shows.
 */
public final class Progress {

	/** The shown texts of the entries, one string an entry. */
	public static List<String> entries() {
		List<String> entries = new ArrayList<>();
		for (Component entry : RequestIds.getInstance().getComponents()) {
			StringBuilder text = new StringBuilder();
			// Each entry is taken to be a Container of labels.
			labels((Container) entry, text);
			entries.add(text.toString());
		}
		return entries;
	}

	private static void labels(Container container, StringBuilder text) {
		for (Component component : container.getComponents()) {
			// Hidden labels are left out, and each shown label is followed by '|'.
			if (component instanceof JLabel && component.isVisible()) {
				text.append(((JLabel) component).getText()).append('|');
			} else if (component instanceof Container) {
				labels((Container) component, text);
			}
		}
	}

	/** The controls of the entries that show the text. */
	public static JLabel control(String text) {
		for (Component entry : RequestIds.getInstance().getComponents()) {
			JLabel found = find((Container) entry, text);
			if (found != null) {
				return found;
			}
		}
		// null when no entry shows the text.
		return null;
	}

	private static JLabel find(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && component.isVisible() && text.equals(((JLabel) component).getText())) {
				return (JLabel) component;
			} else if (component instanceof Container) {
				JLabel found = find((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the control as the user does. */
	public static void click(JLabel control) {
		// The event goes straight to the listeners on the calling thread, not through the event
		// queue.
		MouseEvent click = new MouseEvent(control, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
		for (MouseListener listener : control.getMouseListeners()) {
			listener.mouseClicked(click);
		}
	}

	/** Waits up to ten seconds for an entry that shows the text. */
	public static boolean shows(String text) throws InterruptedException {
		// 100 looks, 100 ms apart, make the ten seconds.
		for (int i = 0; i < 100; i++) {
			for (String entry : entries()) {
				if (entry.contains(text)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}
}
