package app.main;

import javax.swing.JProgressBar;

/**
 * The bar in the main window's status line that shows how far the editor's audio work has come.
 */
public final class ProgressOverlay extends JProgressBar {

	private static final ProgressOverlay instance = new ProgressOverlay();

	private ProgressOverlay() {
		// The range runs from 0 to 100, so setProgress(0.375f) gives 38.
		super(0, 100);
		// Hidden until setBusy(true).
		setVisible(false);
	}

	public static ProgressOverlay getInstance() {
		return instance;
	}

	/**
	 * A share from 0 to 1.
	 */
	public void setProgress(float share) {
		setValue(Math.round(share * 100));
	}

	public void setBusy(boolean busy) {
		setVisible(busy);
	}
}
