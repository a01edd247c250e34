/*
 * Ends an AlignTask's polling when its progress entry is clicked, by setting the task's dismissed
 * flag and removing the entry.
 */
package app.align;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DismissListener extends MouseAdapter {
	private AlignTask task;
	
	DismissListener(AlignTask task) {
		this.task = task;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		this.task.dismissed = true;
		RequestIds.remove(this.task.taskId);
	}
}
