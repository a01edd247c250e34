package widgets;

/**
 * What a LineNumberRuler counts in each line.
 */
public enum CountMode {
	/**
	 * Counts the characters of a line, not including its line break.
	 */
	CHARACTERS
}
