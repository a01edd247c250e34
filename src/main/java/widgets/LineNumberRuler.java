/*
 * Draws a numbered gutter for a JTextArea, one number per document line. It repaints when the
 * caret moves and revalidates when the document changes, so its height follows the area. Painting
 * walks the document's root element line by line and places each number at that line's view
 * position. Each number's colour comes from the line's counted length, the caret line and the
 * foreground. The colour, count mode and limit setters only store values, so a change shows on the
 * next repaint.
 */
package widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import common.Colors;

/**
 * The line numbers beside a text area. The caret's line is drawn in the current line colour, and a
 * line longer than the limit in the warning colour.
 */
public final class LineNumberRuler extends JComponent {

	private final JTextArea area;
	private Color currentLineColor = Colors.accent;
	private CountMode countMode = CountMode.CHARACTERS;
	/**
	 * With the default of Integer.MAX_VALUE no count can exceed the limit, so no line is drawn in
	 * the warning colour until setLimit is called.
	 */
	private int limit = Integer.MAX_VALUE;

	public LineNumberRuler(JTextArea area) {
		this.area = area;
		setFont(area.getFont());
		// A caret move only changes which line is highlighted, so a repaint is enough; document
		// edits also need revalidate because the line count and the area's height can change.
		area.addCaretListener(event -> repaint());
		area.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				refresh();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				refresh();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				refresh();
			}
		});
	}

	private void refresh() {
		revalidate();
		repaint();
	}

	public void setCurrentLineColor(Color color) {
		currentLineColor = color;
	}

	public void setCountMode(CountMode mode) {
		countMode = mode;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics metrics = getFontMetrics(getFont());
		// The width fits four digits plus 10 pixels of padding; the height copies the area's
		// preferred height so the ruler stays as tall as the text.
		return new Dimension(metrics.stringWidth("0000") + 10, area.getPreferredSize().height);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		FontMetrics metrics = g.getFontMetrics(getFont());
		Element root = area.getDocument().getDefaultRootElement();
		int caretLine = root.getElementIndex(area.getCaretPosition());
		for (int line = 0; line < root.getElementCount(); line++) {
			Element element = root.getElement(line);
			try {
				// modelToView2D can return null while the area has no size yet, which throws here;
				// that and BadLocationException are caught below, and painting stops for the
				// remaining lines.
				int y = area.modelToView2D(element.getStartOffset()).getBounds().y + metrics.getAscent();
				// The minus one drops the line-ending character each line element covers; for
				// example "abc\n" spans offsets 0 to 4, giving 3.
				int length = element.getEndOffset() - element.getStartOffset() - 1;
				// The warning colour wins over the caret highlight: with a limit of 40, a
				// 42-character caret line is drawn in the warning colour.
				g.setColor(count(length) > limit ? Colors.warningColor : line == caretLine ? currentLineColor : getForeground());
				String number = Integer.toString(line + 1);
				// Numbers are right-aligned with a 5-pixel right margin.
				g.drawString(number, getWidth() - metrics.stringWidth(number) - 5, y);
			} catch (BadLocationException | NullPointerException e) {
				return;
			}
		}
	}

	private int count(int characters) {
		return countMode == CountMode.CHARACTERS ? characters : 0;
	}
}
