/*
 * Each click asks AppFiles to open a fixed text-to-speech web page, adding the configured client
 * language as the client-lang query parameter.
 */
package app.tts;

import util.AppFiles;
import Constants.Config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TtsWebsiteListener extends MouseAdapter {
  private AsrDialog owner;

  TtsWebsiteListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      AppFiles.openUrl("http://tts-app.example/text-to-speech.html?client-lang=" + Config.clientLang);
  }
}
