package unnamed;

import java.util.TimerTask;

/**
 * Blinks the input line's cursor and commits its pending character in time.
 */
public final class BlinkTask extends TimerTask {

    private final TextEditor editor;

    public BlinkTask(TextEditor editor) {
        this.editor = editor;
    }

    public void run() {
        editor.tick();
        Display.getCurrent().repaint();
    }
}
