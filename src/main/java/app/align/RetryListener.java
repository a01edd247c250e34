/*
 * Runs one extra status poll for an AlignTask when its enabled entry is clicked, and removes the
 * entry if the result was imported.
 */
package app.align;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RetryListener extends MouseAdapter {
	private AlignTask task;
	
	RetryListener(AlignTask task) {
		this.task = task;
	}
	
	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getComponent().isEnabled()) {
			// The component's name reads "1" while the poll runs and "0" afterwards.
			e.getComponent().setName("1");
			final int status = task.queryStatus();
			if (status == 2)
				RequestIds.remove(this.task.taskId);
			e.getComponent().setName("0");
		}
	}
}
