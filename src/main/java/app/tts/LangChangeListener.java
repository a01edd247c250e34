/*
 * When a new language is selected, stops any preview clip and clears every card's selection. It
 * then shows only the voice cards whose gap matches the active voice group and whose lang string
 * contains the language code.
 */
package app.tts;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LangChangeListener implements
		ItemListener {
	private VoiceSelectDialog dia;

	LangChangeListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void itemStateChanged(
			ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			if (dia.clip != null) {
				dia.clip.stop();
				dia.clip.close();
			}
			// The gap is 1 while the auto radio is selected and 2 otherwise. With language code
			// "en", a card is shown only if its lang contains "-en-".
			int gap = 2;
			if (dia.autoRadio.isSelected()) {
				gap = 1;
			}
			for (int j = 0; j < dia.voiceList
					.getComponents().length; j++) {
				Component c = dia.voiceList
						.getComponents()[j];
				if (c instanceof VoiceCard) {
					VoiceCard card = (VoiceCard) c;
					if (card.getGap() == gap
							&& card.getData().get("lang")
									.getAsString()
									.contains("-" + dia.getLangCode()
											+ "-")) {
						card.setVisible(true);
					} else {
						card.setVisible(false);
					}
					card.setSelected(false);
				}
			}
			dia.voiceList.revalidate();
			dia.updateCountLabel();
		}
	}
}
