/*
 * On each newly selected language, refilters the voice cards, then updates the end time, the
 * duration hint and the status, so the estimates use the new set of visible cards.
 */
package app.tts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LanguageChangeListener implements ItemListener {
  
  private AsrDialog dialog;
  
  LanguageChangeListener(AsrDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {

    // The combo also fires DESELECTED for the old item; handling only SELECTED runs the update
    // once per change.
    if (e.getStateChange() == ItemEvent.SELECTED) {
      dialog.filterVoices();
      dialog.updateEndTime();
      dialog.updateDurationHint();
      dialog.updateStatus();
    }

  }
}
