/*
 * Fills one server panel's status and latency labels, using the panel's name as the server address
 * for every request.
 */
package app.align;

import Constants.UiStrings;

final class PingThread extends Thread {
	
	private ServerItemPanel serverPanel;

	PingThread(ServerItemPanel serverPanel) {
		this.serverPanel = serverPanel;
	}
	
	@Override
	public final void run() {
		this.serverPanel.statusLabel.setText(UiStrings.serverStatus +
				AlignTask.fetchServerStatus(this.serverPanel.getName()));
		
		// latency is the average of two further status requests
		long t0 = System.currentTimeMillis();
		AlignTask.fetchServerStatus(this.serverPanel.getName());
		AlignTask.fetchServerStatus(this.serverPanel.getName());
		// Example: if the two requests together take 300 ms, t1 - t0 is 300 and the label shows
		// 150ms.
		long t1 = System.currentTimeMillis();
		this.serverPanel.latencyLabel.setText(UiStrings.latency + ((t1 - t0) / 2) + "ms");
	}
}
