/*
 * Reacts to the dialog window opening and closing. On open it starts a ServerLoader built with
 * this adapter, adds a character-counting line ruler beside the text, restarts the rounded panel's
 * animation, and seeds the start and end times from the application's current selection. On close
 * it stops and releases the preview clip, then counts down the dialog's latch so a waiting caller
 * resumes.
 */
package app.tts;

import common.Colors;

import Constants.Tooltips;

import widgets.CountMode;
import widgets.LineNumberRuler;
import widgets.RoundedPanel;

import app.main.AppContext;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindow extends WindowAdapter 
{
  AsrDialog dialog;

  MainWindow(AsrDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void windowOpened(WindowEvent e) 
  {
    ServerLoader loader = new ServerLoader(this);
    loader.start();

    // row header for the text area
    LineNumberRuler lineNumRuler = new LineNumberRuler(dialog.subtitleArea);
    lineNumRuler.setBackground(Colors.panelBackground);
    lineNumRuler.setForeground(Colors.muted);
    lineNumRuler.setCurrentLineColor(Colors.accent);
    lineNumRuler.setCountMode(CountMode.CHARACTERS);
    lineNumRuler.setLimit(200);
    lineNumRuler.setToolTipText(Tooltips.lineRuler);
    
    dialog.textScroll.setRowHeaderView(lineNumRuler);
    // The animation calls apply only when the results panel is a RoundedPanel, which the dialog's
    // constructor creates.
    if (dialog.resultsPanel instanceof RoundedPanel) {
        ((RoundedPanel) dialog.resultsPanel).resetAnimation();
        ((RoundedPanel) dialog.resultsPanel).startAnimation();
    }
    
    // initial start and end times
    if (AppContext.getInstance().getSelectionStart() > 0) {
      dialog.startField.setTime(AppContext.getInstance().getSelectionStart());
    }
    if (AppContext.getInstance().getSelectionEnd() > 0) {
      dialog.endField.setTime(AppContext.getInstance().getSelectionEnd());
    }
    // hints
    dialog.hintArea.setForeground(Colors.accent);
  }

  @Override
  public final void windowClosed(WindowEvent e) 
  {
    if (dialog.clip != null) {
      dialog.clip.stop();
      dialog.clip.close();
      // Clearing the field makes a later previewVoice create a fresh Clip instead of reusing the
      // closed one.
      dialog.clip = null;
    }

    // Counted down only when setLatch was called before the close.
    if (dialog.doneLatch != null) {
      dialog.doneLatch.countDown();
    }
  }
}
