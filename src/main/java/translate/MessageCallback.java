package translate;

import common.MessageBox;

/**
 * Shows the result of a look-up in a message.
 */
public final class MessageCallback implements TranslationCallback {
	@Override
	public void onResult(String result) {
		// The message is modal, so it blocks the calling thread until the user closes it.
		MessageBox.show(result);
	}
}
