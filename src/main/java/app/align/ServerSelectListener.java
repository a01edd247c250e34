/*
 * A released click selects its own row and clears every other ServerItemPanel under the same
 * parent, so after a click exactly one row is selected.
 */
package app.align;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ServerSelectListener extends MouseAdapter {
	
	private ServerItemPanel serverPanel;

	ServerSelectListener(ServerItemPanel serverPanel) {
		this.serverPanel = serverPanel;
	}
	
	@Override
	public final void mouseReleased(MouseEvent event) {
		this.serverPanel.setSelected(true);
		
		for (Component child : this.serverPanel.getParent().getComponents()) {
			if (child instanceof ServerItemPanel
					&& !child.equals(this.serverPanel)) {
				ServerItemPanel anotherServer = (ServerItemPanel)child;
				anotherServer.setSelected(false);
			}
		}
	}
}
