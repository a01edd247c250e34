package timeline;

import java.util.Vector;

import common.SubtitleItem;
import ui.MainWindow;

/**
 * The subtitles of the editor and its cursor.
 */
public final class Timeline {

	private static final Timeline instance = new Timeline();

	/**
	 * Vector synchronises each single call, so adds from several threads do not corrupt the list.
	 */
	private final Vector<SubtitleItem> items = new Vector<>();
	private long selection = 0;
	/** The shown length of the timeline. */
	public int lengthSeconds = 60;

	public static Timeline getInstance() {
		return instance;
	}

	/**
	 * The live list, not a copy; the raw type drops the element type.
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Puts the item on the given row of the timeline view; with select it joins the selection.
	 */
	public void add(SubtitleItem item, int row, boolean select) {
		// doLayout in MainWindow reads this property to place the item on its row.
		item.putClientProperty("row", row);
		items.add(item);
		// The length grows to keep 10 s of room past the end: an item ending at 75300 ms on a 60 s
		// timeline gives 85.
		if (item.end / 1000 >= lengthSeconds) {
			lengthSeconds = (int) (item.end / 1000) + 10;
		}
		// Adding the item to the view also hooks up its click handling.
		MainWindow.getInstance().add(item);
		if (select) {
			MainWindow.getInstance().addSelection(item);
		}
	}

	/**
	 * The cursor time in ms.
	 */
	public long getSelection() {
		return selection;
	}

	public void setSelection(long time) {
		selection = time;
	}
}
