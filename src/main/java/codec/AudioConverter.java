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
	 * Converts an audio file to the format of the target's extension at the sample rate.
	 */
	public static boolean convert(String source, String target, String sampleRate) {
		return run("ffmpeg", "-y", "-loglevel", "error", "-i", source, "-vn", "-ar", sampleRate, target) != null;
	}

	/**
	 * Writes the part of the source from startMs to endMs to the target, as mono audio at the
	 * sample rate.
	 */
	public static boolean cut(String source, long startMs, long endMs, String target, String sampleRate) {
		return run("ffmpeg", "-y", "-loglevel", "error", "-ss", seconds(startMs), "-to", seconds(endMs), "-i", source,
				"-vn", "-ac", "1", "-ar", sampleRate, target) != null;
	}

	private static String seconds(long ms) {
		return String.format(java.util.Locale.ROOT, "%.3f", ms / 1000.0);
	}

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
