package app.main;

import common.SubtitleItem;
import ui.MainWindow;

/**
 * What the editor holds open: the media and the selection on its timeline.
 */
public final class AppContext {

	private static final AppContext instance = new AppContext();

	private Media media;

	public static AppContext getInstance() {
		return instance;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	/**
	 * The start of the selected items, or -1 when none is selected.
	 */
	public long getSelectionStart() {
		long start = -1;
		for (SubtitleItem item : MainWindow.getInstance().getSelection()) {
			start = start == -1 ? item.start : Math.min(start, item.start);
		}
		return start;
	}

	/**
	 * The end of the selected items, or -1 when none is selected.
	 */
	public long getSelectionEnd() {
		long end = -1;
		for (SubtitleItem item : MainWindow.getInstance().getSelection()) {
			end = Math.max(end, item.end);
		}
		return end;
	}
}
