/*
 * Starts the editor from the command line. The first argument is opened as the media, then the
 * main window is built on the Swing event thread, and then the second argument is read as UTF-8
 * SRT text into items of type 1. The order matters: the media is set before the window exists, and
 * subtitles are imported only after invokeAndWait returns, because importSubtitles ends by
 * refreshing the main window. Failures to read either file are collected and shown one by one at
 * the end rather than stopping start-up.
 */
package app.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import Client.AudioTools;
import app.align.AlignThread;
import app.align.VadTestDialog;
import app.asr.ui.ShortAsrThread;
import app.asr.ui.TranscribeThread;
import app.tts.LongTtsThread;
import app.tts.ShortTtsThread;
import Constants.AppStrings;
import Constants.UiStrings;
import org.apache.commons.lang3.StringUtils;

import common.MessageBox;
import common.Project;
import common.SubtitleItem;
import icons.Icons;
import timeline.Timeline;
import translate.MessageCallback;
import translate.TransDialog;
import translate.Translator;
import ui.MainWindow;
import ui.RequestIds;

/**
 * Starts the editor: java -jar cloud-tools.jar [media file] [subtitles.srt]
 */
public final class Main {

	public static void main(String[] args) throws Exception {
		ArrayList<String> problems = new ArrayList<>();
		if (args.length > 0) {
			try {
				Media media = new Media(new File(args[0]));
				// A file that can be read but whose length ffprobe cannot give has duration 0 and
				// is refused here, as is a file whose digest cannot be read.
				if (media.isReady()) {
					AppContext.getInstance().setMedia(media);
					// The timeline is 10 s longer than the media, rounded down: 93,400 ms gives 93
					// + 10 = 103 seconds.
					Timeline.getInstance().lengthSeconds = (int) (media.getDuration() / 1000) + 10;
				} else {
					problems.add(String.format(UiStrings.mediaNotReadable, args[0]));
				}
			} catch (IOException e) {
				problems.add(String.format(UiStrings.mediaNotReadable, args[0]));
			}
		}
		// Blocks until the window is built, so the import below finds it; an exception thrown
		// inside openWindow comes back here and ends main.
		SwingUtilities.invokeAndWait(Main::openWindow);
		if (args.length > 1) {
			try {
				AudioTools.importSubtitles(Files.readString(new File(args[1]).toPath(), StandardCharsets.UTF_8), 1);
			} catch (IOException e) {
				// Only an unreadable file is reported; importSubtitles skips blocks without a time
				// line and gives no message.
				problems.add(String.format(UiStrings.fileNotReadable, args[1]));
			}
		}
		for (String problem : problems) {
			MessageBox.show(problem);
		}
	}

	private static JMenu menu(JMenuBar menuBar, String title) {
		JMenu menu = new JMenu(title);
		menuBar.add(menu);
		return menu;
	}

	private static void item(JMenu menu, String label, ActionListener action) {
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(action);
		menu.add(item);
	}

	private static void openWindow() {
		JFrame frame = new JFrame(AppStrings.appTitle);
		frame.setIconImage(Icons.appIcon);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		MainWindow.setFrame(frame);

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = menu(menuBar, AppStrings.fileMenu);
		item(fileMenu, AppStrings.exit, event -> frame.dispose());

		JMenu alignMenu = menu(menuBar, AppStrings.alignMenu);
		// Each click starts a new thread, so the long work runs off the event thread.
		item(alignMenu, AppStrings.autoAlign, event -> new AlignThread().start());
		item(alignMenu, AppStrings.vadTest, event -> new VadTestDialog().setVisible(true));

		JMenu asrMenu = menu(menuBar, AppStrings.asrMenu);
		item(asrMenu, AppStrings.logTag, event -> new TranscribeThread().start());
		// The selection is read at the moment of the click and passed to the thread.
		item(asrMenu, AppStrings.asrAction, event -> new ShortAsrThread(MainWindow.getInstance().getSelection()).start());

		JMenu ttsMenu = menu(menuBar, AppStrings.ttsMenu);
		item(ttsMenu, AppStrings.ttsLogTag, event -> new ShortTtsThread(MainWindow.getInstance().getSelection()).start());
		item(ttsMenu, AppStrings.ttsDialogTitle, event -> new LongTtsThread().start());

		JMenu transMenu = menu(menuBar, AppStrings.transMenu);
		item(transMenu, AppStrings.transLog, event -> {
			ArrayList<SubtitleItem> items = MainWindow.getInstance().getSelection();
			// With nothing selected, a copy of all timeline items is translated instead.
			new TransDialog(items.isEmpty() ? new ArrayList<>(Timeline.getInstance().getItems()) : items).setVisible(true);
		});
		item(transMenu, AppStrings.lookUp, event -> {
			Translator translator = new Translator();
			translator.setListener(new MessageCallback());
			// A null selected text becomes an empty string before the lookup.
			translator.translateDetailed(StringUtils.defaultString(Project.getInstance().subtitles.getSelectedText()));
		});
		frame.setJMenuBar(menuBar);

		JScrollPane script = new JScrollPane(Project.getInstance().subtitles);
		script.setBorder(BorderFactory.createTitledBorder(UiStrings.scriptTitle));
		JScrollPane timeline = new JScrollPane(MainWindow.getInstance());
		timeline.setBorder(BorderFactory.createTitledBorder(UiStrings.timelineTitle));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, script, timeline);
		// The script pane starts 260 px wide.
		split.setDividerLocation(260);
		frame.add(split, BorderLayout.CENTER);

		JPanel status = new JPanel(new BorderLayout(8, 0));
		status.add(RequestIds.getInstance(), BorderLayout.CENTER);
		status.add(ProgressOverlay.getInstance(), BorderLayout.EAST);
		frame.add(status, BorderLayout.SOUTH);

		frame.setSize(new Dimension(1100, 560));
		// Centres the frame on the screen; it is made visible only after its size and contents are
		// in place.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
