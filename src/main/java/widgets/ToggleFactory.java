/*
 * Builds radio buttons, check boxes and panels that are non-opaque, so the parent's background
 * shows through. The toggles are also kept out of keyboard focus.
 */
package widgets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Toggles and panels in the flat look of the dialogs.
 */
public final class ToggleFactory {

	public static JRadioButton createRadioButton(String text) {
		JRadioButton button = new JRadioButton(text);
		button.setFocusable(false);
		button.setOpaque(false);
		return button;
	}

	public static JCheckBox checkBox(String text) {
		JCheckBox box = new JCheckBox(text);
		box.setFocusable(false);
		box.setOpaque(false);
		return box;
	}

	public static JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		return panel;
	}
}
