package Client;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Constants.UiStrings;
import DebugLog.Debug;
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
	/**
	 * Kept index for index with languageNames; a new language goes into both arrays at the same
	 * place.
	 */
	public final String[] languageCodes = { "cmn", "yue", "eng", "jpn", "kor" };

	/**
	 * Samples per second used only for the waveform; at 8000 each 10 ms peak covers 80 samples.
	 */
	private static final int PEAK_RATE = 8000;
	/**
	 * Takes a comma or a dot before the fraction, and one to three fraction digits on either time.
	 */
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
		// ffprobe prints only the seconds, such as "12.3456", which gives 12346 ms.
		String seconds = AudioConverter.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
				"-of", "default=nw=1:nk=1", file.getAbsolutePath());
		// A null output from a failed run throws on trim, so it ends as 0 like unparsable text.
		try {
			return (int) Math.round(Double.parseDouble(seconds.trim()) * 1000);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The sample rate of an audio file, or 0 when it cannot be read.
	 */
	public static int getSampleRate(File file) {
		String rate = AudioConverter.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=sample_rate",
				"-of", "default=nw=1:nk=1", file.getAbsolutePath());
		try {
			return Integer.parseInt(rate.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The waveform of the audio: the peak of every 10 ms from 0 to 127, or null when the audio
	 * cannot be read. The name is for the debug output.
	 */
	public static byte[] readPeaks(File file, String name) {
		short[] samples = AudioConverter.decode(file.getAbsolutePath(), PEAK_RATE);
		if (samples == null) {
			return null;
		}
		int step = PEAK_RATE / 100;
		// Rounds up so that a last, partial 10 ms window still gets a peak.
		byte[] peaks = new byte[(samples.length + step - 1) / step];
		for (int i = 0; i < samples.length; i++) {
			// Dividing by 256 maps 16-bit samples onto 0 to 128; -32768 gives 128, which the min
			// caps at 127.
			peaks[i / step] = (byte) Math.max(peaks[i / step], Math.min(127, Math.abs(samples[i] / 256)));
		}
		if (Debug.isEnabled()) {
			System.err.println("[Audio] " + peaks.length + " peaks of " + name);
		}
		return peaks;
	}

	/**
	 * Stretches the item's audio to the length in ms, without changing its pitch, and takes the new
	 * length and waveform.
	 */
	public static void stretch(SubtitleItem item, int length) {
		File source = item.getAudioFile(false);
		int duration = getDuration(source);
		// An unreadable source or a length of 0 or less leaves the item and its file unchanged.
		if (duration <= 0 || length <= 0) {
			return;
		}
		File target = item.getAudioFile(true);
		// On success the new length and waveform are read from the target before the source is
		// deleted.
		if (AudioConverter.stretch(source.getAbsolutePath(), duration, length, target.getAbsolutePath())) {
			item.setDuration(getDuration(target));
			item.setPeaks(readPeaks(target, item.getText(true, null)));
			source.delete();
		} else {
			// On failure the unstretched audio is moved to the target path.
			source.renameTo(target);
		}
	}

	/**
	 * Reads SRT text into items of the given type and puts them on the timeline.
	 */
	public static void importSubtitles(String srt, int type) {
		// Carriage returns go first, so files with Windows line ends still split at blank lines.
		for (String block : srt.replace("\r", "").trim().split("\n\\s*\n")) {
			Matcher time = SRT_TIME.matcher(block);
			// A block without a time line is skipped.
			if (!time.find()) {
				continue;
			}
			// The text is all that follows the time line; any number before it is dropped.
			SubtitleItem item = new SubtitleItem(block.substring(time.end()).trim());
			item.start = millis(time, 1);
			item.end = millis(time, 5);
			item.type = type;
			Timeline.getInstance().add(item, 0, false);
		}
		MainWindow.getInstance().refresh();
	}

	private static long millis(Matcher time, int group) {
		// Pads the fraction to three digits: ",5" is 500 ms, ",05" is 50 ms. So 01:02:03,5 gives
		// 3723500 ms.
		String fraction = (time.group(group + 3) + "00").substring(0, 3);
		return ((Long.parseLong(time.group(group)) * 60 + Long.parseLong(time.group(group + 1))) * 60
				+ Long.parseLong(time.group(group + 2))) * 1000 + Long.parseLong(fraction);
	}
}
