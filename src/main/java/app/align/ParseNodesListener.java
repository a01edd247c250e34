package app.align;

import common.SubtitleItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import timeline.Timeline;

final class ParseNodesListener implements ActionListener {
	
	private VadTestDialog dialog;

	ParseNodesListener(VadTestDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		boolean success = false;
		if (!this.dialog.nodeInput.getText().isEmpty()) {
			// Tokens are split on runs of white space, and each one must parse as a long.
			String[] nodes = this.dialog.nodeInput.getText().trim().split("\\s+");
			System.out.println("node=" + nodes.length);
			// nodes come in start/end pairs
			long start = -1;
			long end = -1;
			try {
				for (String nodeString : nodes) {
					// -1 marks an empty slot, so a trailing start value without an end is dropped.
					if (start == -1) {
						start = Long.parseLong(nodeString);
					} else if (end == -1) {
						end = Long.parseLong(nodeString);
						// The item text is the end value.
						SubtitleItem subtitle = new SubtitleItem(nodeString);
						subtitle.start = start;
						subtitle.end = end;
						subtitle.type = 5;
						
						Timeline.getInstance().add(subtitle, 3, true);
						start = end = -1;
					}
				}
				// Input whose tokens all parse counts as success.
				success = true;
			} catch (NumberFormatException e) {
				// A token that is not a number fails the parse.
			}
		}
		if (success) {
			this.dialog.dispose();
		} else {
			this.dialog.statusLabel.setText("解析失败");
		}
	}
}
