package timing;

import java.util.Locale;

/**
 * Times as the editor writes them.
 */
public final class TimeFormat {

	/**
	 * The time as hours:minutes:seconds.milliseconds (the layout 401); with fps above 0 the last
	 * part counts frames instead.
	 */
	public static String format(long ms, int layout, float fps) {
		// In frames, 500 ms at 25 fps gives 12.
		long fraction = fps > 0 ? (long) (ms % 1000 * fps / 1000) : ms % 1000;
		// Hours are not wrapped: 3723045 ms gives 01:02:03.045.
		return String.format(Locale.ROOT, fps > 0 ? "%02d:%02d:%02d:%02d" : "%02d:%02d:%02d.%03d",
				ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, fraction);
	}
}
