package util;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import Client.AudioTools;

/**
 * Keeps out what the cloud services are not used for.
 */
public final class ContentGuard {

	/**
	 * True for a blank language code, or one that is not in the program's language list.
	 */
	public static boolean isExcluded(String code) {
		return StringUtils.isBlank(code) || !Arrays.asList(new AudioTools().languageCodes).contains(code);
	}
}
