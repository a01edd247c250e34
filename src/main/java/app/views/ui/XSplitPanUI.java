package app.views.ui;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane whose divider can be drawn flat, without a border.
 */
public final class XSplitPanUI extends BasicSplitPaneUI {

	private boolean flat;

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	/**
	 * Only the divider made after setFlat(true) is flat; setting it later does not change a
	 * divider already made.
	 */
	@Override
	public BasicSplitPaneDivider createDefaultDivider() {
		BasicSplitPaneDivider divider = super.createDefaultDivider();
		if (flat) {
			divider.setBorder(BorderFactory.createEmptyBorder());
		}
		return divider;
	}
}
