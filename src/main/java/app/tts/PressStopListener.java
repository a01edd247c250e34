/*
 * Stops and closes the current preview clip when the mouse is pressed on the label this listener
 * is attached to. The clip field itself is kept.
 */
package app.tts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PressStopListener extends
		MouseAdapter {
	private VoiceSelectDialog dia;

	PressStopListener(VoiceSelectDialog voiceSelectDialog) {
		dia = voiceSelectDialog;
	}

	@Override
	public final void mousePressed(
			MouseEvent event) {
		if (dia.clip != null) {
			dia.clip.stop();
			dia.clip.close();
		}
	}
}
