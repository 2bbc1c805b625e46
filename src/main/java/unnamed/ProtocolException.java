package unnamed;

import jimm.Jimm;

/**
 * A request the server could not take; fatal when the connection is lost with it.
 */
public final class ProtocolException extends Exception {

    public final boolean fatal;

    public ProtocolException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    /** Shows the error in the active chat, or else in an alert. */
    public static void handle(ProtocolException e) {
        if (Notifier.current != null && Notifier.current.isChatActive()) {
            Notifier.current.addMessage("error", e.getMessage(), null);
        } else {
            ChatCommands.getAlert().setString(e.getMessage());
            Jimm.getDisplay().setCurrent(ChatCommands.getAlert());
        }
    }
}
