/*
 * Background thread that reads the "tts" server section and uses only the first server whose type
 * is 1. It names the dialog root pane after that server's domain and starts a sample download
 * whose callback marks the voice list. It rebuilds the voice cards from the server's voices and
 * filters them by gap and language. It then stores the server's price table and updates the count
 * label. The OK button is enabled after the loop even when no type-1 server was found. When the
 * section is missing, run returns early and OK stays disabled.
 */
package app.tts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Component;
import java.util.Iterator;

import server.ServerConfig;
import Client.AudioTools;
import util.Preferences;

final class ServerLoadThread extends Thread {
	DialogWindowListener owner;

	ServerLoadThread(DialogWindowListener l) {
		owner = l;
	}

	@Override
	public final void run() {
		JsonObject config = ServerConfig
				.getSection("tts");
		if (config == null)
			return;
		JsonArray servers = config.get("servers")
				.getAsJsonArray();
		for (Iterator iterator = servers.iterator(); iterator
				.hasNext();) {
			JsonElement serverElement = (JsonElement) iterator
					.next();
			JsonObject server = serverElement
					.getAsJsonObject();
			// Servers of any other type are skipped. The break at the end of the loop body means
			// later type-1 servers are ignored.
			if (server.get("type")
					.getAsInt() != 1) {
				continue;
			}
			// The root pane name carries the server domain; ShortTtsThread later reads it as the
			// request domain.
			owner.dia.getRootPane()
					.setName(server
							.get("dm")
							.getAsString());
			// A "localhost" domain is replaced by the address resolved from the na.elocsip
			// preference, but only when that preference is set.
			if (owner.dia.getRootPane()
					.getName()
					.equals("localhost")) {
				if (Preferences
						.get("na.elocsip") != null) {
					owner.dia.getRootPane()
							.setName(
									AudioTools
											.resolveAddress(Preferences
													.get("na.elocsip")));
				}
			}
			// 启动下载一个语音样本
			SampleDownloadTask loader = new SampleDownloadTask();
			loader.setParams(server);
			loader.setListener(
					new VoiceReadyCallback(this));
			loader.start();
			// removeAll also drops the loading label that the dialog constructor added.
			owner.dia.voiceList.removeAll();
			JsonArray voices = server
					.getAsJsonArray("voices");
			if (voices != null) {
				// Cards are numbered from 1 in list order. Dev-only voices are skipped outside dev
				// mode and do not use up a number.
				int i = 1;
				for (Iterator iterator2 = voices
						.iterator(); iterator2
								.hasNext();) {
					JsonElement voice = (JsonElement) iterator2
							.next();
					if (!ServerConfig.devMode
							&& voice.getAsJsonObject()
									.has("dev")) {
						continue;
					}
					System.out.println(
							voice.getAsJsonObject()
									.toString());
					VoiceCard card = new VoiceCard(i,
							voice.getAsJsonObject());
					card.addMouseListener(
							owner.dia.voiceMouse);
					owner.dia.voiceList.add(card);
					i++;
				}
				if (owner.dia.clip != null) {
					owner.dia.clip.stop();
					owner.dia.clip.close();
				}
				// Same visibility rule as LangChangeListener: gap 1 while auto is selected, 2
				// otherwise, and lang must contain the code wrapped in hyphens.
				int gap = 2;
				if (owner.dia.autoRadio
						.isSelected()) {
					gap = 1;
				}
				for (int j = 0; j < owner.dia.voiceList
						.getComponents().length; j++) {
					Component c = owner.dia.voiceList
							.getComponents()[j];
					if (c instanceof VoiceCard) {
						VoiceCard card = (VoiceCard) c;
						if (card.getGap() == gap
								&& card.getData()
										.get("lang")
										.getAsString()
										.contains(
												"-" + owner.dia
														.getLangCode()
														+ "-")) {
							card.setVisible(true);
						} else {
							card.setVisible(false);
						}
						card.setSelected(false);
					}
				}
				owner.dia.voiceList.revalidate();
			}
			owner.dia.price = server
					.get("price")
					.getAsJsonObject();
			owner.dia.updateCountLabel();
			break;
		}
		owner.dia.okButton.setEnabled(true);
		owner.dia.okButton
				.requestFocusInWindow();
	}
}
