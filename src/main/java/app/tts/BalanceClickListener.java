package app.tts;

import timeline.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the balance link using the current timeline selection.
 */
final class BalanceClickListener extends MouseAdapter {
  private AsrDialog owner;

  BalanceClickListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      this.owner.startField.setTime(Timeline.getInstance().getSelection());
  }
}
