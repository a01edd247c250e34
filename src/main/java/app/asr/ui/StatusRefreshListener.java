/*
 * On a click on an enabled component, polls the AsrRequest task once on the calling thread and
 * imports the result, removing the progress entry once the task is done. The component's name is
 * "1" during the poll and "0" afterwards.
 */
package app.asr.ui;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class StatusRefreshListener extends MouseAdapter {
    private AsrRequest task;

    StatusRefreshListener(AsrRequest task) {
        this.task = task;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getComponent().isEnabled()) {
            e.getComponent().setName("1");
            int[] statusCode = AsrRequest.pollStatus(task.getParams().get("domain").getAsString(), task.taskId, 0, true);
            if (statusCode[0] == 2)
                RequestIds.remove(task.progressId);
            e.getComponent().setName("0");
        }
    }
}
