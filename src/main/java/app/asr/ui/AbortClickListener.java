/*
 * Sets the shared abort flag that the AudioUploader item loop checks before each next item.
 */
package app.asr.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AbortClickListener extends MouseAdapter {
    private AudioUploader owner;

    AbortClickListener(AudioUploader owner) {
        this.owner = owner;
    }

    public final void mouseClicked(MouseEvent e) {
        owner.aborted = true;
    }
}
