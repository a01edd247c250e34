/*
 * Background thread for a long TTS job. It returns at once unless the audio tools report ready,
 * then shows an AsrDialog and blocks until the dialog's latch reaches zero. If the dialog's state
 * is 0 and the content guard does not block the text, it packs the dialog's domain, language,
 * voice, text, start and timing choice into a JSON object with a new progress id, and starts a
 * TranscribeTask with it.
 */
package app.tts;

import Constants.UiStrings;
import ui.RequestIds;

import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the user for a text and its voice settings,
 * then starts a long TTS task.
 */
public final class LongTtsThread extends Thread {

    @Override
    public final void run() {
        if (!Client.AudioTools.isReady(true)) {
            return;
        }
        
        AsrDialog dialog = new AsrDialog();
        CountDownLatch latch = new CountDownLatch(1);
        dialog.setLatch(latch);
        dialog.setVisible(true);
        try {
            // The dialog holds the latch, so this thread resumes only once the latch is counted
            // down; an interrupt falls through to the state check.
            latch.await();
        } catch (InterruptedException ignore) {

        }
        if (dialog.getStateIndex() == 0) {//Proceed
            
            if (util.ContentGuard.isBlocked(dialog.getText())) {
                return;
            }
            
            JsonObject json = new JsonObject();
            json.addProperty("domain", dialog.getRootPane().getName());
            json.addProperty("lan", dialog.getLanguage());
            json.addProperty("vid", dialog.getSelectedVoiceId());
            json.addProperty("text", dialog.getText());
            json.addProperty("astart", dialog.getStartMs());
            // A fixed rate sends atype 0 with no length; otherwise atype 1 carries the dialog's
            // duration as alength.
            if (dialog.isFixedRate()) {
                json.addProperty("atype", 0);//Auto
            } else {
                json.addProperty("atype", 1);//Manual
                json.addProperty("alength", dialog.getDurationMs());
            }

            String pgid = RequestIds.create(UiStrings.longTaskName, false, null);
            json.addProperty("_pgid_", pgid);

            TranscribeTask task = new TranscribeTask();
            task.setParams(json);
            task.start();

            System.out.println("[TTS] Long tts started");
        }
    }

}
