package worker;

import java.io.File;

import com.google.gson.JsonObject;

import app.main.AppContext;
import codec.AudioConverter;
import core.BackgroundTask;

/**
 * Prepares the audio that a cloud job uploads, then starts the job. Unless the server already
 * holds it ("skipaf"), the clip of the media is cut to the file "afile"; when that fails, the
 * ffmpeg log travels with the job as "fflog".
 */
public final class AsrWorker extends Thread {

	private final BackgroundTask task;

	public AsrWorker(BackgroundTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		JsonObject params = task.getParams();
		// The params must hold "skipaf"; if it is missing, get returns null and this throws.
		if (!params.get("skipaf").getAsBoolean()) {
			File audio = new File(params.get("afile").getAsString());
			// The cut writes into the folder of afile, which may not exist yet.
			audio.getParentFile().mkdirs();
			AppContext context = AppContext.getInstance();
			if (!AudioConverter.cut(context.getMedia().getFilePath(), context.getClipStart(), context.getClipEnd(),
					audio.getAbsolutePath(), "16000")) {
				params.addProperty("fflog", AudioConverter.lastLog);
			}
		}
		// The job starts even after a failed cut, and it then carries the ffmpeg log as "fflog".
		task.start();
	}
}
