/*
 * Each click writes the timeline singleton's current selection into the owning dialog's start
 * field, replacing whatever value it held before.
 */
package app.tts;

import timeline.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sets the start time to the timeline cursor.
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
