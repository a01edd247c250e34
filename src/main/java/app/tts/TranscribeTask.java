/*
 * Runs a text-to-speech job in the background: run posts the text, then polls with queryStatus
 * until the job succeeds, fails, is cancelled or runs out of polls. On success queryStatus itself
 * calls saveAudio, which downloads the audio and, when timed text comes back, cuts it into
 * subtitle items placed on the timeline. The params JsonObject is the shared state: run writes the
 * progress id under "_pgid_" and the task id under "tid", and queryStatus reads both, so it can
 * only poll after run has set them. The two click listeners let the user cancel polling or
 * re-query by hand.
 */
package app.tts;

import codec.AudioConverter;
import Client.AppInfo;
import Client.AudioTools;
import Constants.Config;
import Constants.Nls;
import util.AppFiles;
import core.BackgroundTask;
import DebugLog.Debug;
import media.Player;
import util.Preferences;
import timeline.Timeline;
import ui.MainWindow;
import common.MessageBox;
import ui.RequestIds;
import common.SubtitleItem;

import app.main.AppContext;
import app.main.ProgressOverlay;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.fluent.Request;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Background job that submits text for speech synthesis, polls the server for the result,
 * downloads the audio and places it on the timeline. Progress is reported through one RequestIds
 * entry whose id is kept in progressId.
 */
public final class TranscribeTask extends BackgroundTask
{
    /**
     * Server task id from the tid header of the upload response; also copied into params for
     * queryStatus.
     */
    private String taskId;
    /**
     * Set by TaskCancelListener on the event thread; volatile so the polling loop in run sees the
     * change on its next check.
     */
    volatile boolean cancelled = false;
    private BackgroundTask parentTask = null;
    /**
     * Id of the RequestIds entry that shows all progress; both listeners use it to remove the
     * entry.
     */
    String progressId = null;

