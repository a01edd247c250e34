/*
 * On open, starts loading the server voices, adapts the source mode and restarts the panel
 * animation. On close, stops and releases any preview clip.
 */
package app.tts;

import common.Colors;
import widgets.RoundedPanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogWindowListener extends
		WindowAdapter {
	VoiceSelectDialog dia;

	DialogWindowListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void windowOpened(WindowEvent e) {
		// 向服务器发起请求，获得地址列表
		new ServerLoadThread(this).start();
		// items stays null when the dialog received a null or empty list. In that case index 1,
		// all subtitles, is forced and locked.
		if (dia.items == null) {
			// 没有现成的原文台词限制
			dia.modeBox.setSelectedIndex(1);
			dia.modeBox.setEnabled(false);
		}
		if (dia.voicePanel instanceof RoundedPanel) {
			((RoundedPanel) dia.voicePanel).resetAnimation();
			((RoundedPanel) dia.voicePanel).startAnimation();
		}
		dia.previewArea.setForeground(Colors.textColor);
	}

	@Override
	public final void windowClosed(WindowEvent e) {
		if (dia.clip != null) {
			dia.clip.stop();
			dia.clip.close();
			dia.clip = null;
		}
	}
}
