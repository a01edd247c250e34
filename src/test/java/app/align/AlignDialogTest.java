/*
 * Checks two align-side dialogs. The first test covers the price text AlignDialog derives from the
 * selection's length, its price table and the chosen language. The second covers how the node
 * input of VadTestDialog turns start and end pairs into timeline items through ParseNodesListener.
 */
package app.align;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import Constants.UiStrings;
import app.main.AppContext;
import app.main.Media;
import common.SubtitleItem;
import timeline.Timeline;
import ui.MainWindow;

class AlignDialogTest {

	@TempDir
	Path folder;

	@Test
	void thePriceIsPerHourOfTheSelectionInItsLanguageAndOneForDemoMedia() throws Exception {
		AppContext.getInstance().setMedia(new Media(testing.Media.tone(folder.toFile(), "tone.wav", 1)));
		SubtitleItem half = new SubtitleItem("half an hour");
		// The half-hour selection is 1,800,000 ms, shown as 1800 seconds in each expected total.
		half.end = 1800000;
		MainWindow.getInstance().setSelection(half);
		AlignDialog dialog = new AlignDialog();
		dialog.durationLabel.setName("ffff0000");

		dialog.refreshDuration();
		// Before any price table is set, the price part of the text is a dash.
		assertEquals(String.format(UiStrings.totalFormat, 1800, "-"), dialog.durationLabel.getText());
		dialog.priceInfo = JsonParser.parseString("{default: 20, eng: 7, demo: ['abc']}").getAsJsonObject();
		dialog.refreshDuration();
		// At the default rate of 20 per hour, 0.5 hours gives 10.
		assertEquals(String.format(UiStrings.totalFormat, 1800, 10), dialog.durationLabel.getText());
		dialog.languageBox.setSelectedIndex(2);
		assertEquals("eng", dialog.getLanguage());
		// Selecting the language alone refreshes the label; at eng's rate of 7, 0.5 hours gives
		// 3.5, which is expected as 3.
		assertEquals(String.format(UiStrings.totalFormat, 1800, 3), dialog.durationLabel.getText());
		dialog.durationLabel.setName("abc123");
		dialog.refreshDuration();
		// With the label named 'abc123', which matches the demo entry 'abc', the price falls to 1.
		assertEquals(String.format(UiStrings.totalFormat, 1800, 1), dialog.durationLabel.getText());
		// The selection lives in the MainWindow singleton, so it is cleared for other tests.
		MainWindow.getInstance().setSelection(null);
	}

	@Test
	void theNodesBecomeItemsInStartAndEndPairs() {
		Timeline.getInstance().getItems().clear();
		VadTestDialog dialog = new VadTestDialog();
		// The lone 500 has no partner and makes no item.
		dialog.nodeInput.setText("100 200\n300 400\n500\n");
		new ParseNodesListener(dialog).actionPerformed(null);

		Vector<SubtitleItem> items = Timeline.getInstance().getItems();
		assertEquals(2, items.size());
		assertEquals(300, items.get(1).start);
		assertEquals(400, items.get(1).end);
		// The test expects the pair's second number as the item's text and type 5.
		assertEquals("400", items.get(1).getText(false, null));
		assertEquals(5, items.get(1).type);
		assertTrue(MainWindow.getInstance().getSelection().containsAll(items));

		dialog.nodeInput.setText("");
		new ParseNodesListener(dialog).actionPerformed(null);
		// Empty input fails with the dialog's failure message and adds nothing.
		assertEquals("解析失败", dialog.statusLabel.getText());
		// items is the live timeline vector, so it reflects each later parse.
		assertFalse(items.size() > 2);

		dialog.statusLabel.setText("");
		// Runs of spaces, CRLF endings and blank lines are tolerated; both pairs are appended
		// after the first two items, so index 3 is the 800 to 900 item.
		dialog.nodeInput.setText("600  700\r\n\r\n800 900");
		new ParseNodesListener(dialog).actionPerformed(null);
		assertEquals(900, items.get(3).end);
		dialog.nodeInput.setText("1000 x");
		new ParseNodesListener(dialog).actionPerformed(null);
		// A non-numeric end makes the whole input fail.
		assertEquals("解析失败", dialog.statusLabel.getText());
	}
}
