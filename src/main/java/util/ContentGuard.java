package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import Client.AudioTools;
import Constants.UiStrings;
import common.MessageBox;

/**
 * Keeps out what the cloud services are not used for.
 */
public final class ContentGuard {

	private static List<String> terms;

	/**
	 * True, with a message to the user, when the text holds a term of the word list that the cloud
	 * services refuse (blocked-words.txt).
	 */
	public static boolean isBlocked(String text) {
		// Terms are lower-cased with the same root locale when loaded, so the match ignores case
		// and does not depend on the default locale; a null text throws here.
		String lower = text.toLowerCase(Locale.ROOT);
		for (String term : terms()) {
			if (lower.contains(term)) {
				MessageBox.show(String.format(UiStrings.blockedText, term));
				return true;
			}
		}
		return false;
	}

	/**
	 * The list is read once, on first use, and the method is synchronized so that two first
	 * callers do not both fill it.
	 */
	private static synchronized List<String> terms() {
		if (terms == null) {
			try (InputStream in = ContentGuard.class.getResourceAsStream("blocked-words.txt")) {
				terms = new ArrayList<>();
				// Lines are split on \n only; the trim below removes the \r that a CRLF file
				// leaves at the end of each term.
				for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
					if (!line.isBlank() && !line.startsWith("#")) {
						terms.add(line.trim().toLowerCase(Locale.ROOT));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return terms;
	}

	/**
	 * True for a blank language code, or one that is not in the program's language list.
	 */
	public static boolean isExcluded(String code) {
		return StringUtils.isBlank(code) || !Arrays.asList(new AudioTools().languageCodes).contains(code);
	}
}
