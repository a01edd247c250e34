/*
 * Each click writes the timeline singleton's current selection into the owning dialog's end field,
 * replacing whatever value it held.
 */
package app.tts;

import timeline.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sets the end time to the timeline cursor.
 */
final class UsageClickListener extends MouseAdapter {
  private AsrDialog owner;

  UsageClickListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      this.owner.endField.setTime(Timeline.getInstance().getSelection());
  }
}
