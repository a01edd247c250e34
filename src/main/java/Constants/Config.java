package Constants;

import java.util.Locale;

/**
 * The client language and the few texts that every part shares.
 */
public final class Config {
	/** The UI language code, sent to the servers as "client-lang". */
	public static final String clientLang = Locale.getDefault().getLanguage();
	/**
	 * These shared texts are fixed English, whatever clientLang is.
	 */
	public static final String noticeTitle = "Notice";
	public static final String noSubtitles = "There are no subtitles on the timeline.";
}
