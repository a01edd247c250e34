/*
 * On any click on the help label, opens the help page through AppFiles.openUrl and passes
 * Config.clientLang as the client-lang query parameter.
 */
package app.align;

import Constants.Config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import util.AppFiles;

final class HelpLinkListener extends MouseAdapter {
	
	private AlignDialog dialog;

	HelpLinkListener(AlignDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {
		AppFiles.openUrl("http://www.captionist.example/auto-timing.html?client-lang=" + Config.clientLang);
	}
}
