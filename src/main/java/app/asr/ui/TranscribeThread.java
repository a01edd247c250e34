/*
 * Starts an ASR transcription job in the background for the loaded media. It first checks that the
 * audio tools are ready and that media is loaded and ready. It then shows a server selection
 * dialog and turns its choices plus the media id into a JSON parameter set. Finally it hands that
 * set to an AsrWorker wrapped in an AsrRequest.
 */
package app.asr.ui;

import common.MessageBox;
import ui.RequestIds;

import Constants.UiStrings;
import DebugLog.Debug;
import util.AppFiles;
import util.Preferences;
import Client.AudioTools;
import worker.AsrWorker;

import com.google.gson.JsonObject;

import app.main.AppContext;

public final class TranscribeThread extends Thread {

	@Override
	public final void run(){
		if(!AudioTools.isReady(true))
			return;
		if(AppContext.getInstance().getMedia()==null||!AppContext.getInstance().getMedia().isReady()){
			MessageBox.show(UiStrings.noMediaLoaded);
			return;
		}
		ServerSelectDialog dialog=new ServerSelectDialog();
		dialog.setVisible(true);
		// Only status 0 goes on to build a request; any other status ends the thread with nothing
		// sent.
		if(dialog.getStatus()!=0)
			return;
		String mediaId=AppContext.getInstance().getMedia().getId();

		JsonObject parameters=new JsonObject();
		parameters.addProperty("domain",dialog.getRootPane().getName());
		parameters.addProperty("lan",dialog.getSelectedLanguage());
		parameters.addProperty("eid",dialog.getSelectedServerId());
		parameters.addProperty("mid",mediaId);
		// The file name comes from the media id, so id "m1" becomes "m1.ogg" under the "asr"
		// location.
		parameters.addProperty("afile", AppFiles.getPath("asr",mediaId+".ogg"));
		if(dialog.getHotword()!=null)
			parameters.addProperty("words",dialog.getHotword());
		parameters.addProperty("wait",false);
		parameters.addProperty("_pgid_", RequestIds.create(UiStrings.requestPrefix,false,null));
		// A forced upload always sends skipaf false; otherwise skipaf is whatever checkMediaMatch
		// reports for this domain and media id.
		if(Preferences.getInstance().isUploadForced())
			parameters.addProperty("skipaf",false);
		else {
			boolean audioOnServer=AsrRequest.checkMediaMatch(dialog.getRootPane().getName(),mediaId);
			parameters.addProperty("skipaf",audioOnServer);
			if(audioOnServer&&Debug.isEnabled())
				System.err.println("[Transcribe] audio already on server");
		}
		AsrRequest request=new AsrRequest();
		request.setParams(parameters);
		AsrWorker worker=new AsrWorker(request);
		// The worker runs on its own thread, so this thread ends right after starting it.
		worker.start();
	}
}
