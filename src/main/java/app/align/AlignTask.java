/*
 * Uploads the project's subtitle text, and optionally the audio, to an alignment server, then
 * polls the server until a result is imported, an error comes back, the user dismisses the entry
 * or the attempts run out. run() drives the whole sequence and reports progress through a
 * RequestIds entry keyed by taskId. queryStatus() turns each poll reply into one integer code,
 * which both run() and RetryListener read. The two listeners share taskId and the dismissed flag
 * with the running task. fetchServerStatus and checkRemoteMedia are standalone static queries.
 */
package app.align;

import ui.MainWindow;
import common.Project;
import ui.RequestIds;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import app.main.AppContext;

public final class AlignTask extends core.BackgroundTask {
	/**
	 * Set by DismissListener from the UI; the polling loop in run() checks it before each poll and
	 * stops once it is true.
	 */
	boolean dismissed = false;
	
	/**
	 * Key of the progress entry in RequestIds. It is reused from the _pgid_ parameter when
	 * present; otherwise it is created here and written back into the parameters.
	 */
	String taskId = null;
	private String mediaId;
	/**
	 * Last decoded status-info header from queryStatus; it is shown in a dialog only when polling
	 * ends on an error code.
	 */
	private String statusInfo = null;
	
	@Override
	public final void run() {
		// Without parameters nothing is uploaded and no progress entry is created.
		if (getParams() == null)
			return;
		
		if (getParams().has("_pgid_"))
			this.taskId = getParams().get("_pgid_").getAsString();
		if (this.taskId == null) {
			this.taskId = RequestIds.create("-", false, null);
			getParams().addProperty("_pgid_", this.taskId);
		}

		RequestIds.setText(this.taskId, Constants.UiStrings.alignPreparing);
		RequestIds.setProgress(this.taskId, -1);
		// The entry starts in state 0; every failure path below switches it to state 1 and marks
		// it failed.
		RequestIds.setState(this.taskId, 0);
		
		this.mediaId  = getParams().get("mid").getAsString();
		final File audio = new File(getParams().get("afile").getAsString());
		// The subtitle text is staged in a file named after the media id, so it can be sent as a
		// binary multipart part.
		final File txt = util.AppFiles.getFile("align", this.mediaId + ".txt");
		final boolean skipAudio = getParams().get("skipaf").getAsBoolean();
		
		try {
			// Each newline becomes newline, space, newline, so every subtitle line is followed by
			// a line holding a single space.
			util.AppFiles.writeText(txt, Project.getInstance().subtitles.getText().replace("\n", "\n \n"), "UTF-8");
			final MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Consts.UTF_8);
			builder.addTextBody("lan", getParams().get("lan").getAsString());
			builder.addBinaryBody("t", txt, ContentType.DEFAULT_BINARY, this.mediaId);
			// With skipaf set, no audio part is sent and nomedia is added instead; otherwise the
			// audio goes up together with its checksum in hex.
			if (skipAudio) {
				if (DebugLog.Debug.isEnabled()) System.err.println("[Align] audio upload skipped");
				builder.addTextBody("nomedia", "true");
			} else {
				builder.addBinaryBody("m", audio, ContentType.DEFAULT_BINARY, this.mediaId);
				builder.addTextBody("axx", Long.toHexString(util.AppFiles.checksum(audio)));
			}
			// Duration, clip bounds and the Base64 media path are sent only when media is loaded;
			// an mdl of -1 marks that none is.
			if (AppContext.getInstance().getMedia() != null) {
				builder.addTextBody("mdl", Long.toString(AppContext.getInstance().getMedia().getDuration()));
				builder.addTextBody("cts", Long.toString(AppContext.getInstance().getClipStart()));
				builder.addTextBody("cte", Long.toString(AppContext.getInstance().getClipEnd()));
				builder.addTextBody("mfp", Base64.encodeBase64String(StringUtils.getBytesUtf8(AppContext.getInstance().getMedia().getFilePath())));
			} else {
				builder.addTextBody("mdl", "-1");
			}
			if (getParams().has("fflog"))
				builder.addTextBody("fflog", Base64.encodeBase64String(StringUtils.getBytesUtf8(getParams().get("fflog").getAsString())));
			try {
				// A failure reading this preference only drops the optional sendflag field.
				String flag = util.Preferences.prefs.get("net.flag", "");
				if (!flag.trim().equals("")) builder.addTextBody("sendflag", flag);
			} catch (Exception ignored) {  }
			
			// rnd goes into both the body and the sign hash, so each request hashes different
			// input.
			String rnd = "d" + Math.random();
			builder.addTextBody("r", rnd);
			// The signature is the SHA-1 hex of uid, media id, language, duration, clip start,
			// clip end, rnd and a stored preference, joined without separators.
			final String sign = DigestUtils.sha1Hex(Client.AudioTools.getUid() + getParams().get("mid").getAsString() + getParams().get("lan").getAsString() + AppContext.getInstance().getMedia().getDuration() + AppContext.getInstance().getClipStart() + AppContext.getInstance().getClipEnd() + rnd + util.Preferences.get("tk12b"));
			final HttpEntity entity = builder.build();
			final Request req = Request.Post(getParams().getAsJsonObject("server").get("dm").getAsString() + "alignment/do/v2").userAgent(Client.AppInfo.getUserAgent()).addHeader("client-lang", Constants.Config.clientLang).addHeader("uid", Client.AudioTools.getUid()).addHeader("sign", sign).body(entity);			
			final HttpResponse resp = req.execute().returnResponse();
			
			// A notice header carries Base64 UTF-8 text, shown as a modal error dialog. With
			// notice-and-abort the entry is removed and the task ends; otherwise the success check
			// follows.
			if (resp.containsHeader("notice")) {
				final String notice = StringUtils.newStringUtf8(Base64.decodeBase64(resp.getFirstHeader("notice").getValue()));
				JOptionPane.showMessageDialog(MainWindow.getFrame(), notice, Constants.Config.noticeTitle, JOptionPane.ERROR_MESSAGE);
				if (resp.containsHeader("notice-and-abort")) {
					RequestIds.remove(this.taskId);
					return;
				}
			}
			
			// Only a success header equal to "1" counts as an accepted upload; anything else falls
			// through to the upload-failed path.
			if (resp.containsHeader("success") && "1".equals(resp.getFirstHeader("success").getValue())) {
				AppContext.getInstance().setServiceUsed(true);
				// Records the use as a type-14 task entry; a failure here is printed and does not
				// stop polling.
				try {
					final JsonObject extra = new JsonObject();
					extra.addProperty("uid", Client.AudioTools.getUid());
					extra.addProperty("type", 14);
					extra.addProperty("dm", getParams().getAsJsonObject("server").get("dm").getAsString());
					extra.addProperty("lan", getParams().get("lan").getAsString());
					extra.addProperty("time", System.currentTimeMillis());
					AppContext.getInstance().addTask(extra);
				} catch (Exception e) { e.printStackTrace(); }
				
				if (resp.containsHeader("files") && DebugLog.Debug.isEnabled()) System.err.println("[Align] (response header) " + resp.getFirstHeader("files"));
				if (DebugLog.Debug.isEnabled()) System.err.println("[Align] upload success");
				int status = 0;
				// From this point a click on the entry dismisses it and ends polling.
				RequestIds.setClickListener(this.taskId, new DismissListener(this));
				RequestIds.setText(this.taskId, Constants.UiStrings.alignUploaded);
				RequestIds.setBusy(this.taskId, true);
				// The first poll comes after 1.5 s and later ones every 5 s, with at most 15
				// polls: about 1.5 + 14 × 5 = 71.5 s before giving up.
				for (int tries=0, wait=1500; (tries <15) && !dismissed; tries++) {
					Thread.sleep(wait);
					if (wait < 5000) wait = 5000;
					status = queryStatus();
					
					if (status == 2) {
						RequestIds.setText(this.taskId, Constants.UiStrings.alignFinished);
						RequestIds.remove(this.taskId);
						break;
					}
					// Queue codes carry position + 1000, so 1003 shows position 3 and polling
					// continues.
					if (status >= 1000) {
						RequestIds.setText(this.taskId, Constants.UiStrings.alignQueuePosition + (status-1000));
						continue;
					}
					// Any negative code ends polling. -999 means the poll itself failed. Codes
					// below -200 come from a negative align-status; for example, -2 gives -202 and
					// error text 2. Other negative codes get the generic server-error text with
					// the code.
					if (status < 0) {
						if (status == -999)
							RequestIds.setText(this.taskId, Constants.UiStrings.alignStatusCheckFailed);
						else if (status < -200) {
							switch (status) {
							case -201:
								RequestIds.setText(this.taskId, Constants.UiStrings.alignFailed + ": " + Constants.UiStrings.alignErrorCode1);
								break;
							case -202:
								RequestIds.setText(this.taskId, Constants.UiStrings.alignFailed + ": " + Constants.UiStrings.alignErrorCode2);
								break;
							case -203:
								RequestIds.setText(this.taskId, Constants.UiStrings.alignFailed + ": " + Constants.UiStrings.alignErrorCode3);
								break;
							default:
								RequestIds.setText(this.taskId, Constants.UiStrings.alignFailed + " (" + status + ")");
							}
						} else
							RequestIds.setText(this.taskId, Constants.UiStrings.alignServerError + " (" + status + ")");
						RequestIds.setBusy(this.taskId, false);
						RequestIds.setFailed(this.taskId, true);
						RequestIds.setState(this.taskId, 1);
						if (this.statusInfo != null)
							JOptionPane.showMessageDialog(MainWindow.getFrame(), this.statusInfo, Constants.Config.noticeTitle, JOptionPane.ERROR_MESSAGE);
						break;
					}
					
					RequestIds.setText(this.taskId, Constants.UiStrings.alignProcessing);
				}
				// After the loop, only a last status of 0, 1, -999 or above 1000 leaves a "check
				// again" action on the entry; other codes return here.
				if (status != 0 && status != 1 && status <= 1000 && status != -999)
					return;
				final RetryListener listener = new RetryListener(this);
				RequestIds.setAction(this.taskId, listener, Constants.UiStrings.alignCheckAgain);
				return;
			}
			
			// Reached when the server answered but not with success 1. The failed entry stays
			// visible for 2 s and is then removed.
			RequestIds.setText(this.taskId, Constants.UiStrings.alignUploadFailed); 
			RequestIds.setBusy(this.taskId, false);
			RequestIds.setFailed(this.taskId, true);
			RequestIds.setState(this.taskId, 1);
			Thread.sleep(2000);
			RequestIds.remove(this.taskId);
			
			return;
		} catch (Exception e) {
			RequestIds.setText(this.taskId, Constants.UiStrings.alignUploadFailed);
			RequestIds.setBusy(this.taskId, false);
			RequestIds.setFailed(this.taskId, true);
			RequestIds.setState(this.taskId, 1);
			RequestIds.remove(this.taskId);
		}
		
