/*
 * Cancels a speech job on click: sets the owner's flag that ends its polling loop and removes its
 * progress entry.
 */
package app.tts;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TaskCancelListener extends MouseAdapter
{
    private TranscribeTask owner;

    TaskCancelListener(TranscribeTask t)
    {
        owner = t;
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        owner.cancelled = true;
        RequestIds.remove(owner.progressId);
    }
}
