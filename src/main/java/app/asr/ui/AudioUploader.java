/*
 * Sends the time range of each target subtitle item to a short-transcription endpoint one by one,
 * writes the returned text into the item and adds it to the history, while a progress dialog
 * tracks the run. Items are sorted first and then submitted in order, with a pause between
 * requests taken from the params. AbortClickListener stops the loop between items, and an error
 * code of -6 stops it at once. A static flag keeps a second run from starting while one is active.
 * Afterwards either a count of recognised items is shown, or the failed items are selected in the
 * main window and a summary per error is logged and shown.
 */
package app.asr.ui;

import common.MessageBox;
import ui.MainWindow;
import gui.ProgressDialog;
import common.SubtitleItem;
import tools.DialogCloser;
import history.TtsHistory;
import core.BackgroundTask;
import util.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.apache.http.util.EntityUtils;

public final class AudioUploader extends BackgroundTask {
    /**
     * Item being submitted. ScrollToCurrentRunnable reads it later on the event thread, possibly
     * after the loop has moved on to the next item.
     */
    SubtitleItem current = null;
    private ArrayList targets;
    private ProgressDialog dialog;
    private static volatile boolean running = false;
    /**
     * Static and volatile because the abort listener sets it from the event thread. It is checked
     * only before each item, so a request in flight still finishes.
     */
    static volatile boolean aborted = false;

    /**
     * Keeps the caller's list itself; run sorts it in place, so the caller sees the new order. Its
     * elements must be mutually comparable SubtitleItems.
     */
    AudioUploader(ArrayList targets) {
        this.targets = targets;
    }

    public final void run() {
        if (getParams() == null) return;
        if (targets == null || targets.isEmpty()) {
            System.out.println("[ShortAsr] no target, abort");
            return;
        }


        // running is static, so a second run started while one is active returns without doing
        // anything; the check and the set are one step. aborted is reset on every start.
        synchronized (AudioUploader.class) {
            if (running) return;
            running = true;
        }
        aborted = false;


        dialog = new ProgressDialog(Constants.UiStrings.shortAsrTitle);
        dialog.getSpinner().setSpinning(true);
        dialog.getSpinner().setSpeed(60);
        dialog.setIcon("\uf2a2");
        dialog.setProgress(0);
        dialog.setVisible(true);
        dialog.getCancelButton().addMouseListener(new AbortClickListener(this));

        ScrollToCurrentRunnable scrollToCurrentRunnable = new ScrollToCurrentRunnable(this);
        int recognised = 0;

        System.out.println("[ShortAsr] target count=" + targets.size());
        // bt tags every request of this run with the same value: the uid followed by the start
        // time in ms.
        String bt = Client.AudioTools.getUid() + System.currentTimeMillis();
        ArrayList failedItems = null;
        HashMap errorStats = null;
        Collections.sort(targets);
        try {
            for (int i = 0; i < targets.size() && !aborted; i++) {
                this.current = (SubtitleItem) targets.get(i);
                SwingUtilities.invokeLater(scrollToCurrentRunnable);
                String errmsg;
                // null means the text was set. The recognised counter counts those items, and they go
                // into the history.
                if ((errmsg = submitShort(this.current, bt)) == null) {
                    recognised++;
                    TtsHistory.add(this.current);
                } else {
                    // failedItems and errorStats are always created together, so errorStats is
                    // non-null whenever failedItems is.
                    if (failedItems == null)
                        failedItems = new ArrayList(1);
                    if (errorStats == null)
                        errorStats = new HashMap();
                    failedItems.add(this.current);
                    // Counts each error code: its first occurrence stores 1, and later ones add
                    // one.
                    errorStats.put(errmsg, errorStats.get(errmsg) == null ? 1 : (Integer) errorStats.get(errmsg) + 1);
                    // -6 ends the whole batch at once, skipping the progress update and the pause.
                    if (errmsg.equals("-6")) {
                        break;
                    }
                }

                // Percent done as an int: item 3 of 8 gives 3 * 100 / 8 = 37.5, cut to 37.
                dialog.setProgress((int) ((i + 1) * 100.0f / targets.size()));

                try {
                    // gap is read in ms for every item; an interrupt only ends the pause early.
                    sleep(getParams().get("gap").getAsInt());
                } catch (InterruptedException e) {
                }

            }
        } finally {
            // Clears running and closes the dialog even when an exception escapes the loop; in
            // that case the summary below is skipped.
            running = false;

            new DialogCloser(dialog).start();
        }

        if (failedItems == null) {
            MessageBox.show(String.format(Constants.UiStrings.shortAsrDoneFormat, recognised));
        }else {
            MainWindow.getInstance().setSelection(null);
            for (SubtitleItem subtitleItem : (ArrayList<SubtitleItem>) failedItems) {
                MainWindow.getInstance().addSelection(subtitleItem);
            }

            StringBuilder sb = new StringBuilder();
            // Known codes become message text, -1 and -2 share one message, and unknown codes
            // appear as they are, each followed by its count; a -5 seen twice appends the
            // media-blocked text and (2). Entries follow HashMap order, not the order in which
            // errors occurred.
            for (String key : (Set<String>) errorStats.keySet()) {
                sb.append("  ");

                if (key.equals("-6")) {
                    sb.append(Constants.UiStrings.errorInvalidRange);
                } else if (key.equals("-5")) {
                    sb.append(Constants.UiStrings.errorMediaBlocked);
                } else if (key.equals("-4")) {
                    sb.append(Constants.UiStrings.errorCheckFailed);
                } else if (key.equals("-3")) {
                    sb.append(Constants.UiStrings.errorExpired);
                } else if (key.equals("-2") || key.equals("-1")) {
                    sb.append(Constants.UiStrings.errorRequestFailed);
                } else if (key.equals("-999")) {
                    sb.append(Constants.UiStrings.networkError);
                } else {
                    sb.append(key);
                }
                sb.append("(").append(errorStats.get(key)).append(")");
            }
            logging.LogWriter.write(Constants.UiStrings.shortAsrLogPrefix + sb.toString());
            JOptionPane.showMessageDialog(null,
                    String.format(Constants.UiStrings.shortAsrResultFormat, recognised, failedItems.size(), sb.toString()));
        }
    }