		return;
	}

	// 2: result imported, 1: processing, 0: no result yet, >= 1000: queue position + 1000, negative: error
	final int queryStatus() {
		// Each call sends a GET with a fresh rnd, signed over uid, rnd and the stored preference.
		// Headers are checked in a fixed order: queue wins over processing, which wins over
		// errmsg. An errmsg value becomes that value minus 100. status-info is stored before
		// align-status is read. A negative align-status is shifted down by 200, and values other
		// than 1 map to 1. Any exception yields -999.
		final String rnd = "d" + Math.random();
		try {
			final String sign = DigestUtils.sha1Hex(Client.AudioTools.getUid() + rnd + util.Preferences.get("tk12b"));
			final Request req = Request.Get(getParams().getAsJsonObject("server").get("dm").getAsString() + "alignment/do/v2?&mid=" + this.mediaId + "&r=" + rnd).userAgent(Client.AppInfo.getUserAgent()).addHeader("client-lang", Constants.Config.clientLang).addHeader("uid", Client.AudioTools.getUid()).addHeader("sign", sign).connectTimeout(10000); 
			final HttpResponse resp = req.execute().returnResponse();
			if (resp.containsHeader("queue"))
				return 1000 + Integer.parseInt(resp.getFirstHeader("queue").getValue());
			if (resp.containsHeader("processing"))
				return 1;
			if (resp.containsHeader("errmsg"))
				return Integer.parseInt(resp.getFirstHeader("errmsg").getValue()) -100;
			
			if (resp.containsHeader("status-info"))
				this.statusInfo = StringUtils.newStringUtf8(Base64.decodeBase64(resp.getFirstHeader("status-info").getValue()));
			
			if (!resp.containsHeader("align-status"))
				return 0;
			final int status = Integer.parseInt(resp.getFirstHeader("align-status").getValue());
			if (status == 1) {
				// For align-status 1, only data "srt" imports the body and returns 2. A missing
				// data header throws and ends as -999 through the catch.
				if ("srt".equals(resp.getFirstHeader("data").getValue())) {
					Client.AudioTools.importSubtitles(EntityUtils.toString(resp.getEntity()), 3);
					return 2;
				} else
					return 0;
			}
			return status < 0? status -200 : 1;
		} catch (Exception e) {
			return -999;
		}
	}
	
	/**
	 * Returns the digits of the status reply as one number; for example, "1 of 5" gives 15. A
	 * reply with no digits fails parsing and gives -2, a protocol error gives -3 and other I/O
	 * errors give -1.
	 */
	public static int fetchServerStatus(String host) {
		try {
			final String resp = Request.Get(host + "alignment/status?q").userAgent(Client.AppInfo.getUserAgent()).connectTimeout(10000).socketTimeout(6000).execute().returnContent().asString();
			
			String numericOnly = resp.replaceAll("\\D", "");
			
			return Integer.parseInt(numericOnly);
		} catch (NumberFormatException nfe) {
			return -2;
		} catch (ClientProtocolException e) {
			return -3;
		} catch (IOException e) {
			return -1;
		}
	}
	
	/**
	 * True when the server reports media 1 and either no version of 2 or more is given, or the
	 * reported duration is non-positive or within 1% of the local one. A version of 2 or more
	 * without a duration, any other reply, or any exception gives false.
	 */
	public static boolean checkRemoteMedia(String host, String mediaId) {
		HttpResponse resp;
		try {
			resp = Request.Get(host + "alignment/check?mid=" + mediaId).userAgent(Client.AppInfo.getUserAgent()).addHeader("client-lang", Constants.Config.clientLang).connectTimeout(15000).execute().returnResponse();
			if (resp.containsHeader("media") && ("1".equals(resp.getFirstHeader("media").getValue()))) {
				if (resp.containsHeader("version") && (Integer.parseInt(resp.getFirstHeader("version").getValue()) >= 2)) {
					if (resp.containsHeader("media-duration")) {
						final long dura = Long.parseLong(resp.getFirstHeader("media-duration").getValue());
						// A non-positive remote duration is accepted without comparison. For
						// example, local 100000 against remote 100900 differs by 900, which is
						// under 1000, so it matches.
						if (dura <= 0)
							return true;
						// durations within 1% are treated as the same media
						if (Math.abs(dura - AppContext.getInstance().getMedia().getDuration()) < AppContext.getInstance().getMedia().getDuration() * 0.01f) {
							if (DebugLog.Debug.isEnabled()) System.err.println("[Align] remote media duration match");
							return true;
						} else {
							if (DebugLog.Debug.isEnabled()) System.err.println("[Align] remote media duration mismatch");
							return false;
						}
					} else {
						return false;
					}
				} else
					return true;
			} else
				return false;
		} catch (Exception e) {
			if (DebugLog.Debug.isEnabled()) System.err.println("[Align] check media failed: " + e.getMessage());
			return false;
		}
	}
}
