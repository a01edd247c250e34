/*
 * Exercises the static RequestIds registry behind the progress list. create returns an id mapped
 * to an Entry that is added to the shared panel, and the static setters change that entry by its
 * id. Close clicks are sent straight to the control's first mouse listener, as a user's click
 * would reach it.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import common.Colors;

class RequestIdsTest {

	@Test
	void anEntryIsCreatedUpdatedAndRemoved() {
		String id = RequestIds.create("Align", false, null);
		RequestIds.Entry entry = RequestIds.entries.get(id);
		assertTrue(entry.getParent() == RequestIds.getInstance());
		// A new entry hides its close control until it fails or is given a click listener.
		assertFalse(entry.close.isVisible());

		RequestIds.setText(id, "Uploading");
		// A progress of -1 makes the bar indeterminate, and a real value turns that off again.
		RequestIds.setProgress(id, -1);
		assertEquals("Uploading", entry.text.getText());
		assertTrue(entry.bar.isIndeterminate());
		RequestIds.setProgress(id, 40);
		assertFalse(entry.bar.isIndeterminate());
		assertEquals(40, entry.bar.getValue());

		RequestIds.setFailed(id, true);
		// After setFailed and state 1, the close control shows and the text turns to the warning
		// colour.
		RequestIds.setState(id, 1);
		assertTrue(entry.close.isVisible());
		assertEquals(Colors.warningColor, entry.text.getForeground());

		// a failed entry without a listener closes itself from its close control
		entry.close.getMouseListeners()[0].mouseClicked(new MouseEvent(entry.close, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertFalse(RequestIds.entries.containsKey(id));
		assertEquals(0, RequestIds.getInstance().getComponentCount());
	}

	@Test
	void theCloseControlCallsItsListenerAndTheActionLinkShows() {
		String id = RequestIds.create("-", false, null);
		RequestIds.Entry entry = RequestIds.entries.get(id);
		boolean[] clicked = new boolean[2];
		RequestIds.setClickListener(id, new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clicked[0] = true;
			}
		});
		RequestIds.setAction(id, new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clicked[1] = true;
			}
		}, "Check again");
		assertTrue(entry.close.isVisible());
		assertEquals("Check again", entry.action.getText());

		entry.close.getMouseListeners()[0].mouseClicked(new MouseEvent(entry.close, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		entry.action.getMouseListeners()[0].mouseClicked(new MouseEvent(entry.action, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertTrue(clicked[0] && clicked[1]);
		// With a listener set, clicking close calls the listener and keeps the entry; only remove
		// takes the entry away.
		assertTrue(RequestIds.entries.containsKey(id));

		RequestIds.setClickListener(id, null);
		assertFalse(entry.close.isVisible());
		RequestIds.remove(id);
		assertFalse(RequestIds.entries.containsKey(id));
	}
}
