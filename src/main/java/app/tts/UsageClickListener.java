package app.tts;

import editor.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the usage link using the current timeline selection.
 */
final class UsageClickListener extends MouseAdapter {
  private TextInputDialog owner;

  UsageClickListener(TextInputDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      this.owner.usageLink.open(Timeline.getInstance().getSelection());
  }
}
