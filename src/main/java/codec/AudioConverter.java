package codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Audio work done by the programs of the ffmpeg package.
 */
public final class AudioConverter {

	/** What the last failed run printed. */
	public static volatile String lastLog = "";

	/**
	 * Runs the command and returns what it printed, or null when it cannot start or exits with an
	 * error.
	 */
	public static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() == 0) {
				return output;
			}
			lastLog = output;
		} catch (IOException e) {
			lastLog = e.toString();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}
}
