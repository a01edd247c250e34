/*
 * Runs the alignment start sequence on its own thread. It checks that the audio tools are ready,
 * that the project has subtitle text and that media is loaded, and it shows a message and stops at
 * the first failed check. It then shows AlignDialog, which blocks here. On OK it builds the
 * request parameters and hands an AlignTask to a new AsrWorker.
 */
package app.align;

import Client.AudioTools;

import common.MessageBox;
import common.Project;
import ui.RequestIds;

import com.google.gson.JsonObject;

import Constants.UiStrings;

import DebugLog.Debug;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import app.main.AppContext;

import util.Preferences;
import util.AppFiles;
import worker.AsrWorker;

public final class AlignThread extends Thread {
	
	@Override
	public final void run() {
		if (!AudioTools.isReady(true)) {
			return;
		}
		
		if (StringUtils.isBlank(Project.getInstance().subtitles.getText())) {
			MessageBox.show(UiStrings.noSubtitleText);
			return;
		}
		
		if (AppContext.getInstance().getMedia() == null || !AppContext.getInstance().getMedia().isReady()) {
			MessageBox.show(UiStrings.noMediaLoaded);
			return;
		}
		
		AlignDialog dialog = new AlignDialog();
		dialog.setVisible(true);
		
		// Cancel or closing the window leaves CANCEL_OPTION, and the thread ends without starting
		// a task.
		if (dialog.getMode() == JOptionPane.OK_OPTION) {
			String mid = AppContext.getInstance().getMedia().getId();
			JsonObject params = new JsonObject();
			params.add("server", dialog.getServer());
			params.addProperty("lan", dialog.getLanguage());
			params.addProperty("mid", mid);
			params.addProperty("afile", AppFiles.getPath("align", mid + ".ogg"));
			params.addProperty("wait", false);
			String pgid = RequestIds.create(UiStrings.alignProgress, false, null);
			params.addProperty("_pgid_", pgid);
			
			// skipaf is true only when uploads are not forced and checkRemoteMedia reports this
			// media id at the chosen server's "dm" address.
			if (Preferences.getInstance().isUploadForced()) {
				params.addProperty("skipaf", false);
			} else {
				boolean exists = AlignTask.checkRemoteMedia(dialog.getServer().get("dm").getAsString(), mid);
				params.addProperty("skipaf", exists);
				
				if (exists && Debug.isEnabled()) {
					System.err.println("[Align] audio already on server");
				}
			}
			
			AlignTask task = new AlignTask();
			task.setParams(params);
			new AsrWorker(task).start();
		}
	}
}
