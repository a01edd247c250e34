/*
 * Scrolls the main window to the bounds of whichever item AudioUploader holds as current when this
 * runs.
 */
package app.asr.ui;

import ui.MainWindow;

final class ScrollToCurrentRunnable implements Runnable {
    private AudioUploader owner;

    ScrollToCurrentRunnable(AudioUploader owner) {
        this.owner = owner;
    }

    public final void run() {
        MainWindow.getInstance().scrollRectToVisible(owner.current.getBounds());
    }
}
