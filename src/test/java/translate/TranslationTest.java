/*
 * Drives TransDialog and Translator against a FakeServer bound to port 80, where the code's
 * service addresses lead, and checks how the answers are applied. translate loads the items into
 * the Timeline, presses the run button and polls for up to ten seconds until the dialog closes or
 * its status shows failure. lookUp answers openapi.do with a JSON body. It returns the first text
 * the listener receives, or null after ten seconds.
 */
package translate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import Constants.UiStrings;
import common.SubtitleItem;
import testing.Dialogs;
import testing.FakeServer;
import timeline.Timeline;

class TranslationTest {

	/** One server for all: the client keeps its connection to port 80 open between the tests. */
	static FakeServer server;

	@BeforeAll
	static void open() throws Exception {
		server = new FakeServer(80);
	}

	@AfterAll
	static void close() {
		server.close();
	}

	/** Opens the dialog for the items, as the Translation menu does, and presses its run button. */
	static TransDialog translate(List<SubtitleItem> items) throws InterruptedException {
		Timeline.getInstance().getItems().clear();
		for (SubtitleItem item : items) {
			Timeline.getInstance().add(item, 0, false);
		}
		TransDialog dialog = new TransDialog(new ArrayList<>(items));
		dialog.runButton.doClick();
		// The loop also stops on failure because a failed dialog stays open, so waiting only for
		// it to close would use the full ten seconds.
		for (int i = 0; i < 100 && dialog.isDisplayable() && !dialog.statusLabel.getText().startsWith(UiStrings.failedText); i++) {
			Thread.sleep(100);
		}
		return dialog;
	}

	@Test
	void eachTextIsReplacedByItsTranslatedLine() throws Exception {
		server.on("trans/do", exchange -> FakeServer.reply(exchange, "uno\ntres\n", "status", "1"));
		List<SubtitleItem> items = List.of(new SubtitleItem("one"), new SubtitleItem(" "), new SubtitleItem("three"));
		TransDialog dialog = translate(items);

		assertEquals("uno", items.get(0).getText(false, null));
		assertEquals(" ", items.get(1).getText(false, null));
		assertEquals("tres", items.get(2).getText(false, null));
		// The blank item is left out of the request, so only one and three are sent, each followed
		// by an encoded newline. The varying r field and everything after it are cut off before
		// comparing.
		assertEquals("t=one%0Athree%0A&a=eng&b=spa&e=g", server.bodies.get("trans/do").replaceAll("&r=.*", ""));
		// A successful run is expected to dispose of the dialog, while a failed run keeps the run
		// and close buttons visible.
		assertTrue(!dialog.isDisplayable());
	}

	@Test
	void aFailedStatusIsShownAndKeepsTheTexts() throws Exception {
		server.on("trans/do", exchange -> FakeServer.reply(exchange, "uno\n", "status", "-2"));
		List<SubtitleItem> items = List.of(new SubtitleItem("one"));
		TransDialog dialog = translate(items);

		assertTrue(dialog.statusLabel.getText().startsWith(UiStrings.failedText));
		assertEquals("one", items.get(0).getText(false, null));
		assertTrue(dialog.runButton.isVisible() && dialog.closeButton.isVisible());
		dialog.dispose();
	}

	String lookUp(boolean detailed, String answer) throws InterruptedException {
		server.on("openapi.do", exchange -> FakeServer.reply(exchange, answer));
		BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
		Translator translator = new Translator();
		// The queue holds one result, and poll returns null if the listener never fires within ten
		// seconds.
		translator.setListener(results::add);
		if (detailed) {
			translator.translateDetailed("hello");
		} else {
			translator.translate("hello");
		}
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void aLookUpGivesTheTranslationOrTheMeaningOfTheErrorCode() throws Exception {
		assertEquals("hola", lookUp(false, "{errorCode: 0, translation: ['hola']}"));
		assertEquals("【结果】\nhola\n\n【基本释义】：\n发音：həˈləʊ\n解释：[\"int. hi\"]\n\n【网络释义】：\n[\"hola\",\"saludo\"]\n",
				lookUp(true, "{errorCode: 0, translation: ['hola'], basic: {phonetic: 'həˈləʊ', explains: ['int. hi']},"
						+ " web: [{key: 'hello', value: ['hola', 'saludo']}]}"));
		// Error codes 20 and 50 come back as a message that carries the code, from both kinds of
		// lookup. Code 60 gives an empty string.
		assertEquals("错误代码:20 - 要翻译的文本过长", lookUp(false, "{errorCode: 20}"));
		assertEquals("错误代码:50 - 无效的key", lookUp(true, "{errorCode: 50}"));
		assertEquals("", lookUp(false, "{errorCode: 60}"));
	}

	@Test
	void theLookUpOfTheMenuShowsItsResult() throws Exception {
		server.on("openapi.do", exchange -> FakeServer.reply(exchange, "{errorCode: 0, translation: ['hola']}"));
		Dialogs.watch();
		Translator translator = new Translator();
		// MessageCallback shows the result in a message box, which Dialogs answers and records.
		translator.setListener(new MessageCallback());
		translator.translateDetailed("hello");
		assertTrue(Dialogs.saw("【结果】\nhola"));
	}
}
