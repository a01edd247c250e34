package codec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
		// -y overwrites an existing target; without it ffmpeg would ask first.
		return run("ffmpeg", "-y", "-loglevel", "error", "-i", source, "-vn", "-ar", sampleRate, target) != null;
	}

	/**
	 * Writes the part of the source from startMs to endMs to the target, as mono audio at the
	 * sample rate.
	 */
	public static boolean cut(String source, long startMs, long endMs, String target, String sampleRate) {
		// -ss and -to come before -i, so both times count from the start of the source.
		return run("ffmpeg", "-y", "-loglevel", "error", "-ss", seconds(startMs), "-to", seconds(endMs), "-i", source,
				"-vn", "-ac", "1", "-ar", sampleRate, target) != null;
	}

	/**
	 * The audio as 16-bit mono samples at the sample rate, or null when it cannot be read.
	 */
	public static short[] decode(String source, int sampleRate) {
		try {
			Process process = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", source, "-vn", "-ac", "1",
					"-ar", Integer.toString(sampleRate), "-f", "s16le", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Stderr is discarded so that its pipe cannot fill, and stdout is read fully before
			// the wait.
			byte[] bytes = process.getInputStream().readAllBytes();
			if (process.waitFor() != 0) {
				return null;
			}
			// An odd last byte is dropped.
			short[] samples = new short[bytes.length / 2];
			ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
			return samples;
		} catch (IOException | InterruptedException e) {
			return null;
		}
	}

	/**
	 * Changes the speed of the audio, which lasts fromMs, so that it lasts toMs, without changing
	 * its pitch.
	 */
	public static boolean stretch(String source, long fromMs, long toMs, String target) {
		StringBuilder tempo = new StringBuilder();
		double factor = (double) fromMs / toMs;
		// One atempo step stays within 0.5 to 2, so larger changes chain steps: 10000 ms to 3000
		// ms is 3.333, giving atempo=2 then 1.666667.
		for (; factor > 2; factor /= 2) {
			tempo.append("atempo=2,");
		}
		for (; factor < 0.5; factor *= 2) {
			tempo.append("atempo=0.5,");
		}
		// apad adds silence and -t cuts at toMs, so the output lasts toMs even when the speech
		// ends short.
		tempo.append("atempo=").append(String.format(java.util.Locale.ROOT, "%.6f", factor)).append(",apad");
		return run("ffmpeg", "-y", "-loglevel", "error", "-i", source, "-filter:a", tempo.toString(), "-t", seconds(toMs), target) != null;
	}

	private static String seconds(long ms) {
		// The root locale keeps a dot as the decimal sign: 1500 ms gives "1.500".
		return String.format(java.util.Locale.ROOT, "%.3f", ms / 1000.0);
	}

	/**
	 * Runs the command and returns what it printed, or null when it cannot start or exits with an
	 * error.
	 */
	public static String run(String... command) {
		try {
			// Stderr is merged into the output, so lastLog holds the error text of a failed run.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() == 0) {
				return output;
			}
			lastLog = output;
		} catch (IOException e) {
			lastLog = e.toString();
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller; lastLog is left as it was.
			Thread.currentThread().interrupt();
		}
		return null;
	}
}
