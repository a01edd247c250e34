package Constants;

/**
 * Names of the program, its menus and its actions.
 */
public final class AppStrings {
	public static final String appTitle = "Subtitle Cloud Tools";
	public static final String fileMenu = "File";
	public static final String exit = "Exit";
	public static final String alignMenu = "Alignment";
	public static final String autoAlign = "Auto align";
	public static final String vadTest = "VAD nodes test";
}
