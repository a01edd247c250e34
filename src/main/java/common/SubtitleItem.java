package common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.util.UUID;

import javax.swing.JComponent;

import util.AppFiles;

/**
 * One subtitle on the timeline, drawn from its start to its end, with the waveform of its own
 * audio when it has one.
 */
public class SubtitleItem extends JComponent implements Comparable<SubtitleItem> {

	public long start;
	public long end;
	/** The subtitle's track type, which also picks its colour. */
	public int type;

	private String text;
	private File audioFile;
	private boolean hasAudio;
	private boolean audioLoaded;
	private int duration;
	private long audioStart;
	private byte[] peaks;

	public SubtitleItem(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * The text; with joinLines its line breaks become spaces. An empty text gives ifEmpty when that
	 * is not null.
	 */
	public String getText(boolean joinLines, String ifEmpty) {
		String value = joinLines ? text.replace('\n', ' ') : text;
		return value.isEmpty() && ifEmpty != null ? ifEmpty : value;
	}

	public void setText(String text) {
		this.text = text;
		setToolTipText(text);
		repaint();
	}

	@Override
	public int compareTo(SubtitleItem other) {
		return Long.compare(start, other.start);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Colors.forIndex(type));
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
		g2.setColor(Colors.textColor);
		g2.drawString(getText(true, null), 4, 14);
	}
}