    public final void run()
    {
        JsonObject p = getParams();
        if (p == null)
        {
            return;
        }
        // A progress id already in params is reused, so a repeated run reports on the same entry;
        // otherwise a new one is created and stored back, where queryStatus reads it.
        if (p.has("_pgid_"))
        {
            progressId = p.get("_pgid_").getAsString();
        }
        if (progressId == null)
        {
            progressId = RequestIds.create("-", false, null);
            p.addProperty("_pgid_", progressId);
        }
        RequestIds.setText(progressId, Nls.ttsStarting);
        RequestIds.setProgress(progressId, -1);
        RequestIds.setState(progressId, 0);
        try
        {
            String szContent = getParams().get("text").getAsString();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("text", szContent));
            params.add(new BasicNameValuePair("vid", getParams().get("vid").getAsString()));
            if (AppContext.getInstance().getMedia() != null)
            {
                params.add(new BasicNameValuePair("mfp", AppContext.getInstance().getMedia().getFilePath()));
            }
            // A missing or unreadable net.flag preference is ignored, and a blank value is not
            // sent.
            try
            {
                String szSendFlag = Preferences.prefs.get("net.flag", "");
                if (!szSendFlag.trim().equals(""))
                {
                    params.add(new BasicNameValuePair("sendflag", szSendFlag));
                }
            }
            catch (Exception ex)
            {
            }
            // The sign is the SHA-1 hex of uid, vid, a random r and a stored preference value; r
            // also goes in the form, so each upload carries a fresh sign.
            String szR = "d" + Math.random();
            params.add(new BasicNameValuePair("r", szR));
            String szSign = DigestUtils.sha1Hex(AudioTools.getUid() + getParams().get("vid").getAsString() + szR + Preferences.get("tk13b"));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            org.apache.http.HttpResponse response;
            // The URL is the params domain with "tts/do" appended directly, so the domain value is
            // expected to end with a slash.
            response = Request.Post(getParams().get("domain").getAsString() + "tts/do")
                    .userAgent(AppInfo.getUserAgent())
                    .addHeader("client-lang", Config.clientLang)
                    .addHeader("uid", AudioTools.getUid())
                    .addHeader("sign", szSign)
                    .body(entity)
                    .execute()
                    .returnResponse();
            System.err.println(Arrays.toString(response.getAllHeaders()));

            // 检查并显示通知
            if (response.containsHeader("notice"))
            {
                // The notice header is Base64 UTF-8 text shown as an error dialog; if a
                // notice-and-abort header is also present, the entry is dropped and the job ends
                // before any polling.
                String szNotice = StringUtils.newStringUtf8(Base64
                        .decodeBase64(response.getFirstHeader("notice").getValue()));
                JOptionPane.showMessageDialog(MainWindow.getInstance(), szNotice,
                        Config.noticeTitle, JOptionPane.ERROR_MESSAGE);
                if (response.containsHeader("notice-and-abort"))
                {
                    RequestIds.remove(progressId);
                    return;
                }
            }

            // 检查上传结果
            if (response.containsHeader("success") && "1".equals(response.getFirstHeader("success").getValue()))
            {
                if (Debug.isEnabled())
                {
                    System.err.println("[Transcribe] upload success");
                }
            }
            else
            {
                // Anything other than a success header equal to "1" counts as a failed upload: the
                // failed entry stays visible for two seconds, then is removed.
                RequestIds.setText(progressId, Nls.ttsUploadFailed);
                RequestIds.setBusy(progressId, false);
                RequestIds.setFailed(progressId, true);
                RequestIds.setState(progressId, 1);
                sleep(2000);
                RequestIds.remove(progressId);
                return;
            }

            AppContext.getInstance().setServiceUsed(true);

            // 获取任务ID
            if (response.containsHeader("tid"))
            {
                // Stored in params because queryStatus and PollClickListener poll using params
                // alone.
                taskId = response.getFirstHeader("tid").getValue();
                getParams().addProperty("tid", taskId);
                // 记录任务
                try
                {
                    // The task record is best effort: a failure here is printed and the job
                    // continues.
                    JsonObject task = new JsonObject();
                    task.addProperty("tid", taskId);
                    task.addProperty("uid", AudioTools.getUid());
                    task.addProperty("type", 16);
                    task.addProperty("dm", getParams().get("domain").getAsString());
                    task.addProperty("vid", getParams().get("vid").getAsString());
                    task.addProperty("time", System.currentTimeMillis());
                    AppContext.getInstance().addTask(task);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                if (Debug.isEnabled())
                {
                    System.err.println("[Transcribe] task id " + taskId);
                }
            }
            else
            {
                System.err.println("[Transcribe] no task id!");
            }

            // 轮询状态
            RequestIds.setClickListener(progressId, new TaskCancelListener(this));
            RequestIds.setText(progressId, Nls.ttsWaiting);
            RequestIds.setBusy(progressId, true);  // 显示进度动画
            int[] result = new int[2];
            // The first poll comes after 1.5 s and later ones every 5 s, so 240 polls span about
            // 1.5 + 239 × 5 = 1196.5 s, unless the limit is raised below.
            int wait = 1500;  // 等待时间(毫秒)
            int wmax = 240;   // 轮询次数
            int retry;
            // The cancel flag is checked once per poll, so a cancel takes effect only after the
            // current sleep and query finish.
            for (retry = 0; retry < wmax && !cancelled; ++retry)
            {
                sleep(wait);
                if (wait < 5000)
                {
                    wait = 5000;
                }

                // A result of 2 means queryStatus has already downloaded and placed the audio.
                result = queryStatus(getParams(), true);
                if (result[0] == 2)
                {
                    // 成功
                    RequestIds.setClickListener(progressId, null);
                    RequestIds.setBusy(progressId, false);  // 停止进度动画
                    RequestIds.setState(progressId, 3);
                    RequestIds.setText(progressId, Nls.ttsDone);
                    RequestIds.remove(progressId);  // 自动隐藏
                    break;
                }
                else if (result[0] == 1000)
                {
                    // 排队
                    RequestIds.setText(progressId, Nls.ttsQueued + result[1]);
                }
                else if (result[0] < 0)
                {
                    // 错误
                    if (result[0] == -999)
                    {
                        // A network error also ends the loop, but the code after it then offers a
                        // manual status check.
                        RequestIds.setText(progressId, Nls.ttsNetworkError);
                    }
                    else if (result[0] == -200)
                    {
                        // The second value is the server's negative tts-status; known codes get
                        // their own message, others show the raw code, e.g. -7 gives the failed
                        // text followed by " (-7)".
                        switch (result[1])
                        {
                            case -1:
                                RequestIds.setText(progressId, Nls.ttsFailed + ": " + Nls.ttsFailCode1);
                                break;
                            case -2:
                                RequestIds.setText(progressId, Nls.ttsFailed + ": " + Nls.ttsFailCode2);
                                break;
                            case -3:
                                RequestIds.setText(progressId, Nls.ttsFailed + ": " + Nls.ttsFailCode3);
                                break;
                            case -10:
                                RequestIds.setText(progressId, Nls.ttsFailed + ": $" + "不支持的软件版本");
                                break;
                            case -12:
                                RequestIds.setText(progressId, Nls.ttsFailed + ": " + Nls.ttsFailCode12);
                                break;
                            default:
                                RequestIds.setText(progressId, Nls.ttsFailed + " (" + result[1] + ")");
                        }
                    }
                    else
                    {
                        // The remaining negative result is -100, whose second value is the code
                        // from the errmsg header.
                        RequestIds.setText(progressId, Nls.ttsError + " (" + result[1] + ")");
                    }

                    // Every error case stops polling and leaves the entry in the failed state
                    // rather than removing it.
                    RequestIds.setBusy(progressId, false);
                    RequestIds.setFailed(progressId, true);
                    RequestIds.setState(progressId, 1);
                    break;
                }
                else
                {
                    // Results 1, and 0 when the reply had none of the known headers, count as
                    // still processing; the second value is the estimate in seconds, 0 if none.
                    if (result[1] > 0)
                    {
                        // A long estimate raises the poll limit to estimate / 5: an estimate of
                        // 1500 s gives 300 polls instead of 240.
                        if (result[1] / 5 > wmax)
                        {
                            wmax = result[1] / 5;
                        }
                        // Up to 60 s the estimate is shown in seconds, beyond that as 1 + seconds
                        // / 60 minutes: 45 shows 45 seconds, 150 shows 3 minutes.
                        if (result[1] <= 60)
                        {
                            RequestIds.setText(progressId, Nls.ttsProcessing
                                    + " (" + String.format(Nls.secondsFormat, result[1]) + ")");
                        }
                        else
                        {
                            RequestIds.setText(progressId, Nls.ttsProcessing
                                    + " (" + String.format(Nls.minutesFormat, 1 + result[1] / 60) + ")");
                        }
                    }
                    else
                    {
                        RequestIds.setText(progressId, Nls.ttsProcessingNoEstimate);
                    }
                }
            }

            // 未成功
            if (result[0] == 0 || result[0] == 1 ||
                    result[0] >= 1000 || result[0] == -999)
            {
                // 状态未知
                PollClickListener listener = new PollClickListener(this);
                // An outcome left unknown by running out of polls, a cancel, a network error or an
                // unrecognised reply turns the entry into a check-status action that polls once
                // per click.
                RequestIds.setAction(progressId, listener, Nls.ttsCheckStatus);
            }
        }
        catch (Exception ex)
        {
            // Any exception during upload or polling marks the entry failed and removes it at
            // once.
            RequestIds.setText(progressId, Nls.ttsUploadFailed);
            RequestIds.setBusy(progressId, false);
            RequestIds.setFailed(progressId, true);
            RequestIds.setState(progressId, 1);
            RequestIds.remove(progressId);
        }
    }

