/*
 * Uploads an audio file and its metadata to a transcription service as a signed multipart POST.
 * Unless the caller asked the server to wait, it then polls the task status until the task
 * finishes or fails, cancel is clicked, or the poll budget runs out. Progress, text and failure
 * state appear in a RequestIds entry, and its id is kept in the params under _pgid_ so a rerun
 * reuses it. The static pollStatus turns each status response into a two-element code array and
 * imports the returned subtitles once the task is done. StatusRefreshListener calls pollStatus
 * again for manual refreshes, and CancelClickListener sets cancelled to stop the loop.
 */
package app.asr.ui;

import common.Project;
import ui.RequestIds;
import ui.MainWindow;
import core.BackgroundTask;
import util.AppFiles;
import util.Preferences;

import com.google.gson.JsonObject;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import app.main.AppContext;

public final class AsrRequest extends BackgroundTask {
    /**
     * Server task id taken from the tid header; StatusRefreshListener reuses it for later polls,
     * and it stays null when the response carries no tid.
     */
    String taskId;
    /**
     * Written by CancelClickListener on the event thread and read by the poll loop, hence
     * volatile. The loop checks it once per iteration before the sleep, so one more poll can
     * follow a click.
     */
    volatile boolean cancelled = false;
    /**
     * Optional follow-up task, started only after a successful upload and before any waiting or
     * polling.
     */
    private BackgroundTask callback = null;
    /**
     * Progress entry id; the click listeners read it to remove the entry.
     */
    String progressId = null;

    /**
     * Only takes effect if called before run reaches the success check.
     */
    final void setCallback(BackgroundTask callback) {
        this.callback = callback;
    }

