/*
 * Fixed English texts of the dialogs, progress entries and messages, grouped by feature: general,
 * alignment, recognition, synthesis and translation. Several are String.format patterns whose
 * placeholders must keep their number, order and kind, since a mismatch makes the format call
 * throw when the text is built. Texts that end in a space are prefixes that a value is joined
 * onto.
 */
package Constants;

/**
 * Texts of the dialogs, the progress list and the messages.
 */
public final class UiStrings {
	/**
	 * Titles of the bordered script and timeline panes in the main window.
	 */
	public static final String scriptTitle = "Script";
	public static final String timelineTitle = "Timeline";
	/**
	 * Main formats these with the path given on the command line, so "a.srt" gives "Cannot read
	 * the file: a.srt".
	 */
	public static final String fileNotReadable = "Cannot read the file: %s";
	public static final String mediaNotReadable = "Cannot read the media file: %s";
	public static final String noMediaLoaded = "No media is loaded.";
	/**
	 * AudioTools.isAuthorized shows this when the setting "uid" is absent.
	 */
	public static final String noAccount = "No account is set: give your account id as the setting \"uid\".";
	public static final String cancel = "Cancel";
	public static final String confirm = "OK";
	public static final String loading = "Loading...";
	/** Seconds, then the cost or "-" while the prices load. */
	public static final String totalFormat = "Duration: %d s    Cost: %s";
	public static final String unsupportedLanguageMessage = "The selected engine does not support this language.";
	public static final String networkError = "Network error";
	public static final String errorRequestFailed = "Request failed";
	public static final String languageLabel = "Language";
	/**
	 * These five, in this order, make up AudioTools.languageNames, whose entries pair by index
	 * with the codes cmn, yue, eng, jpn and kor; reordering them breaks that pairing.
	 */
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
	/**
	 * Prefixes: a value goes after the trailing space.
	 */
	public static final String serverStatus = "Load: ";
	public static final String latency = "Latency: ";
	public static final String noServerAvailable = "No server is available.";
	public static final String alignPreparing = "Preparing...";
	public static final String alignUploaded = "Uploaded, waiting for the result";
	public static final String alignProcessing = "Aligning...";
	public static final String alignFinished = "Alignment finished";
	/**
	 * The queue position follows the trailing space, as in "Queued, position 2".
	 */
	public static final String alignQueuePosition = "Queued, position ";
	public static final String alignStatusCheckFailed = "The status check failed";
	public static final String alignFailed = "Alignment failed";
	/**
	 * These reasons are in lower case, so they read as the end of a failure message rather than as
	 * sentences.
	 */
	public static final String alignErrorCode1 = "the audio could not be processed";
	public static final String alignErrorCode2 = "the script does not match the audio";
	public static final String alignErrorCode3 = "the language is not supported";
	public static final String alignServerError = "Server error";
	public static final String alignUploadFailed = "Upload failed";
	public static final String alignCheckAgain = "Check again";

	// Speech recognition
	public static final String dialogTitle = "Speech recognition";
	public static final String engineLabel = "Engine";
	public static final String serverHeading = "Loading engines...";
	public static final String hotwordCaption = "Hot words";
	public static final String hotwordTooltip = "Words the engine should expect, separated by spaces";
	public static final String resumeText = "Fetch the result";
	public static final String noResumeText = "The last transcription of this media is still running.";
	/**
	 * Takes two strings in order: the first goes after "by" and the second after "in".
	 */
	public static final String resumeFormat = "A transcription of this media by %s in %s is ready.";
	public static final String timecodeYes = "with time codes";
	public static final String timecodeNo = "text only";
	/**
	 * A prefix with a trailing space, so a list can follow it.
	 */
	public static final String languagesPrefix = "Languages: ";
	public static final String requestPrefix = "Transcribe";
	public static final String uploading = "Uploading the audio...";
	public static final String uploadFailed = "Upload failed";
	public static final String uploadDone = "Uploaded";
	public static final String transcribing = "Transcribing...";
	public static final String transcribeDone = "Transcription finished";
	public static final String queuePosition = "Queued, position ";
	public static final String processing = "Processing";
	/**
	 * One integer each: 90 gives "about 90 s" and 2 gives "about 2 min".
	 */
	public static final String secondsFormat = "about %d s";
	public static final String minutesFormat = "about %d min";
	public static final String transcribeFailed = "Transcription failed";
	/**
	 * Lower case, like the alignment reasons, so they read as part of a longer message.
	 */
	public static final String errorInvalidRange = "the time range is not valid";
	public static final String errorMediaBlocked = "the media cannot be processed";
	public static final String errorTranscribe = "the speech could not be recognised";
	public static final String errorCheckFailed = "the check failed";
	public static final String errorExpired = "the request has expired";
	public static final String refreshStatus = "Refresh status";
	public static final String asrProgress = "Recognise items";
	public static final String typeLabel = "Type";
	public static final String filterLabel = "Filter";
	public static final String filterOption = "Only items without text";
	public static final String selectedItems = "Selected items";
	public static final String noEngineMessage = "No engine is available.";
	public static final String shortAsrTitle = "Recognising the items";
	/**
	 * One integer: the number of items recognised.
	 */
	public static final String shortAsrDoneFormat = "%d items recognised.";
	/**
	 * Takes two integers and then a string, in that order: the recognised count, the failed count,
	 * and the text after the line break. A non-integer for either %d makes String.format throw.
	 */
	public static final String shortAsrResultFormat = "%d items recognised, %d failed:\n%s";
	public static final String shortAsrLogPrefix = "Recognition failed:";