    /** 查询任务状态
     *
     * @param params 用户JSON数据
     * @return -999:网络错误, -200:服务端报告任务失败, -100:服务端返回错误,
     * 1:正在处理, 2:成功, 1000:排队(第二项为排队数) */
    final static int[] queryStatus(final JsonObject params, boolean checkServerTime)
    {
        // Polls once and maps the reply to a two-value result; headers are checked in the order
        // queue, processing, errmsg, tts-status, and the first present one decides. Any exception,
        // including a missing param or an unparsable header number, yields -999.
        int[] ret = new int[2];
        try
        {
            String szR = "d" + Math.random();
            // The sign covers uid, tid, a fresh random r and the stored preference value; r is
            // also sent in the query string.
            String szSign = DigestUtils.sha1Hex(AudioTools.getUid() + params.get("tid").getAsString() + szR + Preferences.get("tk13b"));
            org.apache.http.HttpResponse response = Request
                    .Get(params.get("domain").getAsString()
                            + "tts/do?tid=" + params.get("tid").getAsString() + "&r=" + szR)
                    .userAgent(AppInfo.getUserAgent())
                    .addHeader("client-lang", Config.clientLang)
                    .addHeader("uid", AudioTools.getUid())
                    .addHeader("sign", szSign)
                    .connectTimeout(10000)
                    .execute()
                    .returnResponse();
            if (response.containsHeader("queue"))
            {
                ret[0] = 1000;
                ret[1] = Integer.parseInt(response.getFirstHeader("queue").getValue());
                return ret;
            }
            else if (response.containsHeader("processing"))
            {
                ret[0] = 1;
                if (response.containsHeader("estimate-time"))
                {
                    // Without an estimate-time header the second value stays 0, which run shows as
                    // no estimate.
                    ret[1] = Integer.parseInt(response.getFirstHeader("estimate-time").getValue());
                }
                return ret;
            }
            else if (response.containsHeader("errmsg"))
            {
                ret[0] = -100;
                ret[1] = Integer.parseInt(response.getFirstHeader("errmsg").getValue());
                return ret;
            }
            else if (response.containsHeader("tts-status"))
            {
                int nStatus = Integer.parseInt(response.getFirstHeader("tts-status").getValue());
                if (nStatus == 1)  // 成功
                {
                    // On success the body is the audio URL; with a split header, that header's
                    // value is used as a regex to separate the URL from the timed text after it.
                    String szWavUrl = EntityUtils.toString(response.getEntity()),
                            szTimedText = null;
                    if (response.containsHeader("split"))
                    {
                        String szSplit = response.getFirstHeader("split").getValue();
                        String[] split = szWavUrl.split(szSplit);
                        szWavUrl = split[0];
                        szTimedText = split[1];
                    }
                    String szPgid;
                    // Downloading is shown before saveAudio, which blocks until the audio is
                    // placed; only then is 2 returned.
                    RequestIds.setState(szPgid = params.get("_pgid_").getAsString(), 3);
                    RequestIds.setText(szPgid, Nls.ttsDownloading);
                    saveAudio(params, szWavUrl, szTimedText);
                    ret[0] = 2;
                    return ret;
                }
                else if (nStatus < 0)  // 失败
                {
                    ret[0] = -200;  // 服务器上任务失败
                    ret[1] = nStatus;
                    return ret;
                }
                else  // 处理中
                {
                    ret[0] = 1;
                    return ret;
                }
            }
            else
            {
                // A reply with none of the known headers returns 0, which run treats as still
                // processing.
                return ret;
            }

        }
        catch (Exception ex)
        {
            ret[0] = -999;
            return ret;
        }
    }

