/*
 * Background task that voices a sorted list of subtitle items one by one through the short TTS
 * service and saves each result as that item's audio. The params must supply _pgid_, atype, gap,
 * vid, lan and domain, plus onlyfaster when atype is not 0. A static running flag lets only one
 * task run at a time. The static stopRequested flag, set by StopClickListener, ends the loop
 * before the next item. Successful items get a new duration, new peaks and new timing; failures
 * are counted by error code, then selected in the main window and summarized in a dialog.
 */
package app.tts;

import Constants.UiStrings;
import ui.MainWindow;
import common.MessageBox;
import ui.RequestIds;
import common.SubtitleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.util.EntityUtils;

/**
 * Short TTS task: synthesizes every subtitle item one by one,
 * selects the failed items and reports the error summary.
 */
public final class ShortTtsTask extends core.BackgroundTask {

    /**
     * The item being processed. ScrollToTargetRunnable reads it on the event thread, so it is set
     * before the scroll is queued.
     */
    SubtitleItem currentItem = null;
    /**
     * A raw list: its elements must be SubtitleItem and comparable with each other, because run
     * sorts and casts them.
     */
    private ArrayList items;
    /**
     * Static, so it guards across all instances; it is set under the class lock and cleared in the
     * finally block of run.
     */
    private static volatile boolean running = false;
    /**
     * Static and volatile, so a click handled on the event thread reaches the loop's check.
     */
    static volatile boolean stopRequested = false;

    public ShortTtsTask(ArrayList items) {
        this.items = items;
    }

