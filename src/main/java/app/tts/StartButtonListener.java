/*
 * Start button handler for the voice dialog. It refuses with a message when the voice list is
 * empty or the selected voice id is "0". Otherwise it logs the chosen mode, language, voice,
 * format and count label, sets state 0 and closes the dialog; ShortTtsThread reads state 0 as
 * proceed.
 */
package app.tts;

import Constants.AppStrings;
import Constants.UiStrings;
import common.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 开始按钮
 */
final class StartButtonListener implements ActionListener {

    private VoiceSelectDialog dialog;

    StartButtonListener(VoiceSelectDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (dialog.voiceList.getComponentCount() == 0) {
            MessageBox.show(UiStrings.noVoices);
            return;
        }
        if (dialog.getSelectedVoiceId().equals("0")) {
            MessageBox.show(UiStrings.noVoiceSelected);
            return;
        }

        //Input report info
        logging.LogWriter.write("⇨ " + AppStrings.ttsLogTag + " [" + UiStrings.modeLabel + " " + dialog.modeBox.getSelectedItem() + "; " + UiStrings.languageLabel + "=" + dialog.langBox.getSelectedItem() + "; " + UiStrings.voiceLabel + "=" + dialog.getSelectedVoiceName() + "; " + UiStrings.formatLabel + "=" + (dialog.manualRadio.isSelected() ? UiStrings.manualFormat : UiStrings.autoFormat) + "] [" + dialog.countLabel.getText() + "]");

        // The state is set before dispose, so the caller sees 0 once the dialog is gone.
        dialog.markConfirmed(0);
        dialog.dispose();
    }

}
