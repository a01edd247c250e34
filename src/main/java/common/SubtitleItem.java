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
		// A null text becomes empty, so getText on a new item never meets null.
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

	/**
	 * The file of the item's own audio; fresh gives it a new name, so that audio still in use is
	 * not overwritten.
	 */
	public File getAudioFile(boolean fresh) {
		// A name is drawn once and kept until fresh asks for a new one.
		if (fresh || audioFile == null) {
			audioFile = AppFiles.getFile("audio", UUID.randomUUID() + ".wav");
		}
		return audioFile;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public void setAudioLoaded(boolean loaded) {
		audioLoaded = loaded;
	}

	/** The length of the item's audio in ms. */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** The waveform of the item's audio, one peak from 0 to 127 a step. */
	public void setPeaks(byte[] peaks) {
		this.peaks = peaks;
		repaint();
	}

	/**
	 * Clears the timing and the waveform of the item's audio.
	 */
	public void reset() {
		// Only the timing and the waveform are cleared; hasAudio and audioLoaded keep their
		// values.
		duration = 0;
		audioStart = 0;
		peaks = null;
	}

	/**
	 * Where the item's audio starts, in ms from the item's start.
	 */
	public void setStart(long audioStart) {
		this.audioStart = audioStart;
	}

	@Override
	public int compareTo(SubtitleItem other) {
		// Items are ordered by start alone, so two items with the same start compare as equal.
		return Long.compare(start, other.start);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Colors.forIndex(type));
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
		// The waveform needs peaks, a length and a positive span; otherwise the scale below would
		// divide by zero.
		if (peaks != null && duration > 0 && end > start) {
			g2.setColor(Colors.neutral);
			// The scale is in pixels per ms: an item 200 px wide that lasts 4000 ms gives 0.05.
			double scale = (double) getWidth() / (end - start);
			int middle = getHeight() * 2 / 3, x0 = (int) (audioStart * scale);
			for (int i = 0; i < peaks.length; i++) {
				// Peak i sits i*duration/peaks.length ms after the audio start; the long stops
				// i*duration from overflowing. With 100 peaks over 2000 ms, peak 50 is at 1000 ms,
				// which is 50 px at 0.05. A peak of 127 on a 38 px item is 127*38/400 = 12 px each
				// way.
				int x = x0 + (int) ((long) i * duration / peaks.length * scale), height = peaks[i] * getHeight() / 400;
				g2.drawLine(x, middle - height, x, middle + height);
			}
		}
		// The text is drawn last so it sits above the fill and the waveform.
		g2.setColor(Colors.textColor);
		g2.drawString(getText(true, null), 4, 14);
	}
}
