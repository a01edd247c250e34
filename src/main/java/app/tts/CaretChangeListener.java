package app.tts;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Every caret move updates the estimated end time, then the duration hint and the status, in
 * that order.
 */
final class CaretChangeListener implements CaretListener {
  private AsrDialog owner;

  CaretChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void caretUpdate(CaretEvent event) {
      this.owner.updateEndTime();
      this.owner.updateDurationHint();
      this.owner.updateStatus();
  }
}
