package Constants;

/**
 * Tool tips of the dialogs.
 */
public final class Tooltips {
	public static final String locateTime = "Take the time of the timeline cursor";
	/**
	 * The text states a 200-character limit; change it along with that limit.
	 */
	public static final String lineRuler = "Line numbers; a line in red is longer than 200 characters";
}
