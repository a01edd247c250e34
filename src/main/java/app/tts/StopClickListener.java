/*
 * Mouse handler on a progress entry: a click sets the static stopRequested flag, which ends the
 * short TTS loop before its next item.
 */
package app.tts;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 停止短暂请求的进度监听器
 */
final class StopClickListener extends MouseAdapter {

    private ShortTtsTask task;

    StopClickListener(ShortTtsTask t) {
        task = t;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        task.stopRequested = true;
    }

}
