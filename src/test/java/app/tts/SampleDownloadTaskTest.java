/*
 * Drives SampleDownloadTask against a FakeServer that serves a zip built in memory, then checks
 * the tts folder under AppFiles. download puts the sample address in the params and waits for the
 * thread with join. It then reports whether the listener ran. A good archive must leave a
 * converted wav, and an archive whose entry climbs out of the folder must leave nothing behind.
 */
package app.tts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;

import testing.FakeServer;
import util.AppFiles;

class SampleDownloadTaskTest {

	@TempDir
	Path folder;

	/**
	 * Builds a zip holding a single entry, so each test sets the exact entry name the task has to
	 * unpack.
	 */
	static byte[] zip(String entry, byte[] content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Downloads the samples as ServerLoadThread does; true when the listener heard of it. */
	boolean download(FakeServer server, String name) throws Exception {
		// Both the archive and the expected wav are deleted first, because AppFiles paths outlive
		// the temporary folder and a file from an earlier run would pass the checks.
		AppFiles.getFile("tts", name).delete();
		AppFiles.getFile("tts", "en-test.wav").delete();
		JsonObject sx = new JsonObject();
		sx.addProperty("sample", server.url() + name);
		boolean[] finished = new boolean[1];
		SampleDownloadTask loader = new SampleDownloadTask();
		loader.setParams(sx);
		loader.setListener(() -> finished[0] = true);
		loader.start();
		loader.join();
		return finished[0];
	}

	@Test
	void theSamplesAreUnpackedAndMadeReadyToPlay() throws Exception {
		byte[] ogg = Files.readAllBytes(testing.Media.tone(folder.toFile(), "voice.ogg", 0.5).toPath());
		try (FakeServer server = new FakeServer()) {
			server.on("good.zip", exchange -> {
				try {
					FakeServer.reply(exchange, zip("en-test.ogg", ogg));
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			});
			assertTrue(download(server, "good.zip"));
		}
		assertTrue(AppFiles.getFile("tts", "en-test.wav").length() > 0);
	}

	@Test
	void anEntryOutsideTheFolderStopsTheUnpacking() throws Exception {
		try (FakeServer server = new FakeServer()) {
			server.on("bad.zip", exchange -> {
				try {
					FakeServer.reply(exchange, zip("../escaped.ogg", new byte[] { 1, 2, 3 }));
				} catch (Exception e) {
					throw new java.io.IOException(e);
				}
			});
			assertFalse(download(server, "bad.zip"));
		}
		assertFalse(new File(AppFiles.getBase(), "escaped.ogg").exists());
		// The downloaded archive itself is expected to be gone as well, not only the escaped
		// entry.
		assertFalse(AppFiles.getFile("tts", "bad.zip").exists());
	}
}
