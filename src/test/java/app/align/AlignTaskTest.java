/*
 * Drives AlignTask end to end against a FakeServer. A worker cuts the tone to an Ogg file, and the
 * task then posts it with the script to alignment/do/v2. The task then polls the same path with
 * GET, and the headers of each answer decide whether the SRT body is imported, a failure entry is
 * shown or polling goes on. Progress entries are read as text joined by '|', and clicking their
 * controls drives retries and dismissal. The last two tests call the static media check and server
 * status helpers directly.
 */
package app.align;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

import Constants.UiStrings;
import app.main.AppContext;
import app.main.Media;
import common.Project;
import common.SubtitleItem;
import testing.Dialogs;
import testing.FakeServer;
import testing.Progress;
import timeline.Timeline;
import ui.RequestIds;
import util.AppFiles;
import worker.AsrWorker;

class AlignTaskTest {

	/**
	 * Two cues; the second runs from 1000 to 1800 ms with the text Two, which the success tests
	 * expect on the timeline.
	 */
	static final String SRT = "1\n00:00:00,100 --> 00:00:00,900\nOne\n\n2\n00:00:01,000 --> 00:00:01,800\nTwo\n";

	@TempDir
	Path folder;
	FakeServer server;

	@BeforeEach
	void open() throws Exception {
		server = new FakeServer();
		AppContext.getInstance().setMedia(new Media(testing.Media.tone(folder.toFile(), "tone.wav", 2)));
		// These script lines are what the upload is checked for.
		Project.getInstance().subtitles.load("One\nTwo");
		Timeline.getInstance().getItems().clear();
		// Watching lets later assertions check, through Dialogs.saw, which messages were shown.
		Dialogs.watch();
	}

	@AfterEach
	void close() {
		server.close();
	}

	/** Starts the task as AlignThread does after its dialog. */
	AlignTask align() throws InterruptedException {
		// The parameters hold the server host under "server" and "dm", the language, the media id,
		// the target audio path, and the progress entry id from RequestIds.
		String mid = AppContext.getInstance().getMedia().getId();
		JsonObject host = new JsonObject();
		host.addProperty("dm", server.url());
		JsonObject pa = new JsonObject();
		pa.add("server", host);
		pa.addProperty("lan", "eng");
		pa.addProperty("mid", mid);
		pa.addProperty("afile", AppFiles.getPath("align", mid + ".ogg"));
		pa.addProperty("wait", false);
		pa.addProperty("_pgid_", RequestIds.create(UiStrings.alignProgress, false, null));
		pa.addProperty("skipaf", false);
		AlignTask task = new AlignTask();
		task.setParams(pa);
		// Joining the worker waits only for the audio cut and task.start; the task keeps running,
		// so callers join the returned task.
		AsrWorker worker = new AsrWorker(task);
		worker.start();
		worker.join();
		return task;
	}

