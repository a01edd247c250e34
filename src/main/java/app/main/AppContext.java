package app.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import common.SubtitleItem;
import ui.MainWindow;
import util.Preferences;

/**
 * What the editor holds open: the media and the selection on its timeline.
 */
public final class AppContext {

	/**
	 * Made when the class loads; the whole editor shares this one context.
	 */
	private static final AppContext instance = new AppContext();

	private Media media;
	private boolean serviceUsed;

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
			// -1 marks that no item was seen yet, so the first item's start is taken as it is.
			start = start == -1 ? item.start : Math.min(start, item.start);
		}
		return start;
	}

	/**
	 * Where the part of the media that a job works on starts: the selection, else 0.
	 */
	public long getClipStart() {
		// With nothing selected the clip starts at 0 ms.
		return getSelectionStart() != -1 ? getSelectionStart() : 0;
	}

	/**
	 * Where that part ends: the selection, else the end of the media, or -1 with no media.
	 */
	public long getClipEnd() {
		// With a selection but no media, the selection's end is still returned.
		return getSelectionEnd() != -1 ? getSelectionEnd() : media == null ? -1 : media.getDuration();
	}

	/**
	 * Marks that the project has sent work to a cloud service.
	 */
	public void setServiceUsed(boolean used) {
		serviceUsed = used;
	}

	/**
	 * Keeps the record of a cloud task in the settings, the newest of each type.
	 */
	public void addTask(JsonObject task) {
		// One key per type, so a newer task of the same type replaces the older record.
		Preferences.prefs.put("task." + task.get("type").getAsInt(), task.toString());
	}

	/**
	 * The newest kept record of a cloud task of the type, or null.
	 */
	public JsonObject getCachedEntry(int type) {
		String task = Preferences.prefs.get("task." + type, null);
		// A stored value that is not a JSON object throws.
		return task == null ? null : JsonParser.parseString(task).getAsJsonObject();
	}

	/**
	 * The end of the selected items, or -1 when none is selected.
	 */
	public long getSelectionEnd() {
		long end = -1;
		for (SubtitleItem item : MainWindow.getInstance().getSelection()) {
			// Any end above -1 replaces the start value, so none selected stays -1.
			end = Math.max(end, item.end);
		}
		return end;
	}
}
