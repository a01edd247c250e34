package app.tts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 关闭按钮
 */
final class CloseButtonListener implements ActionListener {

    private VoiceSelectDialog dialog;

    CloseButtonListener(VoiceSelectDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Closing without calling markConfirmed leaves the dialog's state as it was, so callers do
        // not treat it as a proceed.
        dialog.dispose();
    }

}
