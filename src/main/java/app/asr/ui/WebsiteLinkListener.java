/*
 * A click on the help icon opens a fixed help web page, with Config.clientLang appended as the
 * client-lang query parameter.
 */
package app.asr.ui;

import Constants.Config;
import util.AppFiles;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WebsiteLinkListener extends MouseAdapter {
	private ServerSelectDialog dialog;

	WebsiteLinkListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		AppFiles.openUrl("http://vendor.example/auto-audio-transcription.html?client-lang=" + Config.clientLang);
	}
}
