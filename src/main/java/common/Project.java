package common;

import javax.swing.JTextArea;

/**
 * The open project: the script text of the main window.
 */
public final class Project {

	private static final Project instance = new Project();

	/** The script, one subtitle per line, that alignment spreads over the media. */
	public final Script subtitles = new Script();

	public static Project getInstance() {
		return instance;
	}

	public static final class Script extends JTextArea {
		public void load(String text) {
			setText(text);
		}
	}
}