    @Override
    public final void run() {
        if (getParams() == null) {
            return;
        }

        if (items == null || items.isEmpty()) {
            System.out.println("[ShortTTS] no target, abort");
            return;
        }

        // The check and the set are one step, so of two tasks started together only one passes.
        synchronized (ShortTtsTask.class) {
            if (running) {//Avoid duplicate running
                return;
            }
            running = true;
        }
        // Reset only after the guard passes, so a stop left over from an earlier run does not end
        // this one at once; a second task that returns at the guard leaves the flag alone.
        stopRequested = false;

        //Add page stop listener
        RequestIds.setClickListener(getParams().get("_pgid_").getAsString(), new StopClickListener(this));

        // Both runnables are built once and queued again for each item.
        ScrollToTargetRunnable scroll = new ScrollToTargetRunnable(this);

        ViewRefreshRunnable view_refresh = new ViewRefreshRunnable(this);

        // Counts items whose synthesis returned no error; the final message shows this count.
        int spoken = 0;

        System.out.println("[ShortTTS] target count=" + items.size());

        //Prepare batch token
        //token=uid+currentMillis
        StringBuilder bt = new StringBuilder();
        // The same batch token goes with every request of this run as "bt".
        bt.append(Client.AudioTools.getUid());
        bt.append(System.currentTimeMillis());

        //Recored errors info.
        ArrayList<SubtitleItem> error_items = null;
        // Both stay null until the first failure, so a null error_items after the loop means
        // nothing failed.
        HashMap<String, Integer> errors = null;

        //Sort items before synth
        Collections.sort(items);

        //Loop synth target list
        try {
            // stopRequested is checked before each item, so a stop lets the current request
            // finish.
            for (int idx = 0; idx < items.size() && !stopRequested; idx++) {
                currentItem = (SubtitleItem) items.get(idx);

                //Ignore whitespace subtitle items(by replacing to zero length)
                if (!currentItem.getText(false, null).replaceAll("[ \t\\.\\?\\!\"\uFF1F\uFF01\u3002\uFF0C\uFF1A\uFF1B\u201C\u201D]", "").equals("")) {

                    //Scroll to target
                    SwingUtilities.invokeLater(scroll);

                    //Try TTS
                    String currentErrorCode = synthesize(currentItem, bt.toString());

                    if (currentErrorCode == null) {//Successful
                        spoken++;

                        if (getParams().get("atype").getAsInt() == 0) {//Auto fit
                            // Auto fit sets the item's end to its start plus the new audio's
                            // duration.
                            currentItem.end = currentItem.start + currentItem.getDuration();

                        } else {//Manual fit
                            //Check need fit
                            boolean needFit = true;
                            // With onlyfaster, audio that already fits is left alone. For example,
                            // a duration of 1800 in a slot from 1000 to 3000 (2000 long) needs no
                            // fit, while 2500 would be passed to stretch.
                            if (getParams().get("onlyfaster").getAsBoolean()) {
                                if (currentItem.getDuration() <= (currentItem.end - currentItem.start)) {
                                    needFit = false;
                                }
                            }

                            //Fit length to fill target-time
                            if (needFit) {
                                // The slot length, end minus start, is cast to int and passed to
                                // stretch as the target length.
                                Client.AudioTools.stretch(currentItem, (int) (currentItem.end - currentItem.start));
                            }
                        }

                        //Raise volume
                        if (media.Player.getInstance().getVolume() < 34) {
                            // A volume below 34 is raised to 34; higher settings stay as they are.
                            media.Player.getInstance().setVolume(34);
                        }
                        media.Player.getInstance().setActive(true);

                        //Refresh view
                        SwingUtilities.invokeLater(view_refresh);

                        app.main.ProgressOverlay.getInstance().setProgress(1f);
                        app.main.ProgressOverlay.getInstance().setBusy(true);

                        //Add to TTS history
                        history.TtsHistory.add(currentItem);

                    } else {//Unsuccessful
                        if (error_items == null) {
                            error_items = new ArrayList<SubtitleItem>(1);
                        }
                        if (errors == null) {
                            errors = new HashMap<String, Integer>();
                        }

                        error_items.add(currentItem);//a subtitle item voice synth error
                        // The first time a code appears it is stored as 1, and each later one adds
                        // 1; for example, three "-4" results end as 3 under "-4".
                        if (errors.get(currentErrorCode) == null) {
                            errors.put(currentErrorCode, 1);
                        } else {
                            int i = errors.get(currentErrorCode);
                            errors.put(currentErrorCode, i + 1);
                        }

                        //Stop on code -6
                        if (currentErrorCode.equals("-6")) {
                            // A "-6" code is counted and its item selected, but the loop ends
                            // before the progress update, and the remaining items are not tried.
                            break;
                        }
                    }
                    // Percent of the list passed; for example, the second of four items gives
                    // 100*2/4 = 50. Blank items skip this update, so the bar can jump.
                    RequestIds.setProgress(getParams().get("_pgid_").getAsString(), (int) (100.0f * (idx + 1) / items.size()));

                    //Sleep specified milliseconds between requests
                    try {
                        // The gap is in milliseconds and also follows the last item; an interrupt
                        // only cuts the pause short.
                        sleep(getParams().get("gap").getAsInt());
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        } finally {
            // Cleared even when a call in the loop throws, so later tasks are not locked out.
            running = false;
        }

        // After a normal end, a stop or a "-6" break, the progress entry is removed.
        RequestIds.remove(getParams().get("_pgid_").getAsString());

        if (error_items == null) {
            // Reached only when no item failed; the count leaves out skipped blank items.
            MessageBox.show(String.format(UiStrings.synthesisDoneFormat, spoken));
        } else {
            //Select fault items
            MainWindow.getInstance().setSelection(null);
            // The selection was cleared first, so afterwards it holds just the failed items.
            for (SubtitleItem failedItem : error_items) {
                MainWindow.getInstance().addSelection(failedItem);
            }

            //Make error message
            StringBuilder errmsg = new StringBuilder();
            // The codes come from a HashMap, so they are listed in no fixed order.
            for (String code : errors.keySet()) {

                errmsg.append("  ");
                // Known codes map to UI strings; "-1" and "-2" share one message.
                if (code.equals("-6")) {
                    errmsg.append(UiStrings.errorMinus6);

                } else if (code.equals("-5")) {
                    errmsg.append(UiStrings.errorMinus5);

                } else if (code.equals("-4")) {
                    errmsg.append(UiStrings.errorMinus4);

                } else if (code.equals("-3")) {
                    errmsg.append(UiStrings.errorExpired);

                } else if (code.equals("-2") || code.equals("-1")) {
                    errmsg.append(UiStrings.errorRequestFailed);

                } else if (code.equals("-100")) {
                    errmsg.append(UiStrings.errorMinus100);

                } else if (code.equals("-999")) {
                    errmsg.append(UiStrings.networkError);

                } else {
                    // Other codes, including "?" and server errmsg values, are shown as they are.
                    errmsg.append(code);
                }
                // Each entry reads as two spaces, the message and its count, for example "
                // text(3)".
                errmsg.append("(").append(errors.get(code)).append(")");
            }

            logging.LogWriter.write(UiStrings.summaryPrefix + errmsg.toString());

            // The summary shows the number of successes, the number of failures and the code list.
            JOptionPane.showMessageDialog(null,
                    String.format(UiStrings.summaryFormat, spoken, error_items.size(), errmsg.toString()));
        }
    }

    /**
     * Sends one item to the service and saves the result as the item's audio. Returns null on
     * success, otherwise a code: the server's errmsg header, "-100" when the .ogg to .wav
     * conversion fails, "?" when neither the success headers nor an errmsg header are present, or
     * "-999" for any exception, network failures included.
     */
    private String synthesize(SubtitleItem item, String batchToken) {
        try {
            //Build the text to sign
            StringBuilder signText = new StringBuilder();
            // A random nonce, sent as r and also mixed into the signature, so repeated text still
            // yields a new sign.
            String r = "d" + Math.random();

            /**
             * sign = uid + text + voice + lang + r + key
             */
            signText.append(Client.AudioTools.getUid());
            signText.append(item.getText(false, null));
            signText.append(getParams().get("vid").getAsString());
            signText.append(getParams().get("lan").getAsString());
            signText.append(r);
            signText.append(util.Preferences.get("tk14b"));

            // Hex SHA-1 of the text built above; the server receives it in the sign header next to
            // uid.
            String sign = DigestUtils.sha1Hex(signText.toString());

            //Set no flag if no network info
            String netflag = "";
            // Any failure reading the preference leaves the flag empty rather than failing the
            // request.
            try {
                netflag = util.Preferences.prefs.get("net.flag", "");
            } catch (Exception ex) {
            }

            List<NameValuePair> body = Form.form()
                    .add("text", item.getText(false, null))
                    .add("vid", getParams().get("vid").getAsString())
                    .add("lan", getParams().get("lan").getAsString())
                    .add("r", r)
                    .add("bt", batchToken)
                    .add("sendflag", netflag)
                    .build();

            // domain is used as a prefix, so it must end where "tts/short" can follow. The
            // timeouts are 10 s to connect and 25 s per read.
            Response response = Request.Post(getParams().get("domain").getAsString() + "tts/short")
                    .connectTimeout(10000)
                    .socketTimeout(25000)
                    .userAgent(Client.AppInfo.getUserAgent())
                    .addHeader("client-lang", Constants.Config.clientLang)
                    .addHeader("uid", Client.AudioTools.getUid())
                    .addHeader("sign", sign)
                    .bodyForm(body, Consts.UTF_8)
                    .execute();

            HttpResponse result = response.returnResponse();

            /**
             * audio-data=bin: the body is the raw .ogg audio,
             * else the body is the .ogg audio in base64
             */
            if (result.containsHeader("success") && "1".equals(result.getFirstHeader("success").getValue())
                    && result.containsHeader("audio-data")) {

                byte[] audio_ogg;
                //Check if transfer encoded with binary
                if (result.getFirstHeader("audio-data").getValue().equals("bin")) {
                    // "bin" means the body is the raw .ogg bytes; any other value is read as a
                    // base64 string and decoded.
                    audio_ogg = EntityUtils.toByteArray(result.getEntity());//binary audio ogg

                } else {
                    String audio_base64 = EntityUtils.toString(result.getEntity());
                    audio_ogg = Base64.decodeBase64(audio_base64);//audio as .ogg
                }

                // A temp file in the tts folder, named by the current millis; it is deleted after
                // conversion whether or not that succeeds.
                File temp_ogg = util.AppFiles.getFile("tts", System.currentTimeMillis() + ".ogg");//source
                FileUtils.writeByteArrayToFile(temp_ogg, audio_ogg);

                //Get sample rate for converter
                int samplerate = Client.AudioTools.getSampleRate(temp_ogg);
                //Default sample rate
                if (samplerate == 0) {
                    // A rate of 0 from getSampleRate falls back to 16000, so the converter always
                    // gets a value.
                    samplerate = 16000;
                }

                //Convert .ogg to .wav
                File temp_wav = item.getAudioFile(true);//target
                // The parent folders are made because the item's audio path may not exist yet.
                temp_wav.getParentFile().mkdirs();

                boolean converted = codec.AudioConverter.convert(temp_ogg.getAbsolutePath(), temp_wav.getAbsolutePath(), Integer.toString(samplerate));

                if (converted) {
                    // The item's state is reset and its old peaks cleared before the new duration
                    // and waveform are read from the wav.
                    item.setAudioLoaded(true);

                    item.setHasAudio(true);

                    item.reset();
                    item.setPeaks(null);
                    item.setStart(0);

                    // The duration comes from the converted wav; run uses it for auto fit and for
                    // the onlyfaster check.
                    int length = Client.AudioTools.getDuration(temp_wav);
                    item.setDuration(length);

                    byte[] waveform = Client.AudioTools.readPeaks(temp_wav, item.getText(false, null));
                    // Peaks are set only when readPeaks returns data; otherwise they stay null.
                    if (waveform != null) {
                        item.setPeaks(waveform);
                    }

                    //Remove local temp file
                    FileUtils.deleteQuietly(temp_ogg);

                    System.out.println("[ShortTTS] TTS audio saved, length=" + length);

                    return null;//No error
                } else {//convert ogg->wav error
                    //Remove intermediate files
                    FileUtils.deleteQuietly(temp_ogg);

                    return "-100";
                }
            }
            // The error body goes to stderr, and the header value becomes the code that run
            // counts.
            if (result.containsHeader("errmsg")) {
                System.err.println(EntityUtils.toString(result.getEntity()));
                return result.getFirstHeader("errmsg").getValue();
            }
            return "?";
        } catch (Exception ex) {
            // Every exception, network errors included, maps to "-999", which run reports as a
            // network error.
            return "-999";
        }
    }

}
