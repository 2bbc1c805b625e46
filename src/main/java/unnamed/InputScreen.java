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
  private Command okCommand = Commands.okCommand;
  private Command cancelCommand = Commands.cancelCommand;
  private Displayable previous;

  public InputScreen(Displayable d) {
    // Masked entry of at most 20 chars.
    textBox = new TextBox("", "", 20, TextField.PASSWORD);
    this.previous = d;
    textBox.setTitle(Strings.get("23"));
    textBox.addCommand(okCommand);
    textBox.addCommand(cancelCommand);
    textBox.setCommandListener(this);
  }

  public final void show(boolean reconnect) 
  {
    // An empty stored value skips the prompt entirely.
    if (Settings.getString(38).length() > 0) 
    {
      textBox.setString("");
      Jimm.setDisplay((Object) textBox);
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
      // Reconnect restarts in the mode stored under 91.
      Jimm.instance().mode = Settings.getValue(91);
      Jimm.instance().start();
      return;
    }     

    if (Connection.isConnected()) 
    {
      Connection.disconnect();
    } 
    else 
    {
      Jimm.mainCanvas().showMain();
    }
  }

  public final void commandAction(Command c, Displayable d) 
  {
    // A match leaves the screen. Otherwise the app exits when idle and disconnected, or the
    // previous screen is shown.
    if ((c == okCommand)
            && Settings.getString(38).equals(textBox.getString()))
      leave((Settings.isEnabled(138)
              && !Connection.isConnected()));
    else if (!Jimm.instance().isBusy() && !Connection.isConnected()) {
      try {
        Jimm.midlet.destroyApp(true);
      } catch (MIDletStateChangeException e) {
        // If destroyApp refuses, the password box stays on screen.
        return;
      }
    }
    else
      Jimm.setDisplay((Object) previous);
  }
}
