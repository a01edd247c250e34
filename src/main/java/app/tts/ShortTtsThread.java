package app.tts;

import Constants.UiStrings;
import ui.RequestIds;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Lets the user pick a voice for the given subtitle items,
 * then starts a short TTS task.
 */
public final class ShortTtsThread extends Thread {

    private ArrayList items;

    public ShortTtsThread(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void run() {
        if (!Client.AudioTools.isReady(true)) {
            return;
        }

        VoiceSelectDialog dialog = new VoiceSelectDialog(items);
        dialog.setVisible(true);
        // State 0 means the start button was pressed; closing any other way leaves no task.
        if (dialog.getStateIndex() == 0) {//Proceed
            JsonObject json = new JsonObject();
            json.addProperty("domain", dialog.getRootPane().getName());
            json.addProperty("lan", dialog.getLangCode());
            json.addProperty("vid", dialog.getSelectedVoiceId());

            if (dialog.isManualFormat()) {
                // Manual format sends atype 0 here, and ShortTtsTask treats 0 as auto fit;
                // "onlyfaster" is sent only with atype 1.
                json.addProperty("atype", 0);
            } else {
                json.addProperty("atype", 1);
                json.addProperty("onlyfaster", dialog.isSkipChecked());
            }

            // The gap is the pause in milliseconds between requests in the task loop.
            json.addProperty("gap", 100);

            String pgid = RequestIds.create(UiStrings.shortTaskName, false, null);
            json.addProperty("_pgid_", pgid);

            // With no items in the list, the progress entry made above is removed again so it
            // does not linger.
            if (dialog.getItems().size() > 0) {
                ShortTtsTask task = new ShortTtsTask(dialog.getItems());
                task.setParams(json);
                task.start();

                System.out.println("[TTS] Short tts started");
            } else {
                RequestIds.remove(pgid);
                System.out.println("[TTS] Short tts 0");
            }
        }
    }

}
