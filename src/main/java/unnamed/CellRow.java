/*
 * Holds a row of list entries and draws them side by side, one cell per entry. drawRow splits the
 * span between left and right into cells. For each entry it resets the shared CellStyle, lets the
 * CellBinder fill it, and applies indentation. It highlights the selected cell, then places icons
 * inward from both edges and clips the text to the gap left between them. The only result it
 * returns is the selected entry's text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class CellRow
{
    final Vector items = new Vector();
    
    protected CellRow()
    {
            
    }
    
    protected final CellRow addItem(final ListEntry item)
    {
        this.items.addElement(item);
        return this;
    }
    
    /**
     * An index outside 0..size-1 gives null rather than throwing.
     */
    protected final ListEntry getItem(final int index)
    {
        if (index < 0 || index >= items.size())
        {
                return null;
        }
        return (ListEntry)this.items.elementAt(index);
    }

    /**
     * selectedIndex counts cells within this row. The row needs at least one item, because the
     * first item's fixed flag is read. left moves forward by one cell on each pass of the loop.
     */
    protected final String drawRow(
            final Graphics graphics,
            final CellStyle style,
            final CellBinder binder,
            int left,
            final int top,
            final int right,
            final int bottom,
            final int lineSize,
            final int fontSize,
            final int selectedIndex,
            final boolean selEnabled,
            final int gradcolor,
            final int overlay,
            final int decorcolor,
            final int incr,
            final boolean tree,
            final boolean groupRight,
            final int columns
    )
    {
            String selectedText = null;
        int cellWidth = (right-left);
        int i = 0;
        final int size = this.items.size();
        // Cells share the span equally unless the first entry is fixed, in which case each cell is
        // the full span wide. With left 0, right 240 and 3 columns, each cell is 80 wide: 0-80,
        // 80-160 and 160-240. Integer division drops any remainder, so with right 241 the last
        // pixel is left unused.
        if ( ! getItem(0).fixed )
        {
            cellWidth = (right-left)/columns;
        }
            int left2 = left+cellWidth;
            while (i < size) 
            {
                    // One CellStyle object is reused for every cell, so it is reset before binding
                    // to stop the previous entry's icons or text from carrying over.
                    style.reset();
                    ListEntry entry = getItem(i);

                    binder.bind(entry, style);

                    style.offsetX = entry.indent * incr;

                    if (selEnabled && selectedIndex == i)
                    {
                            selectedText = style.text;

                            // A zero overlay gives a gradient highlight; any other value gives a
                            // solid fill whose last argument is 0xff - overlay.
                            if (overlay == 0)
                            {
                                    Shading.drawGradient(graphics, left, top, left2 - left - 1, bottom - top, gradcolor, 0x10, -32, 0x20);
                            } else
                            {
                                    Shading.drawSolid(graphics, left, top, left2 - left - 1, bottom - top, gradcolor, -32, 0x00, 0xff - overlay);
                            }
                            graphics.setColor(decorcolor);
                            // The frame sits one pixel outside the highlight on the left and top.
                            graphics.drawRect(left-1, top-1, left2-left, bottom-top+1);
                    }

                    final Font font2 = Font.getFont(Font.FACE_SYSTEM, style.fontStyle, fontSize );
                    graphics.setFont(font2);
                    // right edge of the free space, shrinks as right-aligned icons are drawn
                    int right2 = left2;
                    graphics.setColor(style.foreground);
                    // left edge of the free space, starts after the indentation
                    int cursor = left + style.offsetX;
                    final int center = (top + bottom) / 2;
                    if (style.icon != null)
                    {
                        int padding = style.icon.getWidth() + 1;
                        style.icon.paintLeft(graphics, cursor + 1, center);
                        if (style.showLabel)
                        {
                            cursor += padding;
                            // The label is drawn one pixel left of the advanced cursor. The cursor
                            // then moves past the label width plus a 2-pixel gap.
                            graphics.drawString(style.label, cursor - 1, (top + bottom - lineSize) / 2, Graphics.TOP | Graphics.LEFT);
                            cursor += font2.stringWidth(style.label);
                            cursor += 2;
                        } 
                        else if (style.accessory != null)
                        {
                                style.accessory.paint(graphics, cursor, bottom);
                                cursor += padding;
                        } else
                        {
                                cursor += padding;
                        }
                    } else if (entry.getChildCount() > 0 && tree)
                    {
                        int imageContainerSize = lineSize * 2 / 3;
                        // The box is at least 7 pixels and is forced to an odd size so the centre
                        // line has equal margins. For lineSize 15: 15*2/3 = 10, made odd to 9,
                        // centre offset 4, and the dash runs from left+2 to left+6.
                        if (imageContainerSize < 7)
                                imageContainerSize = 7;
                        if (imageContainerSize % 2 == 0)
                                imageContainerSize -= 1;

                        int y = (top + bottom - imageContainerSize) / 2;
                        int c = graphics.getColor();
                        graphics.setColor(0x808080);
                        graphics.drawRect(left, y, imageContainerSize - 1, imageContainerSize - 1);
                        int cx = left + imageContainerSize / 2;
                        int cy = y + imageContainerSize / 2;
                        graphics.drawLine(left + 2, cy, left + imageContainerSize - 3, cy);
                        // A collapsed entry also gets the vertical stroke, which turns the minus
                        // sign into a plus.
                        if (!entry.isExpanded())
                        {
                                graphics.drawLine(cx, y + 2, cx, y + imageContainerSize - 3);
                        }
                        // Restores the colour set from style.foreground so the later icons and
                        // text use it.
                        graphics.setColor(c);
                        cursor += lineSize * 3 / 4;
                    }
                    // When groupRight is set, sideIcon is drawn later against the right edge
                    // instead of here.
                    if (!groupRight && style.sideIcon != null)
                    {
                        style.sideIcon.paintLeft(graphics, cursor, center);
                        cursor += style.sideIcon.getWidth();
                    }
                    if (style.prefixIcon != null)
                    {
                        style.prefixIcon.paintLeft(graphics, cursor, center);
                        cursor += style.prefixIcon.getWidth();
                    }
                    if (style.suffixIcon != null)
                    {
                        style.suffixIcon.paintLeft(graphics, cursor, center);
                        cursor += style.suffixIcon.getWidth();
                    }
                    // Right-side icons move right2 inward from the cell's right edge, so the text
                    // gap shrinks from both ends.
                    if (style.rightIcon != null)
                    {
                        style.rightIcon.paintRight(graphics, right2, center);
                        right2 -= style.rightIcon.getWidth();
                    }
                    if (groupRight && style.sideIcon != null)
                    {
                        style.sideIcon.paintRight(graphics, right2, center);
                        right2 -= style.sideIcon.getWidth();
                    }
                    if (style.text != null)
                    {
                        final int cx2 = graphics.getClipX();
                        final int cy2 = graphics.getClipY();
                        final int cw = graphics.getClipWidth();
                        final int ch = graphics.getClipHeight();
                        // Clips the text to the space between cursor and right2 so long text
                        // cannot run over icons or the next cell. The caller's clip is restored
                        // right after.
                        graphics.setClip(cursor, top, right2 - cursor, bottom - top);					
                        graphics.drawString(style.text, cursor + 1, (top + bottom - lineSize) / 2, Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(cx2, cy2, cw, ch);		
                    }

                    // Next one
                    left = left2;
                    left2 += cellWidth;
                    i++;
            }
            return selectedText;
    }
}
