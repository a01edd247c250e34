/*
 * Draws the timeline as a panel with no layout manager. doLayout places each SubtitleItem by its
 * start, end and "row" client property at 50 px a second. addImpl attaches a shared click listener
 * to every added component, which keeps an ordered, duplicate-free selection list. Clicks on the
 * bare panel move the Timeline's cursor instead. The ruler is painted under the children, and the
 * selection outlines and red cursor line over them.
 */
package ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

import common.Colors;
import common.SubtitleItem;
import timeline.Timeline;

/**
 * The timeline view: each subtitle item stands from its start to its end on its row. A click on an
 * item selects it, a shift-click adds it to the selection, and a click on the empty timeline sets
 * the cursor.
 */
public final class MainWindow extends JPanel {

	/**
	 * Converts ms to pixels: an item from 2500 ms to 4000 ms sits at x 125 and is 75 px wide.
	 */
	static final int PIXELS_PER_SECOND = 50;
	static final int ROW_HEIGHT = 44;
	static final int RULER_HEIGHT = 18;

	private static MainWindow instance;
	private static JFrame frame;

	private final ArrayList<SubtitleItem> selection = new ArrayList<>();

	/**
	 * Casts the event's component, so it holds only for SubtitleItem components. addImpl attaches
	 * it to every component added to this panel.
	 */
	private final MouseAdapter itemClick = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent event) {
			SubtitleItem item = (SubtitleItem) event.getComponent();
			if (event.isShiftDown()) {
				addSelection(item);
			} else {
				setSelection(item);
			}
		}
	};

	private MainWindow() {
		setLayout(null);
		setBackground(Colors.panelBackground);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// Maps pixels back to ms: a click at x 125 sets the cursor to 2500 ms. A click on
				// an item reaches the item's own listener, not this one.
				Timeline.getInstance().setSelection(event.getX() * 1000L / PIXELS_PER_SECOND);
				repaint();
			}
		});
	}

	/**
	 * Creates the single panel on first use; the lock keeps two threads from building two of them.
	 */
	public static synchronized MainWindow getInstance() {
		if (instance == null) {
			instance = new MainWindow();
		}
		return instance;
	}

	public static JFrame getFrame() {
		// Null until setFrame has been called, and dialogs use it as their owner and centre.
		return frame;
	}

	public static void setFrame(JFrame mainFrame) {
		frame = mainFrame;
	}

	public void refresh() {
		revalidate();
		repaint();
	}

	/**
	 * Makes the item the only selected one; null clears the selection.
	 */
	public void setSelection(SubtitleItem item) {
		selection.clear();
		if (item != null) {
			selection.add(item);
		}
		repaint();
	}

	public void addSelection(SubtitleItem item) {
		// Keeps each item in the list only once, however often it is shift-clicked.
		if (!selection.contains(item)) {
			selection.add(item);
		}
		repaint();
	}

	/**
	 * The selected items, in the order they were selected.
	 */
	public ArrayList<SubtitleItem> getSelection() {
		// A copy, so callers and paintChildren can iterate while clicks change the selection.
		return new ArrayList<>(selection);
	}

	@Override
	protected void addImpl(Component component, Object constraints, int index) {
		super.addImpl(component, constraints, index);
		component.addMouseListener(itemClick);
		refresh();
	}

	@Override
	public void doLayout() {
		for (Component component : getComponents()) {
			if (component instanceof SubtitleItem) {
				SubtitleItem item = (SubtitleItem) component;
				Object row = item.getClientProperty("row");
				int x = (int) (item.start * PIXELS_PER_SECOND / 1000);
				// The minimum of 2 px keeps a zero-length item visible and clickable.
				int width = Math.max(2, (int) ((item.end - item.start) * PIXELS_PER_SECOND / 1000));
				// An item without a row goes on row 0. Row 1 with start 2500 ms and end 4000 ms
				// gives bounds (125, 66, 75, 38).
				item.setBounds(x, RULER_HEIGHT + 4 + (row == null ? 0 : (Integer) row) * ROW_HEIGHT, width, ROW_HEIGHT - 6);
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Width follows the timeline length (60 s gives 3000 px). Height leaves room for the ruler
		// and four rows: 18 + 176 + 8 = 202 px.
		return new Dimension(Timeline.getInstance().lengthSeconds * PIXELS_PER_SECOND, RULER_HEIGHT + 4 * ROW_HEIGHT + 8);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Colors.muted);
		for (int second = 0; second <= Timeline.getInstance().lengthSeconds; second++) {
			int x = second * PIXELS_PER_SECOND;
			// A tick each second, with a longer tick and a label every fifth second.
			g.drawLine(x, RULER_HEIGHT - (second % 5 == 0 ? 8 : 4), x, RULER_HEIGHT);
			if (second % 5 == 0) {
				g.drawString(second + "s", x + 2, 11);
			}
		}
	}

	@Override
	protected void paintChildren(Graphics g) {
		// Children are painted first, so the outlines and the cursor lie on top of the items.
		super.paintChildren(g);
		g.setColor(Colors.accent);
		for (SubtitleItem item : getSelection()) {
			Rectangle bounds = item.getBounds();
			g.drawRect(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);
		}
		int cursor = (int) (Timeline.getInstance().getSelection() * PIXELS_PER_SECOND / 1000);
		g.setColor(Color.RED);
		g.drawLine(cursor, 0, cursor, getHeight());
	}
}
