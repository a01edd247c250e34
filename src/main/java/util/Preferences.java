package util;

/**
 * The program's settings. A value is read from the stored preferences first and from the JVM
 * system property of the same name second, so a setting can be given with -Dname=value.
 */
public final class Preferences {

	public static java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node("cloud-tools");

	private static final Preferences instance = new Preferences();

	/**
	 * The stored value, else the system property of that name, else null.
	 */
	public static String get(String key) {
		// A stored value wins; a -D system property is used only when nothing is stored under the
		// key.
		String value = prefs.get(key, null);
		return value != null ? value : System.getProperty(key);
	}

	public static Preferences getInstance() {
		return instance;
	}

	/**
	 * True when the setting "upload.force" asks to send the audio even if the server holds it.
	 */
	public boolean isUploadForced() {
		// A missing setting, or anything but "true" in any case, counts as false.
		return Boolean.parseBoolean(get("upload.force"));
	}
}
