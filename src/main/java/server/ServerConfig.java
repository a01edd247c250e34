package server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The list of cloud servers that ships with the program (servers.json), one section for each
 * service: "tts", "asr" and "align".
 */
public final class ServerConfig {

	/** Also lists the servers and engines marked "dev". */
	public static boolean devMode = false;

	/**
	 * Null until the first getSection loads it; after that it is kept.
	 */
	private static JsonObject list;

	/**
	 * A copy of the named section, or null when the list has none.
	 */
	public static synchronized JsonObject getSection(String name) {
		if (list == null) {
			// The resource is looked up next to this class. A missing file makes the reader fail,
			// and the catch returns null, so the next call tries again.
			try (Reader reader = new InputStreamReader(ServerConfig.class.getResourceAsStream("servers.json"), StandardCharsets.UTF_8)) {
				list = JsonParser.parseReader(reader).getAsJsonObject();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// A deep copy, so callers can change their section without touching the shared list.
		return list.has(name) ? list.getAsJsonObject(name).deepCopy() : null;
	}
}
