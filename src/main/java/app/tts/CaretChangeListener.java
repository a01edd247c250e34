package app.tts;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Every caret move re-checks the input limit, then refreshes input state and summary, in that
 * order.
 */
final class CaretChangeListener implements CaretListener {
  private AsrDialog owner;

  CaretChangeListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void caretUpdate(CaretEvent arg0) {
      this.owner.updateEndTime();
      this.owner.updateDurationHint();
      this.owner.updateStatus();
  }
}
