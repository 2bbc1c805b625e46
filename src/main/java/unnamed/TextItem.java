package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A list cell's content, either an icon or a text, with its size cached. styleColor keeps the font
 * style in its top byte and an RGB colour in its low 24 bits. cachedSize keeps the text width in
 * its high 16 bits and the height in its low 16, where 0 means not yet measured.
 */
final class TextItem
{
	public String text;
	public Icon icon;
	int styleColor = 0;
	private int cachedSize = 0;


	public final int getHeight(final int fontSize)
	{
		// An icon takes priority over text, and its size gets one extra pixel.
		if (icon != null)
		{
			return icon.getHeight() + 1;
		}
		if (text == null)
		{
			return 0;
		}

		// Once stored, this height is returned whatever fontSize is passed later.
		if ((this.cachedSize & 0x0000FFFF) == 0)
		{
			Font font = Font.getFont(Font.FACE_SYSTEM, this.styleColor >>> 24, fontSize);
			this.cachedSize = (this.cachedSize & 0xFFFF0000) | font.getHeight();
		}

		return this.cachedSize & 0x0000FFFF;
	}

	public final int getWidth(final int fontSize)
	{
		if (icon != null)
		{
			return icon.getWidth() + 1;
		}
		if (text == null)
		{
			return 0;
		}

		if ((this.cachedSize & 0xFFFF0000) == 0)
		{
			Font font = Font.getFont(Font.FACE_SYSTEM, this.styleColor >>> 24, fontSize);
			this.cachedSize = (this.cachedSize & 0x0000FFFF) | ((font.stringWidth(text) << 16) & 0xFFFF0000);
		}

		return (this.cachedSize >> 16) & 0x0000FFFF;
	}

	public final void setColor(final int color)
	{
		// Replaces only the RGB and keeps the style byte, so 0x01000000 with color 0xFF0000
		// becomes 0x01FF0000.
		this.styleColor = (this.styleColor & 0xFF000000) | (color & 0x00FFFFFF);
	}
}
