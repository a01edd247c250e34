package app.tts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The list refresh runs before the input limit check and state update.
 */
final class RefreshItemListener implements ItemListener {
  private AsrDialog owner;

  RefreshItemListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void itemStateChanged(ItemEvent arg0) {
      this.owner.filterVoices();
      this.owner.updateEndTime();
      this.owner.updateDurationHint();
  }
}
