/*
 * Runs AsrRequest against a FakeServer. A POST to asr/do uploads the cut Ogg with the request
 * parameters and returns a task id. GET polls on the same path return headers that decide the
 * outcome. The tests cover SRT and text results, failure and network-error entries with their
 * controls, and resuming a kept task id from ServerSelectDialog. They also cover an upload with no
 * media and the static status and media check helpers.
 */
package app.asr.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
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
import testing.FakeServer;
import testing.Progress;
import timeline.Timeline;
import ui.RequestIds;
import util.AppFiles;
import worker.AsrWorker;

class AsrRequestTest {

	/**
	 * Two cues; the second starts at 1400 ms with the text "thank you".
	 */
	static final String SRT = "1\n00:00:00,300 --> 00:00:01,100\ngood morning\n\n2\n00:00:01,400 --> 00:00:01,900\nthank you\n";

	@TempDir
	Path folder;
	FakeServer server;

	@BeforeEach
	void open() throws Exception {
		server = new FakeServer();
		AppContext.getInstance().setMedia(new Media(testing.Media.tone(folder.toFile(), "tone.wav", 2)));
		Timeline.getInstance().getItems().clear();
	}

	@AfterEach
	void close() {
		server.close();
	}

	/** Starts a transcription as TranscribeThread does after its dialog. */
	AsrRequest transcribe() throws InterruptedException {
		String mediaId = AppContext.getInstance().getMedia().getId();
		JsonObject parameters = new JsonObject();
		parameters.addProperty("domain", server.url());
		parameters.addProperty("lan", "eng");
		parameters.addProperty("eid", "en-general");
		parameters.addProperty("mid", mediaId);
		parameters.addProperty("afile", AppFiles.getPath("asr", mediaId + ".ogg"));
		// The upload carries these hot words Base64-encoded, as the first test checks.
		parameters.addProperty("words", "morning");
		parameters.addProperty("wait", false);
		parameters.addProperty("_pgid_", RequestIds.create(UiStrings.requestPrefix, false, null));
		parameters.addProperty("skipaf", false);
		AsrRequest request = new AsrRequest();
		request.setParams(parameters);
		AsrWorker worker = new AsrWorker(request);
		worker.start();
		worker.join();
		return request;
	}

	/**
	 * Registers the handler again on each call: every POST answers success with task id t7, and
	 * every poll returns the SRT body with the given headers.
	 */
	void answer(String... headers) {
		server.on("asr/do", exchange -> {
			if ("POST".equals(exchange.getRequestMethod())) {
				FakeServer.reply(exchange, "", "success", "1", "tid", "t7");
			} else {
				FakeServer.reply(exchange, SRT, headers);
			}
		});
	}