    public final void run() {
        // Without params there is nothing to send, so the run ends before any progress entry is
        // created.
        if (getParams() == null) return;

        // Reuses the progress id from an earlier run if the params carry one. Otherwise a new id
        // is created and stored back, so a rerun with the same params updates the same entry.
        if (getParams().has("_pgid_"))
            progressId = getParams().get("_pgid_").getAsString();

        if (progressId == null) {
            progressId = RequestIds.create("-", false, null);
            getParams().addProperty("_pgid_", progressId);
        }
        RequestIds.setText(progressId, Constants.UiStrings.uploading);
        RequestIds.setProgress(progressId, -1);
        RequestIds.setState(progressId, 0);

        // afile, skipaf and wait are read outside the try, so each must be present; a missing key
        // throws out of run instead of reaching the upload-failed handling below.
        File file = new File(getParams().get("afile").getAsString());

        boolean skipAudio = getParams().get("skipaf").getAsBoolean();
        boolean wait = getParams().get("wait").getAsBoolean();
        try {
            // The text fields are encoded as UTF-8 in browser-compatible mode.
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .setCharset(Consts.UTF_8)
                    .addTextBody("mid", getParams().get("mid").getAsString())
                    .addTextBody("eid", getParams().get("eid").getAsString())
                    .addTextBody("lan", getParams().get("lan").getAsString());
            // With skipaf set, a nomedia flag replaces the file part. Otherwise the file is sent
            // with the mid as its file name, together with a hex checksum in axx.
            if (skipAudio) {
                if (DebugLog.Debug.isEnabled())
                    System.err.println("[Transcribe] audio upload skipped");
                entityBuilder.addTextBody("nomedia", "true");
            } else {
                entityBuilder.addBinaryBody("m", file, ContentType.DEFAULT_BINARY, getParams().get("mid").getAsString());
                entityBuilder.addTextBody("axx", Long.toHexString(AppFiles.checksum(file)));
            }
            // When media is loaded, its duration, clip start and end, and the Base64 of its UTF-8
            // path are sent; otherwise only mdl is sent, as -1.
            if (AppContext.getInstance().getMedia() != null) {
                entityBuilder.addTextBody("mdl", Long.toString(AppContext.getInstance().getMedia().getDuration()));
                entityBuilder.addTextBody("cts", Long.toString(AppContext.getInstance().getClipStart()));
                entityBuilder.addTextBody("cte", Long.toString(AppContext.getInstance().getClipEnd()));
                entityBuilder.addTextBody("mfp", Base64.encodeBase64String(StringUtils.getBytesUtf8(AppContext.getInstance().getMedia().getFilePath())));
            }else{
                entityBuilder.addTextBody("mdl", "-1");
            }
            // The optional words and fflog params are Base64-encoded from their UTF-8 bytes before
            // sending.
            if (getParams().has("words"))
                entityBuilder.addTextBody("words", Base64.encodeBase64String(StringUtils.getBytesUtf8(getParams().get("words").getAsString())));
            if (getParams().has("fflog"))
                entityBuilder.addTextBody("fflog", Base64.encodeBase64String(StringUtils.getBytesUtf8(getParams().get("fflog").getAsString())));
            if (wait)
                entityBuilder.addTextBody("wait", "true");
            try {
                String sendFlag;
                // sendflag is added only when the net.flag preference is non-blank. Any exception
                // from the preference lookup is swallowed, so the upload goes ahead without it.
                if (!(sendFlag = util.Preferences.prefs.get("net.flag", "")).trim().equals(""))
                    entityBuilder.addTextBody("sendflag", sendFlag);
            }catch (Exception e){ }
            // r is a random nonce per request, sent as a field and folded into the signature. The
            // SHA-1 input joins uid, mid, eid, lan, duration (-1 without media), clip start, clip
            // end, r and the tk11b preference in that order, so the server must rebuild the same
            // string. The clip bounds enter it even when cts and cte are not sent.
            String r = "d" + Math.random();
            entityBuilder.addTextBody("r", r);
            // request signature over the submitted fields
            String sign = DigestUtils.sha1Hex(Client.AudioTools.getUid() + getParams().get("mid").getAsString()
                    + getParams().get("eid").getAsString() + getParams().get("lan").getAsString()
                    + (AppContext.getInstance().getMedia() != null ? AppContext.getInstance().getMedia().getDuration() : -1) + AppContext.getInstance().getClipStart() + AppContext.getInstance().getClipEnd()
                    + r + Preferences.get("tk11b"));
            HttpEntity httpEntity = entityBuilder.build();
            HttpResponse httpResponse;

            // domain is used as a plain prefix to asr/do, so it needs its trailing slash. A notice
            // header holds Base64 UTF-8 text shown in a modal error dialog, which blocks this
            // thread until it is dismissed. Only notice-and-abort ends the run here; otherwise
            // processing goes on to the success check.
            if ((httpResponse = Request.Post(getParams().get("domain").getAsString() + "asr/do")
                    .userAgent(Client.AppInfo.getUserAgent()).addHeader("client-lang", Constants.Config.clientLang)
                    .addHeader("uid", Client.AudioTools.getUid()).addHeader("sign", sign).body(httpEntity)
                    .execute().returnResponse()).containsHeader("notice")) {
                String notice = StringUtils.newStringUtf8(Base64.decodeBase64(httpResponse.getFirstHeader("notice").getValue()));
                JOptionPane.showMessageDialog(MainWindow.getInstance(), notice, Constants.Config.noticeTitle, JOptionPane.ERROR_MESSAGE);
                if (httpResponse.containsHeader("notice-and-abort")) {
                    RequestIds.remove(progressId);
                    return;
                }
            }

            // Only a success header equal to 1 counts. Anything else, including a missing header,
            // shows the failure for 2 s and then removes the entry.
            if (httpResponse.containsHeader("success") && "1".equals(httpResponse.getFirstHeader("success").getValue())) {
                if (DebugLog.Debug.isEnabled())
                    System.err.println("[Transcribe] upload success");
                AppContext.getInstance().setServiceUsed(true);
                if (callback != null)
                    callback.start();
            } else {
                RequestIds.setText(progressId, Constants.UiStrings.uploadFailed);
                RequestIds.setBusy(progressId, false);
                RequestIds.setFailed(progressId, true);
                RequestIds.setState(progressId, 1);
                sleep(2000L);
                RequestIds.remove(progressId);
                return;
            }

            // With wait set, no task is tracked or polled: the entry shows done for 1 s and is
            // removed.
            if (wait) {
                RequestIds.setText(progressId, Constants.UiStrings.uploadDone);

                sleep(1000L);

                RequestIds.remove(progressId);
                return;

            } else { // !wait
                // The task is recorded in AppContext as a JSON object with type 15, domain,
                // language, eid and current time. A failure while recording is only printed and
                // does not stop polling.
                if (httpResponse.containsHeader("tid")) {
                    taskId = httpResponse.getFirstHeader("tid").getValue();
                    try {
                        JsonObject object = new JsonObject();
                        object.addProperty("tid", taskId);
                        object.addProperty("uid", Client.AudioTools.getUid());
                        object.addProperty("type", 15);
                        object.addProperty("dm", getParams().get("domain").getAsString());
                        object.addProperty("lan", getParams().get("lan").getAsString());
                        object.addProperty("eid", getParams().get("eid").getAsString());
                        object.addProperty("time", System.currentTimeMillis());
                        AppContext.getInstance().addTask(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (DebugLog.Debug.isEnabled())
                        System.err.println("[Transcribe] task id " + taskId);
                } else {
                    System.err.println("[Transcribe] no task id!");
                }

                // From here on, clicking the entry cancels polling and removes it.
                RequestIds.setClickListener(progressId, new CancelClickListener(this));
                RequestIds.setText(progressId, Constants.UiStrings.transcribing);
                RequestIds.setBusy(progressId, true);

                // At most maxPolls polls are made. The first sleep is 1.5 s and later ones
                // are 5 s, so 240 polls take about 20 minutes.
                int[] statusCode = new int[2];
                int maxPolls = 240;
                int pollInterval = 1500;
                // The code array starts as {0,0}, so a loop that makes no poll because cancel came
                // first ends with status 0 and still gets the refresh action below.
                for (int i = 0; i < maxPolls && !cancelled; i++) {
                    sleep(pollInterval);
                    if (pollInterval < 5000)
                        pollInterval = 5000;
                    // Called with raw 0 and importResult true, so a finished task's subtitles are
                    // imported inside pollStatus before code 2 comes back.
                    statusCode = pollStatus(getParams().get("domain").getAsString(), taskId, 0, true);
                    if (statusCode[0] == 2) {
                        RequestIds.setText(progressId, Constants.UiStrings.transcribeDone);
                        RequestIds.remove(progressId);
                        break;
                    }

                    // For a queued task, [1] holds the queue position taken from the queue header.
                    if (statusCode[0] == 1000) { // in queue
                        RequestIds.setText(progressId, Constants.UiStrings.queuePosition + statusCode[1]);
                    } else if (statusCode[0] >= 0) { // processing, with optional estimate time
                        if (statusCode[1] > 0) {
                            if (statusCode[1] / 5 > maxPolls)
                                maxPolls = statusCode[1] / 5;
                            // Estimates up to 60 s show seconds; longer ones show integer minutes
                            // plus one, so 125 s becomes 125/60 + 1 = 3.
                            if (statusCode[1] <= 60) {
                                RequestIds.setText(progressId, Constants.UiStrings.processing + " (" +
                                        String.format(Constants.UiStrings.secondsFormat, statusCode[1]) + ")");
                            } else {
                                RequestIds.setText(progressId, Constants.UiStrings.processing + " (" +
                                        String.format(Constants.UiStrings.minutesFormat, (statusCode[1] / 60 + 1)) + ")");
                            }

                        } else {
                            RequestIds.setText(progressId, Constants.UiStrings.processing);
                        }
                    } else { // error
                        // Every negative status marks the entry failed and ends the loop. -999 is
                        // a request or parse failure, -200 carries the transcription error in [1],
                        // and other negatives such as -100 show the server's errmsg code.
                        if (statusCode[0] == -999) {
                            RequestIds.setText(progressId, Constants.UiStrings.networkError);
                        } else {
                            if (statusCode[0] == -200) { // transcribe error
                                switch (statusCode[1]) {
                                    case -3: {
                                        RequestIds.setText(progressId, Constants.UiStrings.transcribeFailed + ": " + Constants.UiStrings.errorInvalidRange);
                                        break;
                                    }
                                    case -2: {
                                        RequestIds.setText(progressId, Constants.UiStrings.transcribeFailed + ": " + Constants.UiStrings.errorMediaBlocked);
                                        break;
                                    }
                                    case -1: {
                                        RequestIds.setText(progressId, Constants.UiStrings.transcribeFailed + ": " + Constants.UiStrings.errorTranscribe);
                                        break;
                                    }
                                    default: {
                                        RequestIds.setText(progressId, Constants.UiStrings.transcribeFailed + " (" + statusCode[1] + ")");
                                        break;
                                    }
                                }
                            } else { //general error
                                RequestIds.setText(progressId, Constants.UiStrings.errorRequestFailed + " (" + statusCode[1] + ")");
                            }
                        }
                        RequestIds.setBusy(progressId, false);
                        RequestIds.setFailed(progressId, true);
                        RequestIds.setState(progressId, 1);

                        break;
                    }
                }
                // still pending or unreachable: offer a manual status refresh
                if (statusCode[0] == 0 || statusCode[0] == 1 || statusCode[0] >= 1000 || statusCode[0] == -999) {
                    // Reached when the budget ran out or cancel came while the status was still
                    // pending, and also after a -999 failure; -100 and -200 failures get no
                    // refresh action.
                    StatusRefreshListener statusRefreshListener = new StatusRefreshListener(this);
                    RequestIds.setAction(progressId, statusRefreshListener, Constants.UiStrings.refreshStatus);
                }
            } // end of !wait
        } catch (Exception e) {
            RequestIds.setText(progressId, Constants.UiStrings.uploadFailed);
            RequestIds.setBusy(progressId, false);
            RequestIds.setFailed(progressId, true);
            RequestIds.setState(progressId, 1);
            RequestIds.remove(progressId);
            return;
        }
    }

    /**
     * Signs uid + taskId + r + the tk11b preference and sends a GET to asr/do with tid, r and raw
     * as query values. Headers are checked in a fixed order (queue, processing, errmsg,
     * transcribe-status), and the first one present decides the code. A response with none of them
     * returns {0,0}. Any exception, including a non-numeric header value, returns -999.
     */
    static int[] pollStatus(String domain, String taskId, int raw, boolean importResult) {
        int[] statusCode = new int[2]; // [0]: 1000 in queue, 1 processing, 2 done, 0 unknown, -100 server error, -200 transcribe error, -999 request error; [1]: detail value
        try {
            String r = "d" + Math.random();
            String sign = DigestUtils.sha1Hex(Client.AudioTools.getUid() + taskId + r + Preferences.get("tk11b"));
            HttpResponse httpResponse;
            if ((httpResponse = Request.Get(domain + "asr/do?tid=" + taskId + "&r=" + r + "&raw=" + raw)
                    .userAgent(Client.AppInfo.getUserAgent())
                    .addHeader("client-lang", Constants.Config.clientLang)
                    .addHeader("uid", Client.AudioTools.getUid())
                    .addHeader("sign", sign)
                    .connectTimeout(10000)
                    .execute().returnResponse()).containsHeader("queue")) { //waiting in task queue
                statusCode[0] = 1000;
                statusCode[1] = Integer.parseInt(httpResponse.getFirstHeader("queue").getValue());
                return statusCode;
            } else if (httpResponse.containsHeader("processing")) { //processing
                statusCode[0] = 1;
                // Without estimate-time, [1] stays 0, which run shows as plain processing.
                if (httpResponse.containsHeader("estimate-time")) {
                    statusCode[1] = Integer.parseInt(httpResponse.getFirstHeader("estimate-time").getValue());
                }
                return statusCode;
            } else if (httpResponse.containsHeader("errmsg")) {
                statusCode[0] = -100;
                statusCode[1] = Integer.parseInt(httpResponse.getFirstHeader("errmsg").getValue());
                return statusCode;
            } else if (httpResponse.containsHeader("transcribe-status")) {
                int s;
                // A transcribe-status of 1 means done. With importResult and a data header, the
                // body is imported as SRT when data is srt and loaded as project subtitles
                // otherwise. Negative values become -200 with the value in [1]; 0 or values above
                // 1 count as processing.
                if ((s = Integer.parseInt(httpResponse.getFirstHeader("transcribe-status").getValue())) == 1) {
                    if (importResult && httpResponse.containsHeader("data")) {
                        if ("srt".equals(httpResponse.getFirstHeader("data").getValue())) {
                            String data = EntityUtils.toString(httpResponse.getEntity());
                            Client.AudioTools.importSubtitles(data, 3);
                        } else {
                            String data = EntityUtils.toString(httpResponse.getEntity());
                            Project.getInstance().subtitles.load(data);
                        }
                    }
                    statusCode[0] = 2;
                    return statusCode;
                } else if (s < 0) {
                    statusCode[0] = -200;
                    statusCode[1] = s;
                    return statusCode;
                } else {
                    statusCode[0] = 1;
                    return statusCode;
                }
            }
        } catch (Exception e) {
            statusCode[0] = -999;
            return statusCode;
        }
        return statusCode;
    }

    /**
     * A media header of 1 gives a match. From version 2 on, the server must also send
     * media-duration, and a positive one must lie within 1% of the local duration: with a local
     * 100000, a remote 100500 matches (difference 500 < 1000) and 101500 does not. A non-positive
     * duration keeps the match, and a missing or lower version skips the check. Any exception
     * yields false, including when no local media is loaded at the time of the comparison.
     */
    static boolean checkMediaMatch(String dm, String mid) {
        boolean isMatch = false;
        try {
            HttpResponse httpResponse = Request.Get(dm + "asr/check?mid=" + mid).userAgent(Client.AppInfo.getUserAgent())
                    .addHeader("client-lang", Constants.Config.clientLang)
                    .connectTimeout(15000)
                    .execute().returnResponse();
            if (httpResponse.containsHeader("media") && "1".equals(httpResponse.getFirstHeader("media").getValue())) {
                isMatch = true;
                if (httpResponse.containsHeader("version") &&
                        Integer.parseInt(httpResponse.getFirstHeader("version").getValue()) >= 2) {

                    if (httpResponse.containsHeader("media-duration")) {
                        long duration = Long.parseLong(httpResponse.getFirstHeader("media-duration").getValue());
                        if (duration > 0) {
                            if (Math.abs(duration - AppContext.getInstance().getMedia().getDuration()) < AppContext.getInstance().getMedia().getDuration() * 0.01f) {
                                isMatch = true;
                                if (DebugLog.Debug.isEnabled())
                                    System.err.println("[Transcribe] remote media duration match");
                            } else {
                                isMatch = false;
                                if (DebugLog.Debug.isEnabled())
                                    System.err.println("[Transcribe] remote media duration mismatch");
                            }
                        }
                    } else {
                        isMatch = false;
                    }


                }
            }
        } catch (Exception e) {
            isMatch = false;
            if (DebugLog.Debug.isEnabled())
                System.err.println("[Transcribe] check media failed: " + e.getMessage());
        }

        return isMatch;
    }

}
