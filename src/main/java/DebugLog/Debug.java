package DebugLog;

import util.Preferences;

/**
 * Debug output, switched on with the setting "debug".
 */
public final class Debug {
	/**
	 * Read on every call, so a change to the setting applies at once. Only "true", in any case,
	 * turns output on.
	 */
	public static boolean isEnabled() {
		return Boolean.parseBoolean(Preferences.get("debug"));
	}
}
