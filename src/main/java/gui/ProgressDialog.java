/*
 * Shows an icon label, a progress bar running from 0 to 100, a spinner and a cancel button in a
 * dialog owned by the main frame and centred on it. The caller drives it from outside: it sets the
 * icon and percent, starts the spinner through getSpinner, and hangs its own listener on
 * getCancelButton, since none is attached here. The spinner turns on a Swing Timer that only runs
 * between setSpinning(true) and setSpinning(false) or dispose.
 */
package gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import Constants.UiStrings;
import common.Colors;
import style.Fonts;
import ui.MainWindow;
import util.AppFiles;

/**
 * A small window that shows how far a batch has come while it runs: an icon, a spinner, a bar and
 * a cancel button. It does not block its caller.
 */
public final class ProgressDialog extends JDialog {

	private final Spinner spinner = new Spinner();
	private final JLabel icon = new JLabel();
	private final JProgressBar bar = new JProgressBar(0, 100);
	private final JButton cancelButton = new JButton(UiStrings.cancel);

	public ProgressDialog(String title) {
		super(MainWindow.getFrame(), title);
		icon.setFont(Fonts.iconFont.deriveFont(24f));
		icon.setForeground(Colors.accent);
		JPanel center = new JPanel(new BorderLayout(10, 0));
		center.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		center.add(icon, BorderLayout.WEST);
		center.add(bar, BorderLayout.CENTER);
		center.add(spinner, BorderLayout.EAST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancelButton);
		add(center, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setSize(380, 130);
		AppFiles.setupWindow(this);
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/** An icon of the FontAwesome family. */
	public void setIcon(String glyph) {
		icon.setText(glyph);
	}

	/** A percent from 0 to 100. */
	public void setProgress(int percent) {
		bar.setValue(percent);
	}

	/**
	 * The button has no listener of its own, so cancelling does nothing until the caller adds one.
	 */
	public JButton getCancelButton() {
		return cancelButton;
	}

	@Override
	public void dispose() {
		// Stops the spinner's timer first; otherwise it would keep firing and repainting after the
		// window is gone.
		spinner.setSpinning(false);
		super.dispose();
	}

	/**
	 * A turning arc.
	 */
	public static final class Spinner extends JComponent {

		private static final int FRAME_MS = 40;
		/**
		 * Fires turn on the event dispatch thread every FRAME_MS, but only once setSpinning(true)
		 * has started it.
		 */
		private final Timer timer = new Timer(FRAME_MS, event -> turn());
		private double angle;
		private int turnsPerMinute = 60;

		Spinner() {
			setPreferredSize(new Dimension(24, 24));
		}

		public void setSpinning(boolean spinning) {
			if (spinning) {
				timer.start();
			} else {
				timer.stop();
			}
		}

		/** The speed in turns a minute. */
		public void setSpeed(int turnsPerMinute) {
			this.turnsPerMinute = turnsPerMinute;
		}

		private void turn() {
			// Each frame adds 360 × turnsPerMinute × FRAME_MS / 60000 degrees. At 60 turns a
			// minute that is 14.4°, so a turn takes 25 frames, or one second. The modulo keeps the
			// angle in [0, 360).
			angle = (angle + 360.0 * turnsPerMinute * FRAME_MS / 60000) % 360;
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(3));
			g2.setColor(Colors.accent);
			int size = Math.min(getWidth(), getHeight()) - 4;
			// The arc spans 270° and leaves a gap so the turning shows. Java arcs run
			// counter-clockwise for positive angles, so a negated start angle turns the arc
			// clockwise as angle grows. Its size is the smaller side less 4 px, centred
			// vertically.
			g2.drawArc(2, (getHeight() - size) / 2, size, size, (int) -angle, 270);
		}
	}
}
