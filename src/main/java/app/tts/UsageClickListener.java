package app.tts;

import timeline.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the usage link using the current timeline selection.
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
