package app.tts;

import editor.Timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the balance link using the current timeline selection.
 */
final class BalanceClickListener extends MouseAdapter {
  private TextInputDialog owner;

  BalanceClickListener(TextInputDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      this.owner.balanceLink.open(Timeline.getInstance().getSelection());
  }
}
