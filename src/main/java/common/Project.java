package common;

import javax.swing.JTextArea;

import Constants.UiStrings;

/**
 * The open project: the script text of the main window.
 */
public final class Project {

	/**
	 * There is one project for the whole program, made when the class loads.
	 */
	private static final Project instance = new Project();

	/** The script, one subtitle per line, that alignment spreads over the media. */
	public final Script subtitles = new Script();

	/** The account with the cloud services. */
	public final Account account = new Account();

	public static Project getInstance() {
		return instance;
	}

	/**
	 * A stand-in for the billing service of the cloud account: it always answers that nothing is
	 * paid.
	 */
	public static final class Account {
		public String getBalanceText() {
			return UiStrings.unpaidBalance;
		}
	}

	/**
	 * The script is a text area, so it can be edited in place; load replaces all of its text.
	 */
	public static final class Script extends JTextArea {
		public void load(String text) {
			setText(text);
		}
	}
}
