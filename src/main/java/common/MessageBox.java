package common;

import javax.swing.JOptionPane;

import ui.MainWindow;

/**
 * A message to the user over the main window.
 */
public final class MessageBox {
	public static void show(String message) {
		// Before a frame is set, the owner is null and the message is centred on the screen
		// instead.
		JOptionPane.showMessageDialog(MainWindow.getFrame(), message);
	}
}
