/*
 * Callback that SampleDownloadTask calls once its samples are ready.
 */
package app.tts;

/**
 * 下载回调
 */
public interface DownloadCallback {

    void onFinished();

}
