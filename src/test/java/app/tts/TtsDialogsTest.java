/*
 * Checks the arithmetic of two TTS dialogs by setting their fields directly. For AsrDialog it
 * checks the end time derived from the text length and the voices' cpm. For VoiceSelectDialog it
 * checks the count label derived from the chosen source and the price object.
 */
package app.tts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import Constants.UiStrings;
import common.SubtitleItem;
import timeline.Timeline;
import timing.TimeFormat;

class TtsDialogsTest {

	static VoiceCard card(String json) {
		return new VoiceCard(1, JsonParser.parseString(json).getAsJsonObject());
	}

	@Test
	void theEndIsTheStartPlusTheSpeechTimeByCharactersOrByWords() {
		AsrDialog dialog = new AsrDialog();
		VoiceCard lin = card("{id: 'cmn-f', nm: 'Lin', gd: 1, lang: '-cmn-', cpm: 240}");
		dialog.resultsContainer.add(lin);
		dialog.resultsContainer.add(card("{id: 'cmn-m', nm: 'Wei', gd: 1, lang: '-cmn-', cpm: 120}"));
		dialog.resultsContainer.add(card("{id: 'en-m', nm: 'James', gd: 1, lang: '-eng-', cpm: 150}"));
		((JRadioButton) dialog.fixedRateRadio.getParent().getComponent(1)).setSelected(true);
		dialog.subtitleArea.setText("你好世界你好世界");
		dialog.filterVoices();

		dialog.startField.setTime(5000);
		// There are eight Chinese characters and no voice is chosen. The two voices left by the
		// filter average (240 + 120) / 2 = 180 cpm, so the end is 5000 + 8 × 60000 / 180.
		assertEquals(5000 + 8 * 60000 / 180, dialog.endField.getTime());
		lin.setSelected(true);
		dialog.updateEndTime();
		// With Lin chosen at 240 cpm, 8 × 60000 / 240 = 2000 ms, so the end is 7000.
		assertEquals(7000, dialog.endField.getTime());
		assertEquals(2000, dialog.getDurationMs());
		dialog.updateDurationHint();
		assertEquals(String.format(UiStrings.durationRangeFormat, TimeFormat.format(800, 401, 0), TimeFormat.format(3200, 401, 0)),
				dialog.hintArea.getText());

		dialog.subtitleArea.setText("Hello there, my friend!\n(See you.)");
		dialog.languageCombo.setSelectedIndex(2);
		// Changing the language recalculates the end without an explicit call. English counts the
		// six words at 150 cpm, giving 5000 + 2400.
		assertEquals(5000 + 6 * 60000 / 150, dialog.endField.getTime());
		dialog.subtitleArea.setText(" \n ");
		dialog.updateEndTime();
		// Text that is only blanks gives an end of 6000 ms.
		assertEquals(6000, dialog.endField.getTime());
	}

	@Test
	void theCountIsOfTheChosenSourceAndItsPriceByLanguageOrParty() {
		Timeline.getInstance().getItems().clear();
		for (String text : new String[] { "abc", "defgh" }) {
			Timeline.getInstance().add(new SubtitleItem(text), 0, false);
		}
		VoiceSelectDialog dialog = new VoiceSelectDialog(new ArrayList<>(List.of(new SubtitleItem("1234567890"))));
		dialog.updateCountLabel();
		// With no price set, the count shows the ten characters of the item passed in, together
		// with -9999.
		assertEquals(String.format(UiStrings.countFormat, 10, -9999), dialog.countLabel.getText());

		dialog.price = JsonParser.parseString("{default: 4, cmn: 3}").getAsJsonObject();
		dialog.updateCountLabel();
		assertEquals(String.format(UiStrings.countFormat, 10, 4), dialog.countLabel.getText());
		dialog.langBox.setSelectedIndex(2);
		assertEquals(String.format(UiStrings.countFormat, 10, 3), dialog.countLabel.getText());
		dialog.modeBox.setSelectedIndex(1);
		// The second mode counts the timeline's items instead, giving 3 + 5 = 8 characters.
		assertEquals(String.format(UiStrings.countFormat, 8, 3), dialog.countLabel.getText());
		assertEquals(2, dialog.getItems().size());
		dialog.price = JsonParser.parseString("{default: 4, party: 9}").getAsJsonObject();
		dialog.updateCountLabel();
		assertEquals(String.format(UiStrings.countFormat, 8, 9), dialog.countLabel.getText());
	}
}
