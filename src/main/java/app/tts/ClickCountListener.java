/*
 * Mouse listener on the voice list that shows a fixed message only when a click event reports a
 * click count of exactly 6.
 */
package app.tts;

import common.MessageBox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ClickCountListener extends
		MouseAdapter {
	private VoiceSelectDialog dia;

	ClickCountListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 6) {
			// 主动隐藏的彩蛋(前端UI)
			MessageBox.show(
					"Animation inspired by FL-Studio Maximus, Salute!");
		}
	}
}
