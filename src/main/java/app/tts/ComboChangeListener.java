/*
 * Keeps the voice dialog's count label current: each item change in the combo box this is attached
 * to calls updateCountLabel on the dialog.
 */
package app.tts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 组合框变化时更新计数标签
 **/
final class ComboChangeListener implements ItemListener {

    private VoiceSelectDialog dialog;

    ComboChangeListener(VoiceSelectDialog d) {
        dialog = d;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        dialog.updateCountLabel();
    }

}
