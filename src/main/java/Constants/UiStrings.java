package Constants;

/**
 * Texts of the dialogs, the progress list and the messages.
 */
public final class UiStrings {
	public static final String scriptTitle = "Script";
	public static final String timelineTitle = "Timeline";
	public static final String fileNotReadable = "Cannot read the file: %s";
	public static final String mediaNotReadable = "Cannot read the media file: %s";
	public static final String noMediaLoaded = "No media is loaded.";
	public static final String cancel = "Cancel";
	public static final String languageLabel = "Language";
	public static final String mandarin = "Chinese (Mandarin)";
	public static final String cantonese = "Chinese (Cantonese)";
	public static final String english = "English";
	public static final String japanese = "Japanese";
	public static final String korean = "Korean";

	// Alignment
	public static final String noSubtitleText = "The script is empty. Write or paste the script first, one subtitle a line.";
	public static final String alignProgress = "Auto align";
	public static final String alignTitle = "Automatic alignment";
	public static final String server = "Server";
	public static final String loadingServers = "Loading servers...";
	public static final String startAlign = "Start alignment";
	public static final String durationFormat = "Duration: %d s    Cost: %s";
	public static final String serverStatus = "Load: ";
	public static final String latency = "Latency: ";
	public static final String noServerAvailable = "No server is available.";
	public static final String alignPreparing = "Preparing...";
	public static final String alignUploaded = "Uploaded, waiting for the result";
	public static final String alignProcessing = "Aligning...";
	public static final String alignFinished = "Alignment finished";
	public static final String alignQueuePosition = "Queued, position ";
	public static final String alignStatusCheckFailed = "The status check failed";
	public static final String alignFailed = "Alignment failed";
	public static final String alignErrorCode1 = "the audio could not be processed";
	public static final String alignErrorCode2 = "the script does not match the audio";
	public static final String alignErrorCode3 = "the language is not supported";
	public static final String alignServerError = "Server error";
	public static final String alignUploadFailed = "Upload failed";
	public static final String alignCheckAgain = "Check again";

	public static final String noAudioTools = "The audio tools (ffmpeg) do not run. Install ffmpeg and try again.";
}
