package widgets;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import common.Colors;
import style.Fonts;

/**
 * A button that shows an icon of the FontAwesome family; with highlight it takes the accent
 * colour while the mouse is over it.
 */
public final class IconButton extends JButton {

	public IconButton(String glyph, boolean highlight) {
		// The glyph is the button's text, and it shows as an icon only because of the icon font
		// set next.
		super(glyph);
		setFont(Fonts.iconFont);
		setFocusable(false);
		setContentAreaFilled(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		if (highlight) {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent event) {
					setForeground(Colors.accent);
				}

				@Override
				public void mouseExited(MouseEvent event) {
					// On exit the button takes the plain text colour, not whatever foreground it
					// had before.
					setForeground(Colors.textColor);
				}
			});
		}
	}

	public void setBorderVisible(boolean visible) {
		setBorderPainted(visible);
	}
}
