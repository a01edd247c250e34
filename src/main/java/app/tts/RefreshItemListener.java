package app.tts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The voice list is filtered before the end time and the duration hint are updated.
 */
final class RefreshItemListener implements ItemListener {
  private AsrDialog owner;

  RefreshItemListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void itemStateChanged(ItemEvent event) {
      this.owner.filterVoices();
      this.owner.updateEndTime();
      this.owner.updateDurationHint();
  }
}