    /** 保存阅读器音频
     * @param params 用户JSON数据
     * @param szWavUrl 音频文件下载地址
     * @param szTimedText 若拆分文本, 带时间轴的文本; 若不拆分, null */
    private static void saveAudio(final JsonObject params,
            String szWavUrl, String szTimedText)
    {
        // The file name is the tid plus ".ogg"; a tid that adds a directory part makes the name
        // differ from its last path component, and the download is refused.
        final String szName = params.get("tid").getAsString() + ".ogg";
        if (!szName.equals(new File(szName).getName()))
        {
            MessageBox.show(Nls.ttsDownloadFailed);
            return;
        }
        final File out = AppFiles.getFile("tts" , szName);
        // A failed download is retried once before the failure message is shown.
        boolean bGot = AppFiles.download(szWavUrl, out);
        if (!bGot)
        {
            // 重试一次
            bGot = AppFiles.download(szWavUrl, out);
        }
        if (bGot)
        {
            System.out.println("[TTS] audio downloaded");

            // A reported rate of 0 falls back to 16000, which is passed to the cutter as text.
            int sampleRate = AudioTools.getSampleRate(out);
            if (sampleRate == 0)
            {
                sampleRate = 16000;
            }

            // Without timed text the whole file is imported as is and the timeline steps below are
            // skipped.
            if (szTimedText == null)
            {
                // 不拆分
                AppFiles.importAudio(out);
            }
            else
            {
                System.out.println("[TTS] has timed-text");
                ArrayList<SubtitleItem> items = parseTimedText(szTimedText);
                // Largest end time seen, used as the total spoken length when stretching.
                float last = 0.0F;  // 最后一段结束时间

                for (SubtitleItem item : items)
                {
                    if (item.end > last)
                    {
                        last = item.end;  // 记下最后一段长度
                    }
                    final File segmentFile = item.getAudioFile(true);
                    // The segment's directory is created first so the cutter can write into it.
                    segmentFile.getParentFile().mkdirs();
                    // 分割录音
                    boolean bSplit = AudioConverter.cut(
                            out.getAbsolutePath(),
                            item.start, item.end,
                            segmentFile.getAbsolutePath(), Integer.toString(sampleRate));
                    // A segment that fails to cut is still added to the timeline, but without
                    // audio flags, duration or peaks.
                    if (bSplit)
                    {
                        item.setHasAudio(true);
                        item.setAudioLoaded(true);
                        item.setDuration(AudioTools.getDuration(segmentFile));
                        byte[] bins = AudioTools.readPeaks(segmentFile, item.getText(false, null));
                        if (bins != null)
                        {
                            item.setPeaks(bins);
                        }
                    }
                }

                // With atype 1 all times are scaled so the largest end matches alength: alength
                // 6000 and last 4000 give 1.5, so an item at 0-1200 becomes 0-1800 and its audio
                // is stretched to 1800.
                if (params.get("atype").getAsInt() == 1)
                {
                    // 平均延长
                    float expand = params.get("alength").getAsLong() / last;
                    for (SubtitleItem item : items)
                    {
                        item.start *= expand;
                        item.end *= expand;
                        AudioTools.stretch(item, (int) (item.end - item.start));
                    }
                }

                // Items are shifted by astart after any scaling, so the scaled times stay relative
                // to the spoken start.
                for (SubtitleItem item : items)
                {
                    item.start += params.get("astart").getAsLong();
                    item.end += params.get("astart").getAsLong();
                    Timeline.getInstance().add(item, 0, false);
                }
                // The length check uses the last item in list order, with times in milliseconds:
                // an end of 125000 gives 125 s, and a 100 s timeline grows to 135 s.
                int nSec = (int) (items.get(items.size() - 1).end / 1000);
                if (nSec > Timeline.getInstance().lengthSeconds)
                {
                    Timeline.getInstance().lengthSeconds = nSec + 10;
                }

                if (Player.getInstance().getDisplayFlags() < 0x22)
                {
                    Player.getInstance().setDisplayFlags(0x22);
                }
                Player.getInstance().setChanged(true);
                ProgressOverlay.getInstance().setProgress(1f);
                ProgressOverlay.getInstance().setBusy(true);
                MainWindow.getInstance().refresh();
            }
        }
        else
        {
            MessageBox.show(Nls.ttsDownloadFailed);
        }
    }

    /** 分析带时间轴的文本
     * @param szText 返回文本内容
     * @return 字幕项列表 */
    private static ArrayList<SubtitleItem> parseTimedText(final String szText)
    {
        // Reads entries of the form start-end=text, each ended by a newline: "0-1200=Hello\n"
        // gives an item from 0 to 1200 with text Hello. A final entry with no newline is not
        // matched, and text in any other form is skipped.
        ArrayList<SubtitleItem> items = new ArrayList<SubtitleItem>();

        Pattern pattern;
        pattern = Pattern.compile("(\\d+)-(\\d+)=(.+?)\\n");
        Matcher matcher = pattern.matcher(szText);

        while (matcher.find())
        {
            SubtitleItem item = new SubtitleItem(matcher.group(3));
            item.start = Long.parseLong(matcher.group(1));
            item.end = Long.parseLong(matcher.group(2));
            item.type = 3;
            items.add(item);
        }

        return items;
    }

}
