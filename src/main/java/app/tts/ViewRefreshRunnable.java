/*
 * Queued on the event thread after each successful item, so the main window redraws with the new
 * audio.
 */
package app.tts;

import ui.MainWindow;

/**
 * 刷新配音后界面
 */
final class ViewRefreshRunnable implements Runnable {

    private ShortTtsTask task;

    ViewRefreshRunnable(ShortTtsTask t) {
        task = t;
    }

    @Override
    public final void run() {
        MainWindow.getInstance().refresh();
    }

}
