package app.tts;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A change of the start time only moves the estimated end time, nothing else.
 */
final class SliderChangeListener implements ChangeListener {
  private AsrDialog owner;

  SliderChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void stateChanged(ChangeEvent event) {
    this.owner.updateEndTime();
  }
}
