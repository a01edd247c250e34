/*
 * Makes engine selection exclusive. On mouse release the clicked panel is selected and every other
 * ServerItemPanel under the same parent is cleared, while non-panel siblings such as the heading
 * label are skipped.
 */
package app.asr.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 服务器选择面板事件监听器
 */
final class ItemSelectListener extends MouseAdapter {
	private ServerItemPanel item;

	ItemSelectListener(ServerItemPanel item) {
		this.item = item;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		item.setSelected(true);
		for (Component component : item.getParent().getComponents()) {
			if (component instanceof ServerItemPanel) {
				if (!component.equals(item)) {
					((ServerItemPanel) component).setSelected(false);
				}
			}
		}
	}
}
