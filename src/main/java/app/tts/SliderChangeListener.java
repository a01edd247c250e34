package app.tts;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Slider changes only re-check the input caret limit, nothing else.
 */
final class SliderChangeListener implements ChangeListener {
  private AsrDialog owner;

  SliderChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void stateChanged(ChangeEvent arg0) {
    this.owner.updateEndTime();
  }
}
