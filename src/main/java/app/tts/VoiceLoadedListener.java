/*
 * When the sample download finishes, tells the loader's dialog that the WAV is ready.
 */
package app.tts;

final class VoiceLoadedListener implements DownloadCallback {
  private ServerLoader loader;

  VoiceLoadedListener(ServerLoader loader) {
    this.loader = loader;
  }

  public final void onFinished() {
      loader.owner.dialog.markWavReady();
  }
}
