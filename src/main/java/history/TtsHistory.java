package history;

import common.SubtitleItem;
import logging.LogWriter;
import util.AppFiles;

/**
 * The history of the items whose speech or text a cloud service has made, in
 * history/items.txt of the program's folder.
 */
public final class TtsHistory {
	public static void add(SubtitleItem item) {
		// Each line reads start-end=text, with times in ms and line breaks as spaces, so one entry
		// stays on one line.
		LogWriter.append(AppFiles.getFile("history", "items.txt"), item.start + "-" + item.end + "=" + item.getText(true, null));
	}
}
