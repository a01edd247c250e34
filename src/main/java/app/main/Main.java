package app.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import app.align.AlignTask2;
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
				if (media.isReady()) {
					AppContext.getInstance().setMedia(media);
					Timeline.getInstance().lengthSeconds = (int) (media.getDuration() / 1000) + 10;
				} else {
					problems.add(String.format(UiStrings.mediaNotReadable, args[0]));
				}
			} catch (IOException e) {
				problems.add(String.format(UiStrings.mediaNotReadable, args[0]));
			}
		}
		SwingUtilities.invokeAndWait(Main::openWindow);
		if (args.length > 1) {
			try {
				AudioTools.importSubtitles(Files.readString(new File(args[1]).toPath(), StandardCharsets.UTF_8), 1);
			} catch (IOException e) {
				problems.add(String.format(UiStrings.fileNotReadable, args[1]));
			}
		}
		for (String problem : problems) {
			MessageBox.show(problem);
		}
	}

	private static void openWindow() {
		JFrame frame = new JFrame(AppStrings.appTitle);
		frame.setIconImage(Icons.appIcon);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		MainWindow.setFrame(frame);

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu(AppStrings.fileMenu);
		JMenuItem exit = new JMenuItem(AppStrings.exit);
		exit.addActionListener(event -> frame.dispose());
		fileMenu.add(exit);
		menuBar.add(fileMenu);

		JMenu alignMenu = new JMenu(AppStrings.alignMenu);
		JMenuItem autoAlign = new JMenuItem(AppStrings.autoAlign);
		autoAlign.addActionListener(event -> new AlignTask2().start());
		alignMenu.add(autoAlign);
		JMenuItem vadTest = new JMenuItem(AppStrings.vadTest);
		vadTest.addActionListener(event -> new VadTestDialog().setVisible(true));
		alignMenu.add(vadTest);
		menuBar.add(alignMenu);

		JMenu asrMenu = new JMenu(AppStrings.asrMenu);
		JMenuItem transcribe = new JMenuItem(AppStrings.logTag);
		transcribe.addActionListener(event -> new TranscribeThread().start());
		asrMenu.add(transcribe);
		JMenuItem recognise = new JMenuItem(AppStrings.asrAction);
		recognise.addActionListener(event -> new ShortAsrThread(MainWindow.getInstance().getSelection()).start());
		asrMenu.add(recognise);
		menuBar.add(asrMenu);

		JMenu ttsMenu = new JMenu(AppStrings.ttsMenu);
		JMenuItem synthesise = new JMenuItem(AppStrings.ttsLogTag);
		synthesise.addActionListener(event -> new ShortTtsThread(MainWindow.getInstance().getSelection()).start());
		ttsMenu.add(synthesise);
		JMenuItem speech = new JMenuItem(AppStrings.ttsDialogTitle);
		speech.addActionListener(event -> new LongTtsThread().start());
		ttsMenu.add(speech);
		menuBar.add(ttsMenu);

		JMenu transMenu = new JMenu(AppStrings.transMenu);
		JMenuItem translate = new JMenuItem(AppStrings.transLog);
		translate.addActionListener(event -> {
			ArrayList<SubtitleItem> items = MainWindow.getInstance().getSelection();
			new TransDialog(items.isEmpty() ? new ArrayList<>(Timeline.getInstance().getItems()) : items).setVisible(true);
		});
		transMenu.add(translate);
		JMenuItem lookUp = new JMenuItem(AppStrings.lookUp);
		lookUp.addActionListener(event -> {
			Translator translator = new Translator();
			translator.setListener(new MessageCallback());
			translator.translateDetailed(StringUtils.defaultString(Project.getInstance().subtitles.getSelectedText()));
		});
		transMenu.add(lookUp);
		menuBar.add(transMenu);
		frame.setJMenuBar(menuBar);

		JScrollPane script = new JScrollPane(Project.getInstance().subtitles);
		script.setBorder(BorderFactory.createTitledBorder(UiStrings.scriptTitle));
		JScrollPane timeline = new JScrollPane(MainWindow.getInstance());
		timeline.setBorder(BorderFactory.createTitledBorder(UiStrings.timelineTitle));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, script, timeline);
		split.setDividerLocation(260);
		frame.add(split, BorderLayout.CENTER);

		JPanel status = new JPanel(new BorderLayout(8, 0));
		status.add(RequestIds.getInstance(), BorderLayout.CENTER);
		status.add(ProgressOverlay.getInstance(), BorderLayout.EAST);
		frame.add(status, BorderLayout.SOUTH);

		frame.setSize(new Dimension(1100, 560));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
