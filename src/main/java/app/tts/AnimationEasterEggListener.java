/*
 * Shows a fixed message box when the component it listens to is clicked exactly six times in quick
 * succession, and not on later clicks.
 */
package app.tts;

import common.MessageBox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AnimationEasterEggListener extends MouseAdapter {
  private AsrDialog owner;

  AnimationEasterEggListener(AsrDialog owner) {
    this.owner = owner;
  }

  public final void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 6)
          MessageBox.show("Animation inspired by FL-Studio Maximus, Salute!");
  }
}
