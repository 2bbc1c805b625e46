/*
 * Base for screens that paint themselves with an MIDP Graphics and react to pointer input;
 * subclasses must supply paint and onPointerReleased, while the other hooks do nothing by default.
 * A suspended flag gates attach, the only place that passes the screen to Display.show. resume
 * clears the flag, runs the onResume hook and then attaches again. Static helpers forward scaling
 * to Display and fill a rectangle topped by a translucent white band; command helpers update
 * Display.currentCommand.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen
{
    /**
     * Set by suspend and cleared by resume; while it is true, attach returns without showing the
     * screen.
     */
    private boolean suspended = false;
    
    public void onShow( )
    {}
    
    /**
     * Scratch pixel array for fillGradient, emptied again after each fill.
     */
    protected static int[] gradientBuffer = new int[0];

    public int getTicks()
    {
        return Display.getTicks();
    }
    
    public abstract void paint( Graphics g );
    
    public void onPointerDragged( int x, int y )
    {}
    
    public void onPointerPressed( int x, int y )
    {}
    
    public void update()
    {}
    
    public abstract void onPointerReleased( int x, int y );
    
    public void setRepaint(final boolean set)
    {
        Display.getCurrent().setRepaint(set);
    }

    public void attach()
    {
        if ( this.suspended )
        {
            return;
        }
        Display.show(this);
    }
    
    public static int scaleUp(int x)
    {
        return Display.scale( x, true );
    }
    
    public static int scaleBy(int x, boolean up )
    {
        return Display.scale( x, up );
    }
    
    /**
     * w and h act as right and bottom coordinates, so the filled area is (w - x) by (h - y). The
     * white band covers the top half, with at least 2 rows so that gradientSize - 1 is never zero.
     * For y = 10 and h = 50 the band has 20 rows, and alpha falls from 170 on row 0 to 170 -
     * 19*120/19 = 50 on row 19.
     */
    public static void fillGradient(Graphics g, int color, int x, int y, int w, int h)
    {
        int gradientSize = Math.max((h - y) / 2, 2);
        int width = w - x;

        g.setColor(color);
        g.fillRect(x, y, width, h - y);
        synchronized(gradientBuffer)
        {
        gradientBuffer = new int[width * gradientSize];
        for (int cy = gradientSize - 1; cy >= 0; --cy)
        {
                int alpha = 170 - (cy * 120 / (gradientSize - 1));
                int rgb = alpha << 24 | 0x00FFFFFF;

                int off = cy * width;
                for (int cx = width - 1; cx >= 0; --cx)
                {
                        gradientBuffer[off + cx] = rgb;
                }
        }

        g.drawRGB(gradientBuffer, 0, width, x, y, width, gradientSize, true);
        // Releases the band's pixels once they are drawn.
        gradientBuffer = new int[0];
        }
    }
    
    public final void suspend()
    {
        this.suspended = true;
    }
    
    protected void onResume()
    {}
    
    public final void resume()
    {
        // The flag must be cleared before attach runs, or attach would return early and the screen
        // would stay hidden.
        this.suspended = false;
        this.onResume();
        this.attach();
    }
    
    public final boolean isSuspended()
    {
        return this.suspended;
    }
    
    public void setCommand(Command command)
    {
        // Removing first means the command is not added twice, and it is recorded as current
        // before it is added back.
        Display.getCurrent().removeCommand(command);
        Display.currentCommand = command;
        Display.getCurrent().addCommand(command);
    }
    
    public static void removeCurrentCommand(Command command)
    {
        Display.currentCommand = null;
        Display.getCurrent().removeCommand(command);
    }
}
