package ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import common.Colors;

/**
 * The progress list at the foot of the main window: one entry for each running request, named by
 * the id that create returns.
 */
public final class RequestIds extends JPanel {

	private static final RequestIds instance = new RequestIds();
	/**
	 * Every setter looks up the id here and does nothing for an unknown or removed id.
	 */
	static final Map<String, Entry> entries = new ConcurrentHashMap<>();
	/**
	 * Ids count from 1 and never repeat while the program runs.
	 */
	private static final AtomicInteger lastId = new AtomicInteger();

	private RequestIds() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public static RequestIds getInstance() {
		return instance;
	}

	/**
	 * Adds an entry. A closable entry shows its close control, which calls closeListener, or
	 * removes the entry when that is null.
	 */
	public static String create(String title, boolean closable, MouseListener closeListener) {
		String id = Integer.toString(lastId.incrementAndGet());
		Entry entry = new Entry(id, title);
		// The entry must be in the map before setFailed, which looks it up. closeListener is set
		// first so that a given listener shows the close control even when the entry is not
		// closable.
		entries.put(id, entry);
		entry.closeListener = closeListener;
		setFailed(id, closable);
		instance.add(entry);
		instance.revalidate();
		return id;
	}

	public static void setText(String id, String text) {
		Entry entry = entries.get(id);
		if (entry != null) {
			entry.text.setText(text);
		}
	}

	/**
	 * A percent from 0 to 100, or -1 for a running bar.
	 */
	public static void setProgress(String id, int percent) {
		Entry entry = entries.get(id);
		if (entry != null) {
			// -1 gives a running bar; the value is clamped to 0.
			entry.bar.setIndeterminate(percent < 0);
			entry.bar.setValue(Math.max(percent, 0));
		}
	}

	/**
	 * 0 running, 1 failed, 3 done.
	 */
	public static void setState(String id, int state) {
		Entry entry = entries.get(id);
		if (entry != null) {
			// Any other state, 2 included, gives the normal text colour.
			entry.text.setForeground(state == 1 ? Colors.warningColor : state == 3 ? Colors.accent : Colors.textColor);
		}
	}

	public static void setBusy(String id, boolean busy) {
		Entry entry = entries.get(id);
		if (entry != null) {
			// Only the running look changes; the bar keeps its value.
			entry.bar.setIndeterminate(busy);
		}
	}

	/**
	 * A failed entry can be closed by the user.
	 */
	public static void setFailed(String id, boolean failed) {
		Entry entry = entries.get(id);
		if (entry != null) {
			entry.closable = failed;
			// The close control stays visible while the entry is closable or has a listener.
			entry.close.setVisible(failed || entry.closeListener != null);
		}
	}

	/**
	 * The listener of the entry's close control; null takes it away.
	 */
	public static void setClickListener(String id, MouseListener listener) {
		Entry entry = entries.get(id);
		if (entry != null) {
			entry.closeListener = listener;
			// The same rule as setFailed: visible while the entry is closable or has a listener.
			entry.close.setVisible(entry.closable || listener != null);
		}
	}

	/**
	 * Shows an action link with the label; a click calls the listener.
	 */
	public static void setAction(String id, MouseListener listener, String label) {
		Entry entry = entries.get(id);
		if (entry != null) {
			// The old listeners are removed so that a click calls only the newest one.
			for (MouseListener old : entry.action.getMouseListeners()) {
				entry.action.removeMouseListener(old);
			}
			entry.action.setText(label);
			entry.action.addMouseListener(listener);
			entry.action.setVisible(true);
			instance.revalidate();
		}
	}

	public static void remove(String id) {
		// Removing from the map first makes a second remove of the same id do nothing.
		Entry entry = entries.remove(id);
		if (entry != null) {
			instance.remove(entry);
			instance.revalidate();
			instance.repaint();
		}
	}

	/**
	 * The title sits on the left, the text in the centre, and the action, bar and close control on
	 * the right.
	 */
	static final class Entry extends JPanel {
		final JLabel text = new JLabel();
		final JProgressBar bar = new JProgressBar(0, 100);
		final JLabel action = new JLabel();
		final JLabel close = new JLabel(" \u2715 ");
		boolean closable;
		MouseListener closeListener;

		Entry(String id, String title) {
			super(new BorderLayout(8, 0));
			setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
			add(new JLabel(title), BorderLayout.WEST);
			add(text, BorderLayout.CENTER);
			JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
			action.setForeground(Colors.accent);
			action.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			action.setVisible(false);
			close.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			close.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					// The listener is read at click time, so a later setClickListener takes
					// effect; with none, the click removes the entry.
					if (closeListener != null) {
						closeListener.mouseClicked(event);
					} else {
						RequestIds.remove(id);
					}
				}
			});
			controls.add(action);
			controls.add(bar);
			controls.add(close);
			add(controls, BorderLayout.EAST);
		}
	}
}
