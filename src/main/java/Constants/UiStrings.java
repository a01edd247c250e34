package Constants;

/**
 * Texts of the dialogs, the progress list and the messages.
 */
public final class UiStrings {
	public static final String scriptTitle = "Script";
	public static final String timelineTitle = "Timeline";
	public static final String fileNotReadable = "Cannot read the file: %s";
	public static final String mediaNotReadable = "Cannot read the media file: %s";
	public static final String noAudioTools = "The audio tools (ffmpeg) do not run. Install ffmpeg and try again.";
}
