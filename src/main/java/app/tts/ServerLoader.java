/*
 * Runs on its own thread to fill the speech dialog from the server configuration. It shows the
 * account balance, takes the first server of type 2 in the tts section and starts that server's
 * sample download. It then adds a voice card for each voice it lists, stores the server's price
 * object and enables OK.
 */
package app.tts;

import common.Project;

import server.ServerConfig;
import Client.AudioTools;
import util.Preferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class ServerLoader extends Thread {
  MainWindow owner;

  ServerLoader(MainWindow owner) {
    this.owner = owner;
  }

  public final void run() {
      owner.dialog.balanceLabel.setText(Project.getInstance().account.getBalanceText());
      JsonObject group = ServerConfig.getSection("tts");

      // Without a tts section, nothing past the balance happens and OK keeps its current state.
      if (group != null) {
          JsonArray servers = group.get("servers").getAsJsonArray();
          Iterator serverIterator = servers.iterator();
          JsonElement server = null;
          while (serverIterator.hasNext()) {
              server = (JsonElement)serverIterator.next();
              if(server.getAsJsonObject().get("type").getAsInt() == 2) {
                  // The server's dm value is kept as the root pane name; a localhost value is
                  // swapped for the address resolved from the saved preference when that
                  // preference is set.
                  owner.dialog.getRootPane().setName(server.getAsJsonObject().get("dm").getAsString());
                  if (owner.dialog.getRootPane().getName().equals(
                          "localhost") && Preferences.get("na.elocsip") != null)
                      owner.dialog.getRootPane().setName(AudioTools.resolveAddress(Preferences.
                              get("na.elocsip")));
                  SampleDownloadTask sampler = new SampleDownloadTask();
                  sampler.setParams(server.getAsJsonObject());
                  sampler.setListener(new VoiceLoadedListener(this));
                  sampler.start();

                  owner.dialog.resultsContainer.removeAll();
                  // Numbers count shown cards only. Outside dev mode, voices A, dev-flagged B and
                  // C give A number 1 and C number 2.
                  int index = 1;
                  JsonArray voices = server.getAsJsonObject().getAsJsonArray("voices");
                  if (voices != null) {
                      Iterator voiceIterator = voices.iterator();
                      while (voiceIterator.hasNext()) {
                          JsonElement voice = (JsonElement)voiceIterator.next();
                          JsonObject voiceConfig = voice.getAsJsonObject();
                          if (ServerConfig.devMode || !voiceConfig.has("dev")) {
                              VoiceCard card = new VoiceCard(index++, voiceConfig);
                              card.addMouseListener(owner.dialog.clickListener);
                              owner.dialog.resultsContainer.add(card);
                          }
                      }
                      //获取完成后手工刷新一次
                      owner.dialog.filterVoices();
                  }
                  owner.dialog.config = server.getAsJsonObject().get("price").getAsJsonObject();
                  owner.dialog.updateStatus();
                  break;
              }
          }

          // Reached even when no server has type 2, so OK is enabled whenever the tts section
          // exists.
          owner.dialog.okButton.setEnabled(true);
          owner.dialog.okButton.requestFocusInWindow();
      }
  }
}
