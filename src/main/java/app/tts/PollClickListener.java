/*
 * Re-checks a speech job's status on click: one status query for the owning task, removing its
 * progress entry on success.
 */
package app.tts;

import ui.RequestIds;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PollClickListener extends MouseAdapter
{
    private TranscribeTask owner;

    PollClickListener(TranscribeTask t)
    {
        owner = t;
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {
        if (e.getComponent().isEnabled())
        {
            // The name is "1" while the blocking query runs and "0" once it returns.
            e.getComponent().setName("1");
            int[] status = TranscribeTask.queryStatus(owner.getParams(), true);
            if (status[0] == 2)
            {
                RequestIds.remove(owner.progressId);
            }
            e.getComponent().setName("0");
        }
    }
}
