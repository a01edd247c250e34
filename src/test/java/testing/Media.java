package testing;

import java.io.File;

import codec.AudioConverter;

/**
 * Audio files made for the tests.
 */
public final class Media {

	/**
	 * A tone of the given length, written by ffmpeg.
	 */
	public static File tone(File folder, String name, double seconds) {
		File file = new File(folder, name);
		// The tone is a 440 Hz sine; -y overwrites; ffmpeg picks the format from the file's
		// extension.
		AudioConverter.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"sine=frequency=440:duration=" + seconds, file.getAbsolutePath());
		return file;
	}
}
