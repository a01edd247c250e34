/*
 * On mouse press, stops and closes the dialog's current audio clip if one is set; a null clip is
 * ignored.
 */
package app.tts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StopPlaybackListener extends MouseAdapter  {
  private AsrDialog owner;

  StopPlaybackListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void mousePressed(MouseEvent e) {
    if (this.owner.clip != null) {
      this.owner.clip.stop();
      this.owner.clip.close();
    }
  }
}
