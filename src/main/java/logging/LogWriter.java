package logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppFiles;

/**
 * The action log: what the user started, a time-stamped line each, in log/actions.log of the
 * program's folder.
 */
public final class LogWriter {

	public static void write(String line) {
		append(AppFiles.getFile("log", "actions.log"), line);
	}

	/**
	 * Appends a time-stamped line to the file.
	 */
	public static synchronized void append(File file, String line) {
		// The folders are made first, because FileWriter cannot create a file in a missing folder.
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8, true)) {
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  " + line + "\n");
		} catch (IOException e) {
			// A failure is only printed; callers never learn of it.
			e.printStackTrace();
		}
	}
}
