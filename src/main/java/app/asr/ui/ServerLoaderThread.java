/*
 * Loads servers in the background, once per dialog opening. It reads the "asr" section of
 * ServerConfig, takes the first server of type 2, stores its address as the dialog root pane's
 * name, rebuilds the engine list, loads the price table and checks for a cached task that can be
 * resumed. Every path through the loop body for such a server ends with break asr, so at most one
 * server is used. OK is enabled afterwards whenever the section exists, even if no type-2 server
 * was found.
 */
package app.asr.ui;

import Client.AudioTools;
import Constants.UiStrings;
import util.Preferences;
import server.ServerConfig;
import app.main.AppContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Component;

final class ServerLoaderThread extends Thread {
	private DialogWindowListener parent;

	ServerLoaderThread(DialogWindowListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// The media id goes into costLabel's name before priceConfig is set, so updatePriceDisplay
		// always finds it when a price table exists.
		parent.dialog.costLabel.setName(AppContext.getInstance().getMedia().getId());
		JsonObject asr;
		if ((asr = ServerConfig.getSection("asr")) != null) {
			asr:
			for (JsonElement asrServer : asr.get("servers").getAsJsonArray()) {
				// 只处理类型为 2 的服务器
				if (asrServer.getAsJsonObject().get("type").getAsInt() != 2) {
					continue;
				}
				// 读取服务器地址
				parent.dialog.getRootPane().setName(asrServer.getAsJsonObject().get("dm").getAsString());
				// For "localhost", a stored na.elocsip preference, passed through
				// AudioTools.resolveAddress, replaces the address.
				if (parent.dialog.getRootPane().getName().equals("localhost") && Preferences.get("na.elocsip") != null) {
					parent.dialog.getRootPane().setName(AudioTools.resolveAddress(Preferences.get("na.elocsip")));
				}
				// 显示服务器引擎
				parent.dialog.serverListPanel.removeAll();
				JsonArray engines;
				if ((engines = asrServer.getAsJsonObject().getAsJsonArray("engines")) != null) {
					for (JsonElement asrEngine : engines) {
						// 关闭开发版引擎
						if (!ServerConfig.devMode && asrEngine.getAsJsonObject().has("dev")) {
							continue;
						}
						// 载入服务器引擎面板
						ServerItemPanel panel = new ServerItemPanel(asrEngine.getAsJsonObject(), parent.dialog.languages);
						panel.addMouseListener(parent.dialog.hotwordListener);
						parent.dialog.serverListPanel.add(panel);
					}
				}
				// Runs after the list is rebuilt so that engines preselected by "default" reveal
				// the hotword field.
				parent.dialog.updateHotwordVisibility();
				// 显示服务器费用
				parent.dialog.priceConfig = asrServer.getAsJsonObject().get("price").getAsJsonObject();
				parent.dialog.updatePriceDisplay();
				// 检查缓存的任务（七天内）
				JsonObject cache;
				// Requires authorization, the same user id and an age under 604800000 ms (7 × 24 ×
				// 3600 × 1000).
				if (AudioTools.isAuthorized(false)) {
					if ((cache = AppContext.getInstance().getCachedEntry(15)) != null) {
						if (cache.get("uid").getAsString().equals(AudioTools.getUid())
								&& System.currentTimeMillis() - cache.get("time").getAsLong() < 604800000L) {
							// 检查任务状态
							int[] taskStatus;
							// A status of 1, or any value of 1000 or more, shows the no-resume
							// hint; 2 offers resuming; any other value shows nothing, and the loop
							// ends in every case.
							if ((taskStatus = AsrRequest.pollStatus(
									parent.dialog.getRootPane().getName(),
									cache.get("tid").getAsString(),
									0,
									false
							))[0] == 1 || taskStatus[0] >= 1000) {
								parent.dialog.hintLabel.setText(UiStrings.noResumeText);
								parent.dialog.hintPanel.setVisible(true);
								break asr;
							}
							// 根据返回状态显示继续识别提示
							if (taskStatus[0] == 2) {
								String engineName = cache.get("eid").getAsString();
								// Falls back to the raw engine id when no panel carries that name.
								for (Component component : parent.dialog.serverListPanel.getComponents()) {
									if (component instanceof ServerItemPanel) {
										if (component.getName().equals(cache.get("eid").getAsString())) {
											engineName = ((ServerItemPanel) component).getServerName();
											break;
										}
									}
								}
								parent.dialog.hintLabel.setText(String.format(UiStrings.resumeFormat, engineName, parent.dialog.languages.languageName(cache.get("lan").getAsString())));
								parent.dialog.hintPanel.setVisible(true);
								// The task id is stored as the button's name, where
								// ConfirmClickListener and the focus choice below read it.
								parent.dialog.resumeButton.setName(cache.get("tid").getAsString());
								parent.dialog.resumeButton.setVisible(true);
							}
							// 退出循环
							break asr;
						}
					}
				}
				break asr;
			}
			parent.dialog.okButton.setEnabled(true);
			// The name is non-null only when a resumable task was found, so focus goes to Resume
			// in that case and to OK otherwise.
			if (parent.dialog.resumeButton.getName() != null) {
				parent.dialog.resumeButton.requestFocusInWindow();
			} else {
				parent.dialog.okButton.requestFocusInWindow();
			}
		}
	}
}
