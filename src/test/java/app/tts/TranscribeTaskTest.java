/*
 * Runs TranscribeTask against a FakeServer and checks the items it adds to the Timeline. The
 * server answers a POST to tts/do with a task id. Every later request to tts/do gets the test's
 * answer, whose first value is the body and whose rest are header pairs. The server also serves a
 * 3 s tone at audio/speech.ogg. The params ask for the text One, Two, Three, placed from 10000 ms
 * over 6000 ms.
 */
package app.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

import Constants.UiStrings;
import common.SubtitleItem;
import testing.FakeServer;
import testing.Progress;
import timeline.Timeline;
import ui.RequestIds;

class TranscribeTaskTest {

	@TempDir
	Path folder;
	FakeServer server;

	@BeforeEach
	void open() throws Exception {
		server = new FakeServer();
		byte[] ogg = Files.readAllBytes(testing.Media.tone(folder.toFile(), "speech.ogg", 3).toPath());
		server.on("audio/speech.ogg", exchange -> FakeServer.reply(exchange, ogg));
		// The Timeline is shared between tests, so it is emptied before each one.
		Timeline.getInstance().getItems().clear();
	}

	@AfterEach
	void close() {
		server.close();
	}

	/** Runs the task as LongTtsThread starts it after its dialog. */
	void speak(int atype, String... answer) throws InterruptedException {
		server.on("tts/do", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1", "tid", "s9");
			} else {
				FakeServer.reply(exchange, answer[0], java.util.Arrays.copyOfRange(answer, 1, answer.length));
			}
		});
		JsonObject json = new JsonObject();
		json.addProperty("domain", server.url());
		json.addProperty("lan", "eng");
		json.addProperty("vid", "en-us-f");
		json.addProperty("text", "One\nTwo\nThree");
		json.addProperty("astart", 10000);
		json.addProperty("atype", atype);
		json.addProperty("alength", 6000);
		json.addProperty("_pgid_", RequestIds.create(UiStrings.longTaskName, false, null));
		TranscribeTask task = new TranscribeTask();
		task.setParams(json);
		task.start();
		task.join();
	}

	@Test
	void timedLinesBecomeItemsStretchedToTheLengthAndShiftedToTheStart() throws Exception {
		// The last kept line ends at 2000 ms and the length is 6000, so all times are tripled and
		// then moved by 10000. One's 0 to 1000 becomes 10000 to 13000, Two starts at 1200 × 3 +
		// 10000 = 13600, and Three ends at 16000. The fourth timed line has no text line and is
		// dropped.
		speak(1, server.url() + "audio/speech.ogg|0-1000=One\n1200-1500=Two\n1600-2000=Three\n2100-2400=dropped",
				"tts-status", "1", "split", "\\|");

		Vector<SubtitleItem> items = Timeline.getInstance().getItems();
		assertEquals(3, items.size());
		assertEquals(10000, items.get(0).start);
		assertEquals(13000, items.get(0).end);
		assertEquals(13600, items.get(1).start);
		assertEquals(16000, items.get(2).end);
		assertEquals("Two", items.get(1).getText(false, null));
		assertEquals(3, items.get(1).type);
		// Two's 300 ms span tripled gives 900 ms of audio, and Three's 400 ms span gives 1200 ms.
		assertEquals(900, items.get(1).getDuration(), 40);
		assertEquals(1200, items.get(2).getDuration(), 40);
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void speechWithoutTimedLinesIsPutAtTheCursor() throws Exception {
		Timeline.getInstance().setSelection(4000);
		// Without timed lines, the single item starts at the 4000 ms cursor and lasts for the
		// tone's 3000 ms.
		speak(0, server.url() + "audio/speech.ogg", "tts-status", "1");

		SubtitleItem item = (SubtitleItem) Timeline.getInstance().getItems().get(0);
		assertEquals(4000, item.start);
		assertEquals(3000, item.getDuration(), 30);
		assertEquals(item.start + item.getDuration(), item.end);
	}

	@Test
	void aFailedSpeechIsShownWithItsReason() throws Exception {
		speak(0, "", "tts-status", "-2");

		assertTrue(Progress.entries().get(0).contains(Constants.Nls.ttsFailed + ": " + Constants.Nls.ttsFailCode2));
		Progress.click(Progress.control(" \u2715 "));
		assertTrue(Timeline.getInstance().getItems().isEmpty());
	}
}
