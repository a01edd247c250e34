/*
 * Click handler shared by the voice cards. A click on a card plays its preview by voice id, marks
 * it selected and deselects every other card in the dialog's voice list, leaving the clicked card
 * as the only selected one there.
 */
package app.tts;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 选取发音人
 */
final class VoiceCardSelectListener extends MouseAdapter {

    private VoiceSelectDialog dialog;

    VoiceCardSelectListener(VoiceSelectDialog d) {
        dialog = d;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (e.getComponent() instanceof VoiceCard) {
            VoiceCard card = (VoiceCard) e.getComponent();

            dialog.playPreview(card.getName());
            card.setSelected(true);

            //维护选中状态
            for (Component c : dialog.voiceList.getComponents()) {
                if (c instanceof VoiceCard && !c.equals(card)) {
                    ((VoiceCard) c).setSelected(false);
                }
            }

        }
    }

}
