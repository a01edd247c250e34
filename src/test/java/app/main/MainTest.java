/*
 * Runs the program's entry point on a generated tone and a subtitle file, then checks the shared
 * singletons it fills: the media in AppContext, the items in Timeline and the main window. The
 * subtitle text mixes CRLF and LF line ends, a dot and a comma before the milliseconds and a
 * one-digit fraction, so one run covers each of these parsing cases.
 */
package app.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import common.SubtitleItem;
import testing.Dialogs;
import timeline.Timeline;
import ui.MainWindow;

class MainTest {

	@TempDir
	Path folder;

	@Test
	void startPutsTheMediaAndTheSubtitlesIntoTheEditor() throws Exception {
		File audio = testing.Media.tone(folder.toFile(), "tone.wav", 2.5);
		File srt = folder.resolve("subs.srt").toFile();
		// The third cue's start "00:01:02,5" is expected as 62500 ms, so its single fraction digit
		// counts as tenths. Its one-hour end is expected as 3600000 ms.
		Files.writeString(srt.toPath(), "1\r\n00:00:00,200 --> 00:00:01,000\r\nHello\r\n\r\n"
				+ "2\n00:00:01.250 --> 00:00:02,000\nsecond\nline\n\n3\n00:01:02,5 --> 01:00:00,000\nthird\n");

		Main.main(new String[] { audio.getPath(), srt.getPath() });

		Media media = AppContext.getInstance().getMedia();
		// The media id is expected to be the MD5 hex of the audio file's bytes.
		assertEquals(DigestUtils.md5Hex(Files.readAllBytes(audio.toPath())), media.getId());
		assertEquals(2500, media.getDuration(), 30);
		Vector<SubtitleItem> items = Timeline.getInstance().getItems();
		assertEquals(3, items.size());
		assertEquals(200, items.get(0).start);
		assertEquals(1000, items.get(0).end);
		assertEquals("Hello", items.get(0).getText(false, null));
		assertEquals(1250, items.get(1).start);
		assertEquals("second\nline", items.get(1).getText(false, null));
		assertEquals(62500, items.get(2).start);
		assertEquals(3600000, items.get(2).end);
		assertEquals(1, items.get(2).type);
		assertTrue(items.get(2).getParent() == MainWindow.getInstance());
		// The timeline's length must reach past the last item's one-hour end.
		assertTrue(Timeline.getInstance().lengthSeconds > 3600);
	}

	@Test
	void aMissingSubtitleFileIsToldAndTheWindowStillOpens() throws Exception {
		Dialogs.watch();
		Main.main(new String[] { testing.Media.tone(folder.toFile(), "tone.wav", 1).getPath(), "missing.srt" });

		assertTrue(Dialogs.saw("missing.srt"));
		assertTrue(MainWindow.getFrame().isShowing());
	}
}
