package Constants;

/**
 * Names of the program, its menus and its actions.
 */
public final class AppStrings {
	public static final String appTitle = "Subtitle Cloud Tools";
	public static final String fileMenu = "File";
	public static final String exit = "Exit";
}
