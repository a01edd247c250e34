/*
 * Runs on the event thread and scrolls the main window until the task's current item is visible.
 */
package app.tts;

import ui.MainWindow;

/**
 * 自动滚动到当前字幕
 */
final class ScrollToTargetRunnable implements Runnable {

    private ShortTtsTask task;

    ScrollToTargetRunnable(ShortTtsTask t) {
        task = t;
    }

    @Override
    public final void run() {
        MainWindow.getInstance().scrollRectToVisible(task.currentItem.getBounds());
    }

}
