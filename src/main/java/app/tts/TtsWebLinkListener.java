/*
 * On any click, opens the text-to-speech web page in the browser, with the client language added
 * as the client-lang query parameter.
 */
package app.tts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * TTS 链接
 */
final class TtsWebLinkListener extends MouseAdapter {

    private VoiceSelectDialog dialog;

    TtsWebLinkListener(VoiceSelectDialog d) {
        dialog = d;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        util.AppFiles.openUrl("http://tts-vendor.example/text-to-speech.html?client-lang=" + Constants.Config.clientLang);
    }

}
