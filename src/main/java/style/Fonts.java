package style;

import java.awt.Font;

/**
 * The fonts of the program's look. Icons are drawn with the FontAwesome family.
 */
public final class Fonts {
	/**
	 * When FontAwesome is not installed, Java falls back to its default family and the glyphs do
	 * not show.
	 */
	public static final Font iconFont = new Font("FontAwesome", Font.PLAIN, 14);
	public static final Font smallFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	public static final Font textFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
}
