/*
 * Handles clicks on voice cards: it plays the preview named by the card's component name, makes
 * that card the only selected one, and then recomputes the adaptive end time and hint, since
 * estimateDuration uses the selected card's rate.
 */
package app.tts;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResultClickListener extends MouseAdapter 
{
  private AsrDialog dialog;

  ResultClickListener(AsrDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void mouseClicked(MouseEvent e)
  {
    if (!(e.getComponent() instanceof VoiceCard))
      return;
    
    VoiceCard card = (VoiceCard) e.getComponent();
    dialog.previewVoice(card.getName());
    card.setSelected(true);

    // The clicked card is excluded from the loop, so after it exactly one card is selected.
    for (Component comp : dialog.resultsContainer.getComponents()) {
      if (comp instanceof VoiceCard && !comp.equals(card)) {
        ((VoiceCard) comp).setSelected(false);
      }
    }
      
    // Runs after the selection is settled, because both updates read the selected card's rate.
    dialog.updateEndTime();
    dialog.updateDurationHint();
  }


}
