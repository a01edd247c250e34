/*
 * Fills the dialog's server list from the "align" section of ServerConfig once the dialog opens.
 * First it stores the media id as the duration label's name, which the demo check in
 * refreshDuration needs. Outside dev mode, servers marked "dev" are skipped, and a "localhost"
 * address is replaced when the address preference is set. Afterwards it stores the price table,
 * reprices and enables OK. If there is no section, the placeholder and the disabled OK button
 * remain.
 */
package app.align;

import Client.AudioTools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.main.AppContext;

import server.ServerConfig;
import util.Preferences;

final class LoadServersThread extends Thread {
	
	private DialogWindowListener windowListener;
	
	LoadServersThread(DialogWindowListener windowListener) {
		this.windowListener = windowListener;
	}
	
	@Override
	public final void run() {
		this.windowListener.dialog.durationLabel.setName(AppContext.getInstance().getMedia().getId());
		
		JsonObject section = ServerConfig.getSection("align");
		if (section != null) {
			JsonArray servers = section.get("servers").getAsJsonArray();
			this.windowListener.dialog.serverListPanel.removeAll();
			for (JsonElement serverElement : servers) {
				JsonObject server = serverElement.getAsJsonObject();
				// development servers are only listed in dev mode
				if (!ServerConfig.devMode && server.has("dev")) {
					continue;
				}
				if (server.get("dm").getAsString().equals("localhost")) {
					if (Preferences.get("na.elocsip") != null) {
						server.addProperty("dm", AudioTools.resolveAddress(Preferences.get("na.elocsip")));
					}
				}
				this.windowListener.dialog.serverListPanel.add(new ServerItemPanel(server));
			}
			this.windowListener.dialog.priceInfo = section.get("price").getAsJsonObject();
			this.windowListener.dialog.refreshDuration();
			this.windowListener.dialog.okButton.setEnabled(true);
			this.windowListener.dialog.okButton.requestFocusInWindow();
		}
	}
}
