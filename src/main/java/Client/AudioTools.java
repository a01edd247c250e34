package Client;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Constants.UiStrings;
import codec.AudioConverter;
import common.MessageBox;
import common.SubtitleItem;
import timeline.Timeline;
import ui.MainWindow;
import util.Preferences;

/**
 * Audio and subtitle helpers of the editor.
 */
public final class AudioTools {

	/** The languages of the cloud services; languageCodes[i] is the code of languageNames[i]. */
	public final String[] languageNames = { UiStrings.mandarin, UiStrings.cantonese, UiStrings.english, UiStrings.japanese, UiStrings.korean };
	public final String[] languageCodes = { "cmn", "yue", "eng", "jpn", "kor" };

	private static final Pattern SRT_TIME = Pattern.compile(
			"(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{1,3})");

	/**
	 * The name of a language code, or the code itself when it is not in the list.
	 */
	public String languageName(String code) {
		int index = Arrays.asList(languageCodes).indexOf(code);
		return index < 0 ? code : languageNames[index];
	}

	/**
	 * The account id: the setting "uid", which stands in for the editor's sign-in.
	 */
	public static String getUid() {
		return Preferences.get("uid");
	}

	/**
	 * True when an account id is set. With showMessage a missing one is told to the user.
	 */
	public static boolean isAuthorized(boolean showMessage) {
		if (getUid() == null && showMessage) {
			MessageBox.show(UiStrings.noAccount);
		}
		return getUid() != null;
	}

	/**
	 * The base address of a local server given as host[:port].
	 */
	public static String resolveAddress(String address) {
		return "http://" + address.trim() + "/";
	}

	/**
	 * True when ffmpeg runs. With showMessage a failure is also told to the user.
	 */
	public static boolean isReady(boolean showMessage) {
		boolean ready = AudioConverter.run("ffmpeg", "-version") != null;
		if (!ready && showMessage) {
			MessageBox.show(UiStrings.noAudioTools);
		}
		return ready;
	}

	/**
	 * The length of an audio or video file in ms, or 0 when it cannot be read.
	 */
	public static int getDuration(File file) {
		String seconds = AudioConverter.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "default=nw=1:nk=1", file.getAbsolutePath());
		try {
			return (int) Math.round(Double.parseDouble(seconds.trim()) * 1000);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Reads SRT text into items of the given type and puts them on the timeline.
	 */
	public static void importSubtitles(String srt, int type) {
		for (String block : srt.replace("\r", "").trim().split("\n\\s*\n")) {
			Matcher time = SRT_TIME.matcher(block);
			if (!time.find()) {
				continue;
			}
			SubtitleItem item = new SubtitleItem(block.substring(time.end()).trim());
			item.start = millis(time, 1);
			item.end = millis(time, 5);
			item.type = type;
			Timeline.getInstance().add(item, 0, false);
		}
		MainWindow.getInstance().refresh();
	}

	private static long millis(Matcher time, int group) {
		String fraction = (time.group(group + 3) + "00").substring(0, 3);
		return ((Long.parseLong(time.group(group)) * 60 + Long.parseLong(time.group(group + 1))) * 60
				+ Long.parseLong(time.group(group + 2))) * 1000 + Long.parseLong(fraction);
	}
}
