package app.tts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Stops and closes the current player on press; does nothing when none exists.
 */
final class StopPlaybackListener extends MouseAdapter  {
  private TextInputDialog owner;

  StopPlaybackListener(TextInputDialog owner) {
    this.owner = owner;
  }

  public final void mousePressed(MouseEvent e) {
    if (this.owner.player != null) {
      this.owner.player.stop();
      this.owner.player.close();
    }
  }
}
