/*
 * Paints a rounded rectangle in the background colour at an alpha that a Swing timer raises step
 * by step, giving a fade-in. resetAnimation drops the alpha to 0, and startAnimation starts the
 * ticks.
 */
package widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A panel with round corners, whose background fades in when its animation starts.
 */
public class RoundedPanel extends JPanel {

	private final int radius;
	private int alpha = 255;
	/**
	 * Each 30 ms tick adds 25 to alpha; from 0 it reaches 250 after ten ticks and is capped at 255
	 * on the eleventh, where the timer stops.
	 */
	private final Timer fade = new Timer(30, event -> fadeIn());

	public RoundedPanel(int radius) {
		this.radius = radius;
		// Non-opaque, so the area outside the rounded corners shows the parent.
		setOpaque(false);
	}

	/** Makes the background clear again. */
	public void resetAnimation() {
		fade.stop();
		alpha = 0;
		repaint();
	}

	/** Fades the background in. */
	public void startAnimation() {
		fade.start();
	}

	private void fadeIn() {
		alpha = Math.min(255, alpha + 25);
		if (alpha == 255) {
			fade.stop();
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing on a copy keeps the antialiasing hint from leaking into the caller's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color background = getBackground();
		g2.setColor(new Color(background.getRed(), background.getGreen(), background.getBlue(), alpha));
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius * 2, radius * 2);
		g2.dispose();
	}
}