	// Speech synthesis
	public static final String shortTaskName = "Speak items";
	public static final String longTaskName = "Speech from a text";
	public static final String sourceLabel = "Source";
	public static final String voiceLabel = "Voice";
	public static final String voiceListTitle = "Voices";
	public static final String voiceListPlaceholder = "Loading voices...";
	public static final String autoOption = "Standard voices";
	public static final String otherOption = "More voices";
	public static final String formatLabel = "Timing";
	public static final String manualFormat = "Natural speed";
	public static final String alternativeFormat = "Fit the voice to the times";
	public static final String autoFormat = "Fit to the times";
	public static final String skipOption = "Only speed up";
	public static final String manualFormatHint = "Each item keeps its start, and its end moves to the end of its speech.";
	public static final String alternativeFormatHint = "The speech of each item is stretched to fit between its start and its end. With \"Only speed up\", speech that already fits keeps its speed.";
	public static final String modeLabel = "Mode";
	public static final String start = "Start";
	/** Characters, then the cost. */
	public static final String countFormat = "%d characters    Cost: %d";
	public static final String noVoices = "No voices are available.";
	public static final String noVoiceSelected = "Select a voice first.";
	public static final String tooFewLines = "Write at least three lines of text.";
	public static final String startLabel = "Start";
	public static final String endLabel = "End";
	public static final String durationLabel = "Duration";
	public static final String durationWarning = "estimated";
	public static final String rateLabel = "Rate";
	public static final String fixedRateOption = "Fixed rate";
	public static final String adaptiveRateOption = "Fit to a duration";
	public static final String timingHint = "Each line of the text becomes a subtitle on the timeline, from the start time on.";
	/**
	 * Two %s places, so the durations go in as text; the lower bound comes first for the sentence
	 * to read right.
	 */
	public static final String durationRangeFormat = "The speech of this text takes between %s and %s.";
	public static final String synthesisDoneFormat = "%d items spoken.";
	/**
	 * Same argument order as shortAsrResultFormat: two integers, then the text of the failures.
	 */
	public static final String summaryFormat = "%d items spoken, %d failed:\n%s";
	public static final String summaryPrefix = "Speech failed:";
	public static final String errorMinus6 = "the balance is not enough";
	public static final String errorMinus5 = "the text was refused";
	public static final String errorMinus4 = "the voice is not available";
	public static final String errorMinus100 = "the audio could not be converted";
	/**
	 * One %s, shown inside quotes, so a word w gives: The text holds "w", followed by the rest of
	 * the sentence.
	 */
	public static final String blockedText = "The text holds \"%s\", which the cloud services do not speak.";
	/**
	 * A complete status text with the balance already written in, not a pattern.
	 */
	public static final String unpaidBalance = "Balance: 0 (unpaid)";

	// Translation
	public static final String spanish = "Spanish";
	/**
	 * Spanish, French and German are not among AudioTools.languageNames, so languageName never
	 * returns these texts.
	 */
	public static final String french = "French";
	public static final String german = "German";
	public static final String transServer = "Cloud translation";
	public static final String fromLabel = "From";
	public static final String toLabel = "To";
	public static final String transModeA = "Mode A";
	/**
	 * Two integers: the subtitle count, then the character count.
	 */
	public static final String transInfoFormat = "%d subtitles, %d characters";
	public static final String transRun = "Translate";
	public static final String close = "Close";
	public static final String translating = "Translating...";
	public static final String failedText = "Translation failed";
	public static final String doneText = "Translated";

	/**
	 * AudioTools.isReady shows this when running ffmpeg -version fails.
	 */
	public static final String noAudioTools = "The audio tools (ffmpeg) do not run. Install ffmpeg and try again.";
}
