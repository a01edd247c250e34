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

/**
 * Runs the short-ASR flow off the UI thread: checks audio tools, media and timeline, shows the
 * voice dialog, then either starts the uploader directly or hands a request to an AsrWorker.
 */
public final class ShortAsrThread extends Thread {

	private ArrayList items;

	public ShortAsrThread(ArrayList items) {
		this.items = items;
	}

	@Override
	public final void run() {

		// Stops quietly when the audio tools are not ready; no message box is shown here.
		if (!AudioTools.isReady(true))
			return;

		if (AppContext.getInstance().getMedia() == null
				|| !AppContext.getInstance().getMedia().isReady()) {
			MessageBox.show(UiStrings.noMediaLoaded);
			return;
		}
		// An empty timeline ends the run before the dialog is built, so the dialog never opens
		// without subtitles.
		if (Timeline.getInstance().getItems().size() == 0) {
			// 当前 时间轴 上没有字幕!
			MessageBox.show(Config.noSubtitles);
			return;
		}
		VoiceDialog dia = new VoiceDialog(items);
		dia.setVisible(true);
		// A result of 0 is the confirmed case; any other result ends the thread with no request
		// built.
		if (dia.getMode() == 0) {
			String mid = AppContext.getInstance().getMedia()
					.getId();
			JsonObject ri = new JsonObject();
			ri.addProperty("domain", dia.getRootPane()
					.getName());
			ri.addProperty("lan", dia.getLanguageCode());
			ri.addProperty("eid", dia
					.getSelectedEngineName());
			ri.addProperty("gap", dia
					.getGap());
			ri.addProperty("mid", mid);

			ri.addProperty("afile", AppFiles
					.getPath("asr", mid + ".ogg"));

			ri.addProperty("wait",
					Boolean.TRUE);
			AudioUploader uploader = new AudioUploader(dia.getSelected());
			uploader.setParams(ri);
			// The progress id is opened before the skip check so it can go into the request; the
			// early-return branch closes it again.
			String pgid = RequestIds.create(
					UiStrings.asrProgress, false, null);
			ri.addProperty("_pgid_", pgid);
			boolean bbb = false;
			// A forced upload always sends skipaf=false and never asks the server whether the
			// audio exists.
			if (Preferences.getInstance().isUploadForced()) {
				bbb = false;
				ri.addProperty("skipaf",
						Boolean.FALSE);
			} else {
				bbb = AsrRequest.checkMediaMatch(
						dia.getRootPane().getName(), mid);
				ri.addProperty("skipaf", bbb);
			}
			// When the server already has the audio, only the uploader runs and no AsrWorker is
			// created.
			if (bbb) {
				// 音频文件在服务器中已经存在
				if (Debug.isEnabled()) {
					System.err
							.println("[ShortAsr] audio already on server");
				}
				RequestIds.remove(pgid);
				uploader.start();
				return;
			}
			AsrRequest areq = new AsrRequest();
			areq.setParams(ri);
			areq.setCallback(uploader);
			AsrWorker worker;
			// ... 启动线程...
			worker = new AsrWorker(areq);
			worker.start();
		}
	}
}
