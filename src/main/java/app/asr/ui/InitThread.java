/*
 * Runs on its own thread after the dialog opens and fills the dialog from the "asr" section of the
 * server config. It stores the media id as totalLabel's name and takes the first server whose type
 * is 1. It keeps that server's "dm" value as the root pane's name and swaps the loading label for
 * one ServerItemPanel per listed engine. It then stores the server's price object and recomputes
 * the total so a price appears. When the "asr" section is missing nothing else changes, and the OK
 * button is neither enabled nor focused.
 */
package app.asr.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.main.AppContext;

import server.ServerConfig;

final class InitThread extends Thread {
	private WindowOpenListener windowListener;

	InitThread(WindowOpenListener openListener) {
		this.windowListener = openListener;
	}

	@Override
	public final void run() {
		this.windowListener.dialog.totalLabel.setName(AppContext.getInstance().getMedia().getId());
		
		JsonObject asr = ServerConfig.getSection("asr");
		
		if(asr != null) {
			JsonArray servers = asr.get("servers").getAsJsonArray();
			
			for (JsonElement serverElement : servers) {
				JsonObject server = serverElement.getAsJsonObject();
				
				// Other server types are skipped, and the break below means only the first type-1
				// server is used.
				if(server.get("type").getAsInt() != 1) {
					continue;
				}
				
				windowListener.dialog.getRootPane().setName(server.get("dm").getAsString());
				// a local server address may be replaced by a stored one
				if(windowListener.dialog.getRootPane().getName().equals("localhost")) {
					String elocsip = util.Preferences.get("na.elocsip");
					if(elocsip != null) {
						windowListener.dialog.getRootPane().setName(Client.AudioTools.resolveAddress(elocsip));
					}
				}
				
				// This also removes the loading label; if no engine is added, the empty list later
				// makes ConfirmListener refuse to close.
				this.windowListener.dialog.listPanel.removeAll();
				
				JsonArray engines = server.getAsJsonArray("engines");
				if(engines != null) {
					for (JsonElement engine : engines) {
						JsonObject engineConfig = engine.getAsJsonObject();
						// engines marked "dev" are only listed in dev mode
						if(ServerConfig.devMode || !engineConfig.has("dev")) {
							this.windowListener.dialog.listPanel.add(new ServerItemPanel(engineConfig, this.windowListener.dialog.languages));
						}
					}
				}

				this.windowListener.dialog.price = server.get("price").getAsJsonObject();
				this.windowListener.dialog.updateTotal();
				break;
			}
			this.windowListener.dialog.okButton.setEnabled(true);
			this.windowListener.dialog.okButton.requestFocusInWindow();
		}
		return;
	}
}
