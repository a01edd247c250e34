/*
 * Starts the engine loader and the help-icon blink thread when the dialog opens. Both threads
 * reach the dialog through this listener's package-private dialog field.
 */
package app.asr.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 窗口事件监听
 */
final class DialogWindowListener extends WindowAdapter {
	ServerSelectDialog dialog;

	DialogWindowListener(ServerSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowOpened(WindowEvent e) {
		// 载入服务器列表
		new ServerLoaderThread(this).start();
		// 开启帮助图标闪烁线程
		new WarningBlinkThread(this).start();
	}
}
