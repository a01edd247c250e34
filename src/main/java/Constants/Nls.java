/*
 * Fixed English texts for the stages of a speech-from-a-text task, from sending through queueing
 * and speaking to downloading and a result.
 */
package Constants;

/**
 * Texts of the speech-from-a-text task in the progress list.
 */
public final class Nls {
	public static final String ttsStarting = "Sending the text...";
	public static final String ttsUploadFailed = "Sending failed";
	public static final String ttsWaiting = "Waiting for the speech";
	/**
	 * Ends with a space so that a number can follow, as in "Queued, position 3".
	 */
	public static final String ttsQueued = "Queued, position ";
	public static final String ttsProcessing = "Speaking";
	public static final String ttsProcessingNoEstimate = "Speaking...";
	/**
	 * Each takes one integer through String.format, so 45 gives "about 45 s"; a non-integer
	 * argument makes the format call throw.
	 */
	public static final String secondsFormat = "about %d s";
	public static final String minutesFormat = "about %d min";
	public static final String ttsDownloading = "Downloading the audio...";
	public static final String ttsDownloadFailed = "The audio could not be downloaded.";
	public static final String ttsDone = "Speech ready";
	public static final String ttsNetworkError = "Network error";
	public static final String ttsFailed = "Speech failed";
	/**
	 * These reasons start in lower case and read as the end of a longer message rather than as
	 * sentences alone.
	 */
	public static final String ttsFailCode1 = "the text could not be spoken";
	public static final String ttsFailCode2 = "the voice is not available";
	public static final String ttsFailCode3 = "the text is too long";
	public static final String ttsFailCode12 = "the balance is not enough";
	public static final String ttsError = "Server error";
	public static final String ttsCheckStatus = "Check again";
}
