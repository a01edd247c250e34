/*
 * Tests AudioUploader, which sends each subtitle item's span to asr/short and writes the returned
 * words into that item. It runs either as the callback of an AsrRequest that first uploads the
 * audio, or started on its own. Failed spans are counted by error code in a summary dialog and
 * left selected, and an invalid range ends the batch.
 */
package app.asr.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

import Constants.UiStrings;
import app.main.AppContext;
import app.main.Media;
import common.SubtitleItem;
import testing.Dialogs;
import testing.FakeServer;
import ui.MainWindow;
import ui.RequestIds;
import util.AppFiles;
import worker.AsrWorker;

class AudioUploaderTest {

	@TempDir
	Path folder;
	FakeServer server;

	@BeforeEach
	void open() throws Exception {
		server = new FakeServer();
		AppContext.getInstance().setMedia(new Media(testing.Media.tone(folder.toFile(), "tone.wav", 3)));
		Dialogs.watch();
		// Clearing the messages lets each test read only its own dialogs, including the last one
		// shown.
		Dialogs.messages.clear();
	}

	@AfterEach
	void close() {
		server.close();
	}

	static SubtitleItem item(long start, long end) {
		SubtitleItem item = new SubtitleItem("old");
		item.start = start;
		item.end = end;
		return item;
	}

	JsonObject request() {
		String mid = AppContext.getInstance().getMedia().getId();
		JsonObject ri = new JsonObject();
		ri.addProperty("domain", server.url());
		ri.addProperty("lan", "eng");
		ri.addProperty("eid", "en-short");
		// The gap is required: the third test removes it to make a run fail.
		ri.addProperty("gap", 10);
		ri.addProperty("mid", mid);
		ri.addProperty("afile", AppFiles.getPath("asr", mid + ".ogg"));
		// With wait set, the first test expects a wait field in the upload.
		ri.addProperty("wait", true);
		return ri;
	}

	/** Answers each span with its own text, or with the error code set for its start. */
	void answer(Map<String, String> errors) {
		server.on("asr/short", exchange -> {
			// Reads the span start from the st= field of the body recorded for asr/short. A start
			// listed in the map gets an errmsg reply with its code; any other start gets "words
			// at" followed by the start.
			String start = server.bodies.get("asr/short").replaceAll(".*st=(\\d+).*", "$1");
			if (errors.containsKey(start)) {
				FakeServer.reply(exchange, "", "errmsg", errors.get(start));
			} else {
				FakeServer.reply(exchange, "words at " + start + "\n", "success", "1");
			}
		});
	}

	@Test
	void theAudioIsUploadedOnceAndEachItemGetsItsWords() throws Exception {
		server.on("asr/do", exchange -> FakeServer.reply(exchange, "", "success", "1"));
		answer(Map.of());
		// The items are given out of start order, and each one must still receive the words for
		// its own start.
		ArrayList<SubtitleItem> items = new ArrayList<>(java.util.List.of(item(1500, 2500), item(0, 1000)));
		AudioUploader uploader = new AudioUploader(items);
		JsonObject ri = request();
		uploader.setParams(ri);
		// _pgid_ and skipaf are added to ri after setParams, and the same object is passed to the
		// AsrRequest.
		ri.addProperty("_pgid_", RequestIds.create(UiStrings.asrProgress, false, null));
		ri.addProperty("skipaf", false);
		AsrRequest areq = new AsrRequest();
		areq.setParams(ri);
		areq.setCallback(uploader);
		AsrWorker worker = new AsrWorker(areq);
		worker.start();
		worker.join();
		areq.join();
		// Joining worker, request and uploader in turn waits for the cut, the upload and then the
		// callback's run.
		uploader.join();

		assertTrue(server.bodies.get("asr/do").contains("name=\"wait\""));
		assertEquals("words at 0", items.get(0).getText(false, null));
		assertEquals("words at 1500", items.get(1).getText(false, null));
		// The done message reports 2 items.
		assertTrue(Dialogs.saw(String.format(UiStrings.shortAsrDoneFormat, 2)));
	}

	@Test
	void failedItemsAreCountedByCodeAndSelected() throws Exception {
		// No asr/do handler is registered, because this uploader starts on its own without
		// uploading audio.
		answer(Map.of("1000", "-5", "2000", "-5", "3000", "-9"));
		SubtitleItem done = item(0, 500);
		ArrayList<SubtitleItem> items = new ArrayList<>(java.util.List.of(done, item(1000, 1500), item(2000, 2500), item(3000, 3500)));
		AudioUploader uploader = new AudioUploader(items);
		uploader.setParams(request());
		uploader.start();
		uploader.join();

		// One item succeeded and three failed.
		assertTrue(Dialogs.saw(String.format(UiStrings.shortAsrResultFormat, 1, 3, "")));
		String summary = Dialogs.messages.get(Dialogs.messages.size() - 1);
		// Code -5 is shown by its message and -9 by its number, each followed by its count.
		assertTrue(summary.contains(UiStrings.errorMediaBlocked + "(2)"));
		assertTrue(summary.contains("-9(1)"));
		// Failed items are left selected in the main window, and a failed item keeps its old text.
		assertEquals(items.subList(1, 4), MainWindow.getInstance().getSelection());
		assertEquals("old", items.get(3).getText(false, null));
	}

	@Test
	void aRunThatFailsLetsTheNextOneRun() throws Exception {
		answer(Map.of());
		JsonObject broken = request();
		broken.remove("gap");
		AudioUploader failing = new AudioUploader(new ArrayList<>(java.util.List.of(item(0, 500))));
		failing.setParams(broken);
		failing.start();
		// Without gap this run fails; the next uploader must still complete, so a failed run does
		// not block later runs.
		failing.join();

		ArrayList<SubtitleItem> items = new ArrayList<>(java.util.List.of(item(1000, 1500)));
		AudioUploader uploader = new AudioUploader(items);
		uploader.setParams(request());
		uploader.start();
		uploader.join();
		assertEquals("words at 1000", items.get(0).getText(false, null));
	}

	@Test
	void anInvalidRangeStopsTheBatch() throws Exception {
		answer(Map.of("1000", "-6"));
		ArrayList<SubtitleItem> items = new ArrayList<>(java.util.List.of(item(0, 500), item(1000, 1500), item(2000, 2500)));
		AudioUploader uploader = new AudioUploader(items);
		uploader.setParams(request());
		uploader.start();
		uploader.join();

		// Code -6 ends the batch after its one failure, so the item at 2000 is never sent and
		// keeps "old".
		assertTrue(Dialogs.saw(UiStrings.errorInvalidRange + "(1)"));
		assertEquals("old", items.get(2).getText(false, null));
	}
}
