package Client;

/**
 * What the program tells the servers about itself.
 */
public final class AppInfo {
	/**
	 * The Java version comes from the running JVM, so this text differs between installs.
	 */
	public static String getUserAgent() {
		return "CloudTools/1.0 (Java " + System.getProperty("java.version") + ")";
	}
}
