package util;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

import ui.MainWindow;

/**
 * Files in the program's folder, and small helpers for windows and links. The folder is the
 * setting "app.dir", or ".cloud-tools" in the user's home folder.
 */
public final class AppFiles {

	public static File getBase() {
		String dir = Preferences.get("app.dir");
		return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".cloud-tools");
	}

	/**
	 * A file in a sub-folder of the program's folder. The folder is not created.
	 */
	public static File getFile(String folder, String name) {
		return new File(new File(getBase(), folder), name);
	}

	public static String getPath(String folder, String name) {
		return getFile(folder, name).getAbsolutePath();
	}

	public static void writeText(File file, String text, String charset) throws IOException {
		FileUtils.writeStringToFile(file, text, charset);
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
		window.setLocationRelativeTo(MainWindow.getFrame());
	}
}
