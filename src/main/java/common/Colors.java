/*
 * Fixed colours of the program's look, plus eight subtitle-type colours chosen by index.
 */
package common;

import java.awt.Color;

/**
 * The colours of the program's look.
 */
public final class Colors {
	public static final Color accent = new Color(0x2E8BC0);
	public static final Color panelBackground = new Color(0xF4F5F7);
	public static final Color textColor = new Color(0x202428);
	public static final Color muted = new Color(0x8A9099);
	public static final Color borderColor = new Color(0xC9CED6);
	public static final Color warningColor = new Color(0xD9534F);
	public static final Color neutral = new Color(0x6C757D);

	private static final Color[] typeColors = {
			new Color(0xB8C2CC), new Color(0x9FD5F5), new Color(0xB5E6A8), new Color(0xF7D794),
			new Color(0xF5B7B1), new Color(0xD7BDE2), new Color(0xA3E4D7), new Color(0xFAD7A0) };

	/**
	 * The colour of a subtitle type.
	 */
	public static Color forIndex(int type) {
		// floorMod wraps any int, negatives included, into the eight entries: type 9 gives entry 1
		// and type -1 gives entry 7.
		return typeColors[Math.floorMod(type, typeColors.length)];
	}
}