	@Test
	void anAlignmentUploadsTheClipAndTheScriptAndImportsTheResult() throws Exception {
		server.on("alignment/do/v2", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				// A POST is the upload and is answered with success; every other request is a
				// status poll.
				FakeServer.reply(exchange, "", "success", "1");
			} else {
				FakeServer.reply(exchange, SRT, "align-status", "1", "data", "srt");
			}
		});
		align().join();

		String upload = server.bodies.get("alignment/do/v2");
		// The script lines are sent joined by a line holding one space.
		assertTrue(upload.contains("One\n \nTwo"));
		assertTrue(upload.contains("name=\"m\""));
		// "OggS" is the Ogg page signature, so the cut audio travels in the body.
		assertTrue(upload.contains("OggS"));
		// The cut audio file is left at the afile path.
		assertTrue(new File(AppFiles.getPath("align", AppContext.getInstance().getMedia().getId() + ".ogg")).length() > 0);
		Vector<SubtitleItem> items = Timeline.getInstance().getItems();
		assertEquals(2, items.size());
		assertEquals(1000, items.get(1).start);
		assertEquals("Two", items.get(1).getText(false, null));
		// Aligned items get type 3, and a task that finishes leaves no progress entry.
		assertEquals(3, items.get(1).type);
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void aFailedStatusMarksTheEntryFailedAndShowsTheServersInfo() throws Exception {
		server.on("alignment/do/v2", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1");
			} else {
				FakeServer.reply(exchange, "", "align-status", "-2", "status-info", "VGhlIHNjcmlwdCBpcyB0b28gc2hvcnQ=");
			}
		});
		align().join();

		// The entry text is the title, the status and the dismiss control, separated by '|'; align
		// status -2 maps to alignErrorCode2.
		assertEquals(UiStrings.alignProgress + "|" + UiStrings.alignFailed + ": " + UiStrings.alignErrorCode2 + "| \u2715 |",
				Progress.entries().get(0));
		// Alongside the failed entry, the test expects a dialog showing this text from the
		// server's status-info header.
		assertTrue(Dialogs.saw("The script is too short"));
		Progress.click(Progress.control(" \u2715 "));
		assertTrue(Progress.entries().isEmpty());
		// Dismissing removes the entry, and nothing was imported.
		assertTrue(Timeline.getInstance().getItems().isEmpty());
	}

	@Test
	void aServerErrorIsShownWithItsCode() throws Exception {
		server.on("alignment/do/v2", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1");
			} else {
				FakeServer.reply(exchange, "", "errmsg", "-5");
			}
		});
		align().join();

		// The server's errmsg of -5 is expected in the entry as -105.
		assertTrue(Progress.entries().get(0).contains(UiStrings.alignServerError + " (-105)"));
		Progress.click(Progress.control(" \u2715 "));
	}

	@Test
	void aRefusedUploadFailsAndLeaves() throws Exception {
		server.on("alignment/do/v2", exchange -> FakeServer.reply(exchange, "", "success", "0"));
		AlignTask task = align();
		// With success 0, the entry shows the upload failure while the task is alive; once the
		// task ends, the entry is gone.
		assertTrue(Progress.shows(UiStrings.alignUploadFailed));
		task.join();
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void aFailedCheckOffersToCheckAgain() throws Exception {
		boolean[] ready = new boolean[1];
		server.on("alignment/do/v2", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1");
			} else if (ready[0]) {
				FakeServer.reply(exchange, SRT, "align-status", "1", "data", "srt");
			} else {
				// Status 1 without data counts as a failed check, after which the entry offers
				// alignCheckAgain.
				FakeServer.reply(exchange, "", "align-status", "1");
			}
		});
		align().join();
		assertTrue(Progress.entries().get(0).contains(UiStrings.alignStatusCheckFailed));

		ready[0] = true;
		// Setting ready before clicking makes the next poll return the SRT, so the click imports
		// both cues and removes the entry.
		Progress.click(Progress.control(UiStrings.alignCheckAgain));
		assertEquals(2, Timeline.getInstance().getItems().size());
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void dismissingTheEntryStopsThePolling() throws Exception {
		server.on("alignment/do/v2", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1");
			} else {
				FakeServer.reply(exchange, "", "processing", "1");
			}
		});
		AlignTask task = align();
		assertTrue(Progress.shows(UiStrings.alignProcessing));
		Progress.click(Progress.control(" \u2715 "));
		// The ten-second timeout bounds the wait, and isAlive then confirms that dismissing ended
		// the polling.
		task.join(10000);
		assertFalse(task.isAlive());
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void theServerHoldsTheMediaOnlyWithinOnePercentOfItsLength() throws Exception {
		String[][] answers = { { "media", "1" }, { "media", "1", "version", "2", "media-duration", "2019" },
				{ "media", "1", "version", "2", "media-duration", "2020" }, { "media", "1", "version", "2" },
				{ "media", "1", "version", "2", "media-duration", "0" }, { "media", "0" } };
		// Against the tone's length, a duration of 2019 counts as within 1% and 2020 does not.
		// Under version 2, a missing duration fails and a duration of 0 passes; media 0 always
		// fails.
		boolean[] held = { true, true, false, false, true, false };
		// A one-element array lets the handler lambda read the index that the loop changes.
		int[] next = new int[1];
		server.on("alignment/check", exchange -> FakeServer.reply(exchange, "", answers[next[0]]));
		for (next[0] = 0; next[0] < answers.length; next[0]++) {
			assertEquals(held[next[0]], AlignTask.checkRemoteMedia(server.url(), "mid"), "answer " + next[0]);
		}
	}

	@Test
	void theServerStatusIsTheNumberInItsAnswer() throws Exception {
		String[] answer = { "load: 12%" };
		server.on("alignment/status", exchange -> {
			if (answer[0] == null) {
				exchange.sendResponseHeaders(500, -1);
			} else {
				FakeServer.reply(exchange, answer[0]);
			}
		});
		// "load: 12%" yields 12, a non-numeric answer -2, an HTTP 500 -3, and an unreachable
		// server -1.
		assertEquals(12, AlignTask.fetchServerStatus(server.url()));
		answer[0] = "busy";
		assertEquals(-2, AlignTask.fetchServerStatus(server.url()));
		answer[0] = null;
		assertEquals(-3, AlignTask.fetchServerStatus(server.url()));
		// The address is kept before close, so the last call goes to a port nothing answers.
		String gone = server.url();
		server.close();
		assertEquals(-1, AlignTask.fetchServerStatus(gone));
	}
}
