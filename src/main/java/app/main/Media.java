package app.main;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

import Client.AudioTools;

/**
 * The media file open in the editor.
 */
public final class Media {

	private final File file;
	private final String id;
	private final long duration;

	/**
	 * Reads the file's digest, which is its id, and its length.
	 */
	public Media(File file) throws IOException {
		this.file = file;
		try (InputStream in = new FileInputStream(file)) {
			// The id is the MD5 of the whole file, so a renamed copy keeps the same id.
			this.id = DigestUtils.md5Hex(in);
		}
		// A length of 0 means it could not be read; the object is still made, and isReady then
		// gives false.
		this.duration = AudioTools.getDuration(file);
	}

	public String getId() {
		return id;
	}

	/**
	 * True once the media's length is known.
	 */
	public boolean isReady() {
		return duration > 0;
	}

	/**
	 * The length in ms.
	 */
	public long getDuration() {
		return duration;
	}

	public String getFilePath() {
		return file.getAbsolutePath();
	}
}
