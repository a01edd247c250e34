package app.tts;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Every caret move re-checks the input limit, then refreshes input state and summary, in that
 * order.
 */
final class CaretChangeListener implements CaretListener {
  private TextInputDialog owner;

  CaretChangeListener(TextInputDialog owner) {
    this.owner = owner;
  }

  public final void caretUpdate(CaretEvent arg0) {
      this.owner.checkInputCaretLimit();
      this.owner.updateInputState();
      this.owner.updateSummary();
  }
}
