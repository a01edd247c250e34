/*
 * Fixed English labels for the window title and menus; the main window's menu bar reads them when
 * it is built, so changing a value changes only the visible text.
 */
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
	public static final String asrMenu = "Recognition";
	/**
	 * Text of the Recognition menu item that starts a TranscribeThread over the whole media.
	 */
	public static final String logTag = "Transcribe the media";
	public static final String asrAction = "Recognise selected items";
	public static final String ttsMenu = "Synthesis";
	/**
	 * Text of the Synthesis menu item that hands the current selection to a ShortTtsThread.
	 */
	public static final String ttsLogTag = "Synthesise selected items";
	public static final String ttsTitle = "Speech synthesis";
	public static final String ttsDialogTitle = "Speech from a text";
	public static final String allSubtitles = "All subtitles";
	public static final String transMenu = "Translation";
	public static final String transLog = "Translate subtitles";
	public static final String lookUp = "Look up a word";
	public static final String typeAll = "All types";
	public static final String typeFirst = "Type 1";
	public static final String typeSecond = "Type 2";
	public static final String typeThird = "Type 3";
	public static final String typeFourth = "Type 4";
	public static final String typeFifth = "Type 5";
	public static final String typeSixth = "Type 6";
	public static final String typeSeventh = "Type 7";
}
