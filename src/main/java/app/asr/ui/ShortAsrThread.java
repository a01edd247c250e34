/*
 * Runs a speech-recognition job for the given subtitle items on its own thread. It first checks
 * that audio tools are ready, that media is loaded and ready, and that the timeline has subtitles.
 * It then shows a VoiceDialog and goes on only when getMode() returns 0. Request parameters are
 * built from the dialog choices and the media id, and an AudioUploader is prepared as the last
 * stage. If the server already holds the media's audio, the uploader is started at once. Otherwise
 * the uploader becomes the callback of an AsrRequest that is started through an AsrWorker.
 */
package app.asr.ui;

import common.MessageBox;
import ui.RequestIds;
import timeline.Timeline;
import Client.AudioTools;
import Constants.Config;
import Constants.UiStrings;
import util.Preferences;
import util.AppFiles;
import DebugLog.Debug;
import worker.AsrWorker;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.main.AppContext;

public final class ShortAsrThread extends Thread {

	/**
	 * Subtitle items handed to the VoiceDialog; the constructor stores the list reference as
	 * given.
	 */
	private ArrayList items;

	public ShortAsrThread(ArrayList items) {
		this.items = items;
	}

	@Override
	public final void run() {

		// Each early return below stops the job before any dialog, progress id or request is
		// created.
		if (!AudioTools.isReady(true))
			return;

		if (AppContext.getInstance().getMedia() == null
				|| !AppContext.getInstance().getMedia().isReady()) {
			MessageBox.show(UiStrings.noMediaLoaded);
			return;
		}
		if (Timeline.getInstance().getItems().size() == 0) {
			// 当前 时间轴 上没有字幕!
			MessageBox.show(Config.noSubtitles);
			return;
		}
		VoiceDialog dialog = new VoiceDialog(items);
		dialog.setVisible(true);
		if (dialog.getMode() == 0) {
			String mid = AppContext.getInstance().getMedia()
					.getId();
			JsonObject params = new JsonObject();
			// The server domain is read from the dialog's root pane name, not from a dedicated
			// getter.
			params.addProperty("domain", dialog.getRootPane()
					.getName());
			params.addProperty("lan", dialog.getLanguageCode());
			params.addProperty("eid", dialog
					.getSelectedEngineId());
			params.addProperty("gap", dialog
					.getGap());
			params.addProperty("mid", mid);

			// The audio path sits in the asr folder and is named after the media id, e.g. media id
			// "m1" gives "m1.ogg".
			params.addProperty("afile", AppFiles
					.getPath("asr", mid + ".ogg"));

			params.addProperty("wait",
					Boolean.TRUE);
			AudioUploader uploader = new AudioUploader(dialog.getSelected());
			uploader.setParams(params);
			// The progress id is registered before the branch below. It is removed again on the
			// path that skips the AsrRequest.
			String pgid = RequestIds.create(
					UiStrings.asrProgress, false, null);
			params.addProperty("_pgid_", pgid);
			boolean audioOnServer = false;
			// A forced upload always sends the audio with skipaf false and never asks the server.
			// Otherwise checkMediaMatch sets both skipaf and which path is taken below.
			if (Preferences.getInstance().isUploadForced()) {
				audioOnServer = false;
				params.addProperty("skipaf",
						Boolean.FALSE);
			} else {
				audioOnServer = AsrRequest.checkMediaMatch(
						dialog.getRootPane().getName(), mid);
				params.addProperty("skipaf", audioOnServer);
			}
			if (audioOnServer) {
				// 音频文件在服务器中已经存在
				if (Debug.isEnabled()) {
					System.err
							.println("[ShortAsr] audio already on server");
				}
				RequestIds.remove(pgid);
				uploader.start();
				return;
			}
			// The AsrRequest gets the same params object and uses the uploader as its callback, so
			// the upload follows the request.
			AsrRequest request = new AsrRequest();
			request.setParams(params);
			request.setCallback(uploader);
			AsrWorker worker;
			// ... 启动线程...
			worker = new AsrWorker(request);
			worker.start();
		}
	}
}
