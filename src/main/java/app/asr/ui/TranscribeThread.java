package app.asr.ui;

import common.MessageBox;
import common.RequestIds;

import constants.UiStrings;
import debug.Debug;
import files.AppFiles;
import settings.Preferences;
import tools.AudioTools;
import worker.AsrWorker;

import com.google.gson.JsonObject;

import org.arctime.main.AppContext;

public final class TranscribeThread extends Thread {

	@Override
	public final void run(){
		if(!AudioTools.verify(true))
			return;
		if(AppContext.get().getCurrent()==null||!AppContext.get().getCurrent().isReady()){
			MessageBox.show(UiStrings.noMediaMsg);
			return;
		}
		ServerSelectDialog dialog=new ServerSelectDialog();
		dialog.setVisible(true);
		if(dialog.getStatus()!=0)
			return;
		String mediaId=AppContext.get().getCurrent().getMediaId();

		JsonObject parameters=new JsonObject();
		parameters.addProperty("domain",dialog.getRootPane().getName());
		parameters.addProperty("lan",dialog.getSelectedLanguage());
		parameters.addProperty("eid",dialog.getSelectedServerId());
		parameters.addProperty("mid",mediaId);
		parameters.addProperty("afile", AppFiles.resolve("asr",mediaId+".ogg"));
		if(dialog.getHotword()!=null)
			parameters.addProperty("words",dialog.getHotword());
		parameters.addProperty("wait",false);
		parameters.addProperty("_pgid_", RequestIds.next(UiStrings.requestPrefix,false,null));
		if(Preferences.getSettings().isSkipUpload())
			parameters.addProperty("skipaf",false);
		else {
			boolean recheck=AsrRequest.checkMediaMatch(dialog.getRootPane().getName(),mediaId);
			parameters.addProperty("skipaf",recheck);
			if(recheck&&Debug.isEnabled())
				System.err.println("[Transcribe] audio already on server");
		}
		AsrRequest request=new AsrRequest();
		request.submit(parameters);
		AsrWorker worker=new AsrWorker(request);
		worker.start();
	}
}
