/*
 * When the voice sample download finishes, sets the voice list's component name to "wavok".
 */
package app.tts;

final class VoiceReadyCallback implements
		DownloadCallback {
	private ServerLoadThread owner;

	VoiceReadyCallback(ServerLoadThread l) {
		owner = l;
	}

	@Override
	public final void onFinished() {
		owner.owner.dia.voiceList
				.setName("wavok");
	}
}
