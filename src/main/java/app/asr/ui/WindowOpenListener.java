/*
 * On first opening, starts InitThread to load engines and prices, then sets the item source. With
 * given items, the type combo is locked to one entry showing their count and the total is computed
 * directly; otherwise, checking the initially unchecked filter box fires FilterListener, which
 * computes the total.
 */
package app.asr.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;

final class WindowOpenListener extends WindowAdapter {
	VoiceDialog dialog;

	WindowOpenListener(VoiceDialog dialog) {
		this.dialog = dialog;
	}

	public final void windowOpened(WindowEvent event) {
		new InitThread(this).start();
		
		if(this.dialog.hasItems) {
			this.dialog.typeCombo.setModel(new DefaultComboBoxModel(new String[] {Constants.UiStrings.selectedItems + " ("+ this.dialog.items.size() +")"}));
			this.dialog.typeCombo.setEnabled(false);
			this.dialog.filterCheck.requestFocusInWindow();
			this.dialog.updateTotal();
		} else {
			this.dialog.filterCheck.setSelected(true);
		}
	}
}
