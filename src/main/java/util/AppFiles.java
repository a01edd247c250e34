package util;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.fluent.Request;

import Client.AppInfo;
import Client.AudioTools;
import Constants.UiStrings;
import codec.AudioConverter;
import common.MessageBox;
import common.SubtitleItem;
import timeline.Timeline;
import ui.MainWindow;

/**
 * Files in the program's folder, and small helpers for windows and links. The folder is the
 * setting "app.dir", or ".cloud-tools" in the user's home folder.
 */
public final class AppFiles {

	public static File getBase() {
		// The "app.dir" setting wins when it is set.
		String dir = Preferences.get("app.dir");
		return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".cloud-tools");
	}

	/**
	 * A file in a sub-folder of the program's folder. The folder is not created.
	 */
	public static File getFile(String folder, String name) {
		// The folder is not created here, so callers must make it before writing, as LogWriter
		// does.
		return new File(new File(getBase(), folder), name);
	}

	public static String getPath(String folder, String name) {
		return getFile(folder, name).getAbsolutePath();
	}

	public static void writeText(File file, String text, String charset) throws IOException {
		// charset is a charset name; FileUtils creates the missing parent folders.
		FileUtils.writeStringToFile(file, text, charset);
	}

	/**
	 * Saves what the address holds to the file; false when it cannot be had.
	 */
	public static boolean download(String url, File file) {
		try {
			file.getParentFile().mkdirs();
			// Only the connect timeout is set here, at 10 s.
			Request.Get(url).userAgent(AppInfo.getUserAgent()).connectTimeout(10000).execute().saveContent(file);
			return true;
		} catch (IOException e) {
			// A failure is printed, not shown to the user.
			System.err.println("[Download] " + url + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Puts the audio on the timeline as a new item at the cursor.
	 */
	public static void importAudio(File audio) {
		SubtitleItem item = new SubtitleItem(audio.getName());
		// A fresh name means the conversion never overwrites another item's audio.
		File wav = item.getAudioFile(true);
		// The folder must exist before the converter writes into it.
		wav.getParentFile().mkdirs();
		// A reported rate below 8000, such as 0, converts at 8000.
		if (!AudioConverter.convert(audio.getAbsolutePath(), wav.getAbsolutePath(), Integer.toString(Math.max(AudioTools.getSampleRate(audio), 8000)))) {
			MessageBox.show(String.format(UiStrings.fileNotReadable, audio.getName()));
			return;
		}
		item.setHasAudio(true);
		item.setAudioLoaded(true);
		// The duration is set before the peaks, because painting the waveform needs a duration
		// above 0.
		item.setDuration(AudioTools.getDuration(wav));
		item.setPeaks(AudioTools.readPeaks(wav, audio.getName()));
		// The item starts at the cursor: 3200 ms of audio at a cursor of 10000 spans 10000 to
		// 13200.
		item.start = Timeline.getInstance().getSelection();
		item.end = item.start + item.getDuration();
		// The item goes on row 1 and joins the selection.
		Timeline.getInstance().add(item, 1, true);
	}

	/**
	 * The CRC-32 of the file's content.
	 */
	public static long checksum(File file) throws IOException {
		return FileUtils.checksumCRC32(file);
	}

	/**
	 * Opens the address in the desktop browser, or prints it where there is none.
	 */
	public static void openUrl(String url) {
		try {
			// Support is checked first because browse throws where it is missing; any exception, a
			// bad address included, falls through to printing.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) { }
		System.out.println("[Link] " + url);
	}

	/**
	 * Centres a dialog on the main frame.
	 */
	public static void setupWindow(Window window) {
		// With no frame set yet, the window is centred on the screen.
		window.setLocationRelativeTo(MainWindow.getFrame());
	}
}
