/*
 * Runs ShortTtsTask, which speaks a list of subtitle items through the tts/short address of a
 * FakeServer, and checks the audio, timing, messages and progress list afterwards. Each test
 * registers the server's answer and builds the params the way speak sets them. It then starts the
 * task thread and joins it. Dialogs answers the message boxes the task opens and records their
 * text. With atype 0 an item's end follows its speech, and with 1 the speech is stretched to fit
 * the item.
 */
package app.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import Client.AudioTools;
import Constants.UiStrings;
import common.SubtitleItem;
import testing.Dialogs;
import testing.FakeServer;
import testing.Progress;
import ui.MainWindow;
import ui.RequestIds;

class ShortTtsTaskTest {

	@TempDir
	Path folder;
	FakeServer server;
	byte[] ogg;

	@BeforeEach
	void open() throws Exception {
		server = new FakeServer();
		// Every successful answer returns this 1.2 s tone, so a spoken item's expected duration is
		// 1200 ms.
		ogg = Files.readAllBytes(testing.Media.tone(folder.toFile(), "speech.ogg", 1.2).toPath());
		Dialogs.watch();
		Dialogs.messages.clear();
	}

	@AfterEach
	void close() {
		server.close();
	}

	static SubtitleItem item(String text, long start, long end) {
		SubtitleItem item = new SubtitleItem(text);
		item.start = start;
		item.end = end;
		return item;
	}

	/** Runs the task as ShortTtsThread starts it after its dialog. */
	ShortTtsTask speak(List<SubtitleItem> items, int atype, int gap) {
		JsonObject json = new JsonObject();
		json.addProperty("domain", server.url());
		json.addProperty("lan", "eng");
		json.addProperty("vid", "en-us-f");
		json.addProperty("atype", atype);
		json.addProperty("onlyfaster", false);
		json.addProperty("gap", gap);
		// The id comes from RequestIds.create, the registry that Progress.entries reads, so the
		// task's progress entry can be checked later.
		json.addProperty("_pgid_", RequestIds.create(UiStrings.shortTaskName, false, null));
		ShortTtsTask task = new ShortTtsTask(new ArrayList<>(items));
		task.setParams(json);
		task.start();
		return task;
	}

	@Test
	void eachItemGetsItsSpeechAndAutoFitMovesItsEnd() throws Exception {
		server.on("tts/short", exchange -> FakeServer.reply(exchange, ogg, "success", "1", "audio-data", "bin"));
		SubtitleItem item = item("Hello there", 5000, 9000);
		speak(List.of(item), 0, 10).join();

		File wav = item.getAudioFile(false);
		assertTrue(new String(Files.readAllBytes(wav.toPath()), 0, 4).equals("RIFF"));
		assertEquals(1200, item.getDuration(), 30);
		// Auto fit: the 5000 to 9000 ms item ends at 5000 + 1200 = 6200 ms once it is spoken.
		assertEquals(5000 + item.getDuration(), item.end);
		// The request body is form encoded, so the space in the text arrives as a plus sign.
		assertTrue(server.bodies.get("tts/short").contains("text=Hello+there"));
		assertTrue(Dialogs.saw(String.format(UiStrings.synthesisDoneFormat, 1)));
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void manualFitStretchesTheSpeechToTheItem() throws Exception {
		server.on("tts/short", exchange -> FakeServer.reply(exchange, ogg, "success", "1", "audio-data", "bin"));
		SubtitleItem item = item("Hello there", 0, 2000);
		speak(List.of(item), 1, 10).join();

		assertEquals(2000, item.end);
		// Manual fit keeps the end at 2000 ms and stretches the 1200 ms speech to the item's 2000
		// ms, both in the item and in its wav file.
		assertEquals(2000, item.getDuration(), 40);
		assertEquals(2000, AudioTools.getDuration(item.getAudioFile(false)), 40);
	}

	@Test
	void failuresAreCountedByCodeSelectedAndAnEmptyBalanceStops() throws Exception {
		server.on("tts/short", exchange -> {
			String text = server.bodies.get("tts/short");
			if (text.contains("text=two") || text.contains("text=three")) {
				FakeServer.reply(exchange, "", "errmsg", "-4");
			} else if (text.contains("text=four")) {
				FakeServer.reply(exchange, "", "errmsg", "-6");
			} else {
				FakeServer.reply(exchange, ogg, "success", "1", "audio-data", "bin");
			}
		});
		List<SubtitleItem> items = List.of(item("one", 0, 1000), item("two", 1000, 2000), item("three", 2000, 3000),
				item("four", 3000, 4000), item("five", 4000, 5000));
		// The server fails two and three with -4 and four with -6. The summary is expected to show
		// one success and three failures, with each code counted in brackets. The three failed
		// items are selected, and five is left without speech.
		speak(items, 0, 1).join();

		assertTrue(Dialogs.saw(String.format(UiStrings.summaryFormat, 1, 3, "")));
		String summary = Dialogs.messages.get(Dialogs.messages.size() - 1);
		assertTrue(summary.contains(UiStrings.errorMinus4 + "(2)"));
		assertTrue(summary.contains(UiStrings.errorMinus6 + "(1)"));
		assertEquals(items.subList(1, 4), MainWindow.getInstance().getSelection());
		assertEquals(0, items.get(4).getDuration());
	}

	@Test
	void aTaskThatFailsLetsTheNextOneRun() throws Exception {
		server.on("tts/short", exchange -> FakeServer.reply(exchange, ogg, "success", "1", "audio-data", "bin"));
		String pgid = RequestIds.create(UiStrings.shortTaskName, false, null);
		ShortTtsTask failing = new ShortTtsTask(new ArrayList<>(List.of(item("one", 0, 1000))));
		// These params leave out gap and onlyfaster, the case the test expects to fail. Its
		// progress id is removed after the join, before a second task is run.
		failing.setParams(JsonParser.parseString("{domain: '" + server.url() + "', lan: 'eng', vid: 'en-us-f', atype: 0, _pgid_: '"
				+ pgid + "'}").getAsJsonObject());
		failing.start();
		failing.join();
		RequestIds.remove(pgid);

		SubtitleItem item = item("two", 0, 1000);
		speak(List.of(item), 0, 10).join();
		assertEquals(1200, item.getDuration(), 30);
	}

	@Test
	void theEntrysCloseControlStopsTheLoop() throws Exception {
		server.on("tts/short", exchange -> FakeServer.reply(exchange, ogg, "success", "1", "audio-data", "bin"));
		List<SubtitleItem> items = List.of(item("one", 0, 1000), item("two", 1000, 2000), item("three", 2000, 3000));
		// A 1500 ms gap leaves time to press the entry's close control after the first item has
		// speech and before the second is requested.
		ShortTtsTask task = speak(items, 0, 1500);
		while (items.get(0).getDuration() == 0) {
			Thread.sleep(50);
		}
		Progress.click(Progress.control(" \u2715 "));
		task.join();

		assertEquals(0, items.get(1).getDuration());
	}
}
