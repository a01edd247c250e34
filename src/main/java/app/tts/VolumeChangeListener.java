package app.tts;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Applies the volume to the dialog whenever the volume control changes.
 */
final class VolumeChangeListener implements ChangeListener {
  private AsrDialog owner;

  VolumeChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void stateChanged(ChangeEvent arg0) {
      this.owner.refreshDuration();
  }
}
