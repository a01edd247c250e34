package app.tts;

import Constants.UiStrings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selecting the fixed rate hides the timing panel and shows the timing hint; deselecting shows the
 * panel and updates the end time and the hint.
 */
final class ServerToggleListener implements ItemListener {
  private AsrDialog owner;

  ServerToggleListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
          this.owner.timingPanel.setVisible(false);
          this.owner.hintArea.setText(UiStrings.timingHint);
      } else {
          this.owner.timingPanel.setVisible(true);
          this.owner.updateEndTime();
          this.owner.updateDurationHint();
      }
      // Runs in both branches; the text must hold at least one character or this throws.
      this.owner.hintArea.setCaretPosition(1);
  }
}
