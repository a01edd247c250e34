package app.tts;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the new duration whenever the end time changes.
 */
final class VolumeChangeListener implements ChangeListener {
  private AsrDialog owner;

  VolumeChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void stateChanged(ChangeEvent event) {
      this.owner.refreshDuration();
  }
}
