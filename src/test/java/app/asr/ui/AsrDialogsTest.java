/*
 * Checks the totals two ASR dialogs show. VoiceDialog sums the timeline items that its type combo
 * and empty-text filter pick. ServerSelectDialog prices the selection and then decides whether the
 * selected engine panels support the chosen language.
 */
package app.asr.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import Client.AudioTools;
import Constants.UiStrings;
import app.main.AppContext;
import app.main.Media;
import common.SubtitleItem;
import timeline.Timeline;
import ui.MainWindow;

class AsrDialogsTest {

	@TempDir
	Path folder;

	/**
	 * Adds an item starting at 0 and lasting the given minutes, so its length in seconds is
	 * minutes × 60.
	 */
	static SubtitleItem item(int type, String text, long minutes) {
		SubtitleItem item = new SubtitleItem(text);
		item.type = type;
		item.end = minutes * 60000;
		Timeline.getInstance().add(item, 0, false);
		return item;
	}

	@Test
	void theTotalCountsTheChosenTypeAndTheEmptyItemsAtTheHourlyPrice() {
		Timeline.getInstance().getItems().clear();
		item(1, "", 30);
		item(1, "said", 60);
		item(2, "", 90);
		VoiceDialog dialog = new VoiceDialog(null);
		dialog.languageCombo.setSelectedIndex(2);
		dialog.filterCheck.setSelected(true);
		// With the filter on, only empty items count: 30 + 90 minutes = 7200 s. With no price
		// table the price shows as -9999.
		assertEquals(String.format(UiStrings.totalFormat, 7200, -9999), dialog.totalLabel.getText());

		dialog.price = JsonParser.parseString("{default: 10, eng: 4}").getAsJsonObject();
		dialog.typeCombo.setSelectedIndex(1);
		assertEquals(1, dialog.getSelected().size());
		// Type index 1 with the filter leaves only the 30-minute empty type-1 item: 1800 s, with
		// an expected price of 3.
		assertEquals(String.format(UiStrings.totalFormat, 1800, 3), dialog.totalLabel.getText());
		dialog.filterCheck.setSelected(false);
		// Turning the filter off adds the 60-minute item, giving 5400 s. Expected prices here are
		// one above hours × rate: 1.5 × 4 = 6 gives 7, and at the default 1.5 × 10 = 15 gives 16
		// below.
		assertEquals(String.format(UiStrings.totalFormat, 5400, 7), dialog.totalLabel.getText());
		dialog.languageCombo.setSelectedIndex(0);
		assertEquals(String.format(UiStrings.totalFormat, 5400, 16), dialog.totalLabel.getText());
		dialog.typeCombo.setSelectedIndex(5);
		// Type index 5 matches no item, and zero seconds costs 0.
		assertEquals(String.format(UiStrings.totalFormat, 0, 0), dialog.totalLabel.getText());
	}

	@Test
	void theCostIsPerHourOfTheSelectionAndTheEngineMustNameTheWholeLanguageCode() throws Exception {
		AppContext.getInstance().setMedia(new Media(testing.Media.tone(folder.toFile(), "tone.wav", 1)));
		SubtitleItem selected = new SubtitleItem("ninety minutes");
		selected.end = 5400000;
		MainWindow.getInstance().setSelection(selected);
		ServerSelectDialog dialog = new ServerSelectDialog();
		dialog.costLabel.setName("f00d");
		dialog.priceConfig = JsonParser.parseString("{default: 10, yue: 4, demo: ['abc', 'f0']}").getAsJsonObject();
		dialog.updatePriceDisplay();
		// The name 'f00d' matches the demo entry 'f0', so the price is 1 for the 5400 s selection.
		assertEquals(String.format(UiStrings.totalFormat, 5400, 1), dialog.costLabel.getText());
		dialog.costLabel.setName("beef");
		dialog.languageCombo.setSelectedIndex(1);
		// 'beef' matches no demo entry; 1.5 hours at 4 gives 6, which fits the yue rate at index
		// 1.
		assertEquals(String.format(UiStrings.totalFormat, 5400, 6), dialog.costLabel.getText());
		MainWindow.getInstance().setSelection(null);

		ServerItemPanel engine = new ServerItemPanel(JsonParser.parseString("{id: 'e', nm: 'E', lang: '-cmnx-yue-', default: 1}").getAsJsonObject(), new AudioTools());
		dialog.serverListPanel.add(engine);
		// Per the test name, the engine must list the whole language code. Index 1 passes, index 0
		// does not, and once the only engine is deselected no language passes.
		assertTrue(dialog.isLanguageSupported());
		dialog.languageCombo.setSelectedIndex(0);
		assertFalse(dialog.isLanguageSupported());
		engine.setSelected(false);
		dialog.languageCombo.setSelectedIndex(1);
		assertFalse(dialog.isLanguageSupported());
	}
}