    /**
     * Returns null after setting the item's text from the response body with newlines removed. It
     * returns the errmsg header value when the server refuses, ? when it refuses without errmsg,
     * and -999 on any exception. The signature joins uid, mid, eid, lan, start, end, r and the
     * tk10b preference in that order.
     */
    private String submitShort(SubtitleItem item, String bt) {
        try {
            String r = "d" + Math.random();
            String sign = DigestUtils.sha1Hex(Client.AudioTools.getUid() + getParams().get("mid").getAsString()
                    + getParams().get("eid").getAsString() + getParams().get("lan").getAsString()
                    + item.start + item.end + r + Preferences.get("tk10b"));
            // sendflag is always sent, and is empty when the preference is missing or its lookup
            // throws.
            String sendFlag = "";
            try {
                sendFlag = util.Preferences.prefs.get("net.flag", "");
            }catch (Exception ignored){ }

            List<NameValuePair> form = Form.form()
                    .add("mid", getParams().get("mid").getAsString())
                    .add("st", Long.toString(item.start))
                    .add("et", Long.toString(item.end))
                    .add("eid", getParams().get("eid").getAsString())
                    .add("lan", getParams().get("lan").getAsString())
                    .add("r", r)
                    .add("bt", bt)
                    .add("sendflag", sendFlag)
                    .build();

            HttpResponse httpResponse;
            // Times out after 10 s to connect or 25 s without data, which bounds how long an abort
            // waits for the current item.
            if ((httpResponse = Request.Post(getParams().get("domain").getAsString() + "asr/short")
                    .connectTimeout(10000)
                    .socketTimeout(25000)
                    .userAgent(Client.AppInfo.getUserAgent())
                    .addHeader("client-lang", Constants.Config.clientLang)
                    .addHeader("uid", Client.AudioTools.getUid())
                    .addHeader("sign", sign)
                    .bodyForm(form)
                    .execute().returnResponse()).containsHeader("success")
                    && "1".equals(httpResponse.getFirstHeader("success").getValue())) {

                item.setText(EntityUtils.toString(httpResponse.getEntity()).replace("\n",""));
                return null;
            } else {
                if (httpResponse.containsHeader("errmsg")) {
                    return httpResponse.getFirstHeader("errmsg").getValue();
                }
            }
        } catch (Exception e) {
            return "-999";
        }
        return "?";
    }
}
