package widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import timing.TimeFormat;

/**
 * A field for a time in hours:minutes:seconds.milliseconds. A typed time counts once Enter is
 * pressed or the field is left; with steps on, the Up and Down keys move it by 100 ms, and with
 * shortcuts on, Ctrl with Up or Down moves it by a second.
 */
public final class TimeField extends JTextField {

	/**
	 * Hours may have any number of digits; minutes and seconds take two digits each, and the
	 * fraction takes 1 to 3 digits after a point or comma. Minutes or seconds above 59 still
	 * match.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d+):(\\d\\d):(\\d\\d)[.,](\\d{1,3})");

	private final EventListenerList timeListeners = new EventListenerList();
	private long time;
	private long minTime = 0;
	private boolean stepEnabled;
	private boolean shortcutEnabled;

	public TimeField() {
		this(TimeFormat.format(0, 401, 0));
	}

	public TimeField(String text) {
		super(text, 9);
		// Text that does not match starts the time at 0 but stays shown as given.
		time = parse(text, 0);
		// When the text does not match, Enter keeps the last valid time, and setTime rewrites the
		// text in the standard form.
		addActionListener(event -> setTime(parse(getText(), time)));
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				setTime(parse(getText(), time));
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Ctrl with Up or Down takes the 1 s step only when shortcuts are on; otherwise it
				// falls through to the 100 ms step when steps are on.
				int direction = event.getKeyCode() == KeyEvent.VK_UP ? 1 : event.getKeyCode() == KeyEvent.VK_DOWN ? -1 : 0;
				if (direction != 0 && event.isControlDown() && shortcutEnabled) {
					setTime(time + direction * 1000L);
				} else if (direction != 0 && stepEnabled) {
					setTime(time + direction * 100L);
				}
			}
		});
	}

	private static long parse(String text, long otherwise) {
		Matcher matcher = TIME.matcher(text.trim());
		if (!matcher.matches()) {
			return otherwise;
		}
		// "1:02:03.4" gives ((1*60+2)*60+3)*1000 + 400 = 3723400. The fraction is padded on the
		// right to three digits, so .4 is 400 ms and .04 is 40 ms.
		return ((Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 60 + Long.parseLong(matcher.group(3))) * 1000
				+ Long.parseLong((matcher.group(4) + "00").substring(0, 3));
	}

	public long getTime() {
		return time;
	}

	/**
	 * Sets the time, at least the minimum time, and tells the time listeners.
	 */
	public void setTime(long newTime) {
		// The time is clamped from below only, and the listeners are told even when the value is
		// unchanged.
		time = Math.max(newTime, minTime);
		setText(TimeFormat.format(time, 401, 0));
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : timeListeners.getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}

	public void setMinTime(long minTime) {
		this.minTime = minTime;
	}

	public void addTimeListener(ChangeListener listener) {
		timeListeners.add(ChangeListener.class, listener);
	}

	public void setStepEnabled(boolean enabled) {
		stepEnabled = enabled;
	}

	public void setShortcutEnabled(boolean enabled) {
		shortcutEnabled = enabled;
	}
}
