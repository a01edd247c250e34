/*
 * Validates a press of OK. It refuses when no engine is listed or when the selected engine lacks
 * the chosen language, showing a message and leaving the dialog open. Otherwise it logs the
 * language, engine and cost text, marks the status OK_OPTION and closes the dialog.
 */
package app.asr.ui;

import Constants.AppStrings;
import Constants.UiStrings;
import logging.LogWriter;
import common.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * 开始识别按钮事件监听
 */
final class ConfirmActionListener implements ActionListener {
	private ServerSelectDialog dialog;

	ConfirmActionListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (dialog.serverListPanel.getComponentCount() == 0) {
			MessageBox.show(UiStrings.noServerAvailable);
			return;
		}
		if (!dialog.isLanguageSupported()) {
			MessageBox.show(UiStrings.unsupportedLanguageMessage);
			return;
		}
		// 记录日志
		LogWriter.write("⇨ " + AppStrings.logTag + " [" + UiStrings.languageLabel + " " + dialog.languageCombo.getSelectedItem() + "; " + UiStrings.engineLabel + " "
				+ dialog.getSelectedServerName() + "] [" + dialog.costLabel.getText() + "]");
		// 关闭窗口
		dialog.status = JOptionPane.OK_OPTION;
		// The status is set before dispose so that getStatus already reads OK_OPTION once the
		// dialog is gone.
		dialog.dispose();
	}
}