	@Test
	void aTranscriptionUploadsPollsAndImportsTheSubtitlesAndKeepsItsTask() throws Exception {
		answer("transcribe-status", "1", "data", "srt");
		transcribe().join();

		String upload = server.bodies.get("asr/do");
		assertTrue(upload.contains("OggS"));
		assertTrue(upload.contains(Base64.getEncoder().encodeToString("morning".getBytes(StandardCharsets.UTF_8))));
		Vector<SubtitleItem> items = Timeline.getInstance().getItems();
		assertEquals(2, items.size());
		assertEquals(1400, items.get(1).start);
		assertEquals("thank you", items.get(1).getText(false, null));
		// Cached entry 15 keeps the task id, which the resume button uses later.
		assertEquals("t7", AppContext.getInstance().getCachedEntry(15).get("tid").getAsString());
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void aTextResultGoesToTheScript() throws Exception {
		answer("transcribe-status", "1", "data", "txt");
		transcribe().join();

		// A txt result puts the whole body into the script text instead of the timeline.
		assertEquals(SRT, Project.getInstance().subtitles.getText());
		assertTrue(Timeline.getInstance().getItems().isEmpty());
	}

	@Test
	void aFailedTranscriptionIsShownWithItsReason() throws Exception {
		answer("transcribe-status", "-3");
		transcribe().join();

		// Transcribe status -3 is shown as errorInvalidRange.
		assertTrue(Progress.entries().get(0).contains(UiStrings.transcribeFailed + ": " + UiStrings.errorInvalidRange));
		Progress.click(Progress.control(" \u2715 "));
	}

	@Test
	void aLostStatusCanBeRefreshedFromTheEntry() throws Exception {
		answer("transcribe-status", "x");
		transcribe().join();
		// A non-numeric status shows as a network error with a refresh control.
		assertTrue(Progress.entries().get(0).contains(UiStrings.networkError));

		answer("transcribe-status", "1", "data", "srt");
		// The handler now answers with success, so refreshing imports both cues and removes the
		// entry.
		Progress.click(Progress.control(UiStrings.refreshStatus));
		assertEquals(2, Timeline.getInstance().getItems().size());
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void cancellingTheEntryStopsThePolling() throws Exception {
		answer("processing", "1", "estimate-time", "90");
		AsrRequest request = transcribe();
		// An estimate-time of 90 seconds is shown as 2 minutes.
		assertTrue(Progress.shows(UiStrings.processing + " (" + String.format(UiStrings.minutesFormat, 2) + ")"));
		Progress.click(Progress.control(" \u2715 "));
		request.join(10000);
		assertFalse(request.isAlive());
		assertTrue(Progress.entries().isEmpty());
	}

	@Test
	void theResumeButtonFetchesTheKeptTask() throws Exception {
		answer("transcribe-status", "1", "data", "srt");
		ServerSelectDialog dialog = new ServerSelectDialog();
		// The test passes the server address through the root pane's name and task id t7 through
		// the resume button's name.
		dialog.getRootPane().setName(server.url());
		dialog.resumeButton.setName("t7");
		dialog.pack();
		// A synthetic click on the resume button makes the listener fetch t7's result, import it
		// and dispose the dialog.
		new ConfirmClickListener(dialog).mouseClicked(new java.awt.event.MouseEvent(dialog.resumeButton, 0, 0, 0, 1, 1, 1, false));
		assertEquals(2, Timeline.getInstance().getItems().size());
		assertFalse(dialog.isDisplayable());
	}

	@Test
	void anUploadWithoutMediaSendsNoLength() throws Exception {
		server.on("asr/do", exchange -> FakeServer.reply(exchange, "", "success", "1"));
		// With no media and skipaf true, no audio is cut, so start is called directly without
		// AsrWorker.
		AppContext.getInstance().setMedia(null);
		JsonObject parameters = new JsonObject();
		parameters.addProperty("domain", server.url());
		parameters.addProperty("lan", "eng");
		parameters.addProperty("eid", "en-general");
		parameters.addProperty("mid", "m1");
		parameters.addProperty("afile", "m1.ogg");
		parameters.addProperty("wait", true);
		parameters.addProperty("skipaf", true);
		AsrRequest request = new AsrRequest();
		request.setParams(parameters);
		request.start();
		request.join();

		// (?s) lets .* cross line breaks; the mdl field is expected to hold -1 when no media is
		// loaded.
		assertTrue(server.bodies.get("asr/do").matches("(?s).*name=\"mdl\"\\s+-1.*"));
	}

	@Test
	void theStatusFollowsTheFirstHeaderInOrder() {
		// Each answer gives its headers in order, and the first recognised header decides the
		// result pair.
		String[][] answers = { { "queue", "3", "processing", "1" }, { "processing", "1", "estimate-time", "90" },
				{ "errmsg", "-7", "transcribe-status", "1" }, { "transcribe-status", "-2" }, { "transcribe-status", "0" },
				{ "other", "1" }, { "queue", "many" } };
		// Queue 3 gives 1000 and the position; processing gives 1 and the estimate; errmsg first
		// gives -100 and its code despite a later status. Status -2 gives -200 and -2, and status
		// 0 gives 1 and 0. Unknown headers give 0 and 0, and a non-numeric queue gives -999.
		int[][] status = { { 1000, 3 }, { 1, 90 }, { -100, -7 }, { -200, -2 }, { 1, 0 }, { 0, 0 }, { -999, 0 } };
		int[] next = new int[1];
		server.on("asr/do", exchange -> FakeServer.reply(exchange, "", answers[next[0]]));
		for (next[0] = 0; next[0] < answers.length; next[0]++) {
			assertArrayEquals(status[next[0]], AsrRequest.pollStatus(server.url(), "t7", 0, false), "answer " + next[0]);
		}
	}

	@Test
	void theServerHoldsTheMediaOnlyWithinOnePercentOfItsLength() {
		// Against the tone's length, 1981 counts as within 1% and 1980 does not. Under version 2 a
		// missing duration fails and -1 passes; media 0 fails.
		String[][] answers = { { "media", "1" }, { "media", "1", "version", "2", "media-duration", "1981" },
				{ "media", "1", "version", "2", "media-duration", "1980" }, { "media", "1", "version", "2" },
				{ "media", "1", "version", "2", "media-duration", "-1" }, { "media", "0" } };
		boolean[] held = { true, true, false, false, true, false };
		int[] next = new int[1];
		server.on("asr/check", exchange -> FakeServer.reply(exchange, "", answers[next[0]]));
		for (next[0] = 0; next[0] < answers.length; next[0]++) {
			assertEquals(held[next[0]], AsrRequest.checkMediaMatch(server.url(), "mid"), "answer " + next[0]);
		}
	}
}
