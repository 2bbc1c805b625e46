/*
 * Gates leaving or restarting behind a masked entry that must equal FeatureCheck.getString(38); if
 * that string is empty, show skips the prompt and calls leave at once. commandAction calls leave
 * only after a matching OK; otherwise it ends the MIDlet or returns to the constructor's screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

import jimm.Jimm;

public final class InputScreen implements CommandListener {

  private TextBox textBox;
  private Command okCommand = Storage.ok;
  private Command cancelCommand = Storage.back;
  private Displayable previous;

  public InputScreen(Displayable d) {
    // Entries are masked and capped at 20 characters.
    textBox = new TextBox("", "", 20, TextField.PASSWORD);
    this.previous = d;
    textBox.setTitle(LanguageBundle.translate("23"));
    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);
    textBox.setCommandListener(this);
  }

  public final void show(boolean reconnect) 
  {
    if (FeatureCheck.getString(38).length() > 0) 
    {
      // Cleared so an earlier attempt is never prefilled.
      textBox.setString("");
      Jimm.show(textBox);
    } 
    else 
    {
      leave(reconnect);
    }
  }
  
  private static void leave(boolean reconnect) 
  {
    if (reconnect) 
    {
      // Mode is set before start so start runs in that mode.
      Jimm.instance().mode = FeatureCheck.getInt(91);
      Jimm.instance().start();
      return;
    }     

    if (Connection.isConnected()) 
    {
      Connection.disconnect();
    } 
    else 
    {
      Jimm.getRoster().show();
    }
  }

  public final void commandAction(Command c, Displayable d) 
  {
    // Cancel, or OK with a non-matching entry, falls through to the branches below.
    if ((c == okCommand)
            && FeatureCheck.getString(38).equals(textBox.getString()))
      leave((FeatureCheck.isEnabled(138)
              && !Connection.isConnected()));
    else if (!Jimm.instance().isBusy() && !Connection.isConnected()) {
      try {
        Jimm.midlet.destroyApp(true);
      } catch (MIDletStateChangeException e) {
        // If destroyApp refuses, nothing else happens and the current screen stays.
        return;
      }
    }
    else
      Jimm.show(previous);
  }
}
