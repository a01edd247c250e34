package app.tts;

import config.UiStrings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Selecting hides the voice panel and resets the input text; deselecting shows it and re-validates
 * input.
 */
final class ServerToggleListener implements ItemListener {
  private TextInputDialog owner;

  ServerToggleListener(TextInputDialog owner) {
    this.owner = owner;
  }

  public final void itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
          this.owner.voicePanel.setVisible(false);
          this.owner.inputField.setText(UiStrings.defaultInputText);
      } else {
          this.owner.voicePanel.setVisible(true);
          this.owner.checkInputCaretLimit();
          this.owner.updateInputState();
      }
      // Runs in both branches; the text must hold at least one character or this throws.
      this.owner.inputField.setCaretPosition(1);
  }
}
