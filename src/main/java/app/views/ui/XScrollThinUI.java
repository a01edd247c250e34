/*
 * A Swing look for a thin scroll bar. Both arrow buttons have zero size, the track is left
 * unpainted, and only a rounded thumb is drawn.
 */
package app.views.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

import common.Colors;

/**
 * A thin scroll bar: a rounded thumb and no arrow buttons.
 */
public final class XScrollThinUI extends BasicScrollBarUI {

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return noButton();
	}

	private static JButton noButton() {
		JButton button = new JButton();
		// A 0×0 preferred size means the arrows take up no room.
		button.setPreferredSize(new Dimension(0, 0));
		return button;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle bounds) {
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle bounds) {
		g.setColor(Colors.borderColor);
		// The thumb is inset 2 px on each side with 6 px corners, so a 12 px wide bar gets an 8 px
		// thumb.
		g.fillRoundRect(bounds.x + 2, bounds.y + 2, bounds.width - 4, bounds.height - 4, 6, 6);
	}
}
