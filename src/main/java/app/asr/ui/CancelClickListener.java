/*
 * On click, stops the AsrRequest status polling through its volatile cancelled flag and removes
 * its progress entry.
 */
package app.asr.ui;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CancelClickListener extends MouseAdapter {
    private AsrRequest task;

    CancelClickListener(AsrRequest task) {
        this.task = task;
    }

    public final void mouseClicked(MouseEvent e) {
        task.cancelled = true;
        RequestIds.remove(task.progressId);
    }
}
