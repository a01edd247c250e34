/*
 * Opens the help page when the help icon is clicked, passing Config.clientLang as a query
 * parameter so the page matches the client language.
 */
package app.asr.ui;

import Constants.Config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HelpLinkListener extends MouseAdapter {
	private VoiceDialog dialog;

	HelpLinkListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void mouseClicked(MouseEvent event) {
		util.AppFiles.openUrl("http://help.example/auto-speech-recognition.html?client-lang=" + Config.clientLang);
	}
}
