package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Holds the translated UI strings for one language. At class load it reads /langlist.lng, a short
 * count followed by UTF names, and makes the first name current. translate loads the current
 * language's table on first use. setLanguage switches only to a listed name and reloads at once.
 */
public final class LanguageBundle
{
	public static String[] languages;
	private static String currentLanguage;
	
	private static Hashtable table = null;
	private static byte[] text = new byte[0];
	
	static
	{
		try
		{
			InputStream is = (new Object()).getClass().getResourceAsStream("/langlist.lng");
			DataInputStream dis = new DataInputStream(is);
			int num = dis.readShort();
			languages = new String[num];
			for (int i = 0; i < num; i++)
			{
				languages[i] = dis.readUTF();
			}
			is.close();
			dis.close();
		}
		catch(Exception e)
		{
		}
		
		currentLanguage = languages[0];
	}
	
	public static void setLanguage(String prefix)
	{
		// Asking for the current language does no reload. An unknown name is ignored and the old
		// strings stay.
		if (  currentLanguage.equals(prefix) )
		{
			return;
		}
		
		
		for (int i=0; i < languages.length; i++)
		{
		    if ( languages[i].equals(prefix) )
		    {
		    	currentLanguage = new String(prefix);
		    	loadStrings();
		    	return;
		    }
		}		
    }
	
	/**
	 * Reads /<language>.lng as a count followed by name and value UTF pairs. All values are joined
	 * into one encoded text, and each name maps to its {offset, length} within it; for values of
	 * lengths 3 and 5, the second is stored as {3, 5}. Offsets and lengths are shorts, so they
	 * stay correct only while the joined text is under 32768 chars. If reading fails, the pairs
	 * read so far are kept.
	 */
	private synchronized static void loadStrings()
	{
		int index = 0;
		StringBuffer all = new StringBuffer();
		try
		{
			table = new Hashtable();				
			InputStream is = table.getClass().getResourceAsStream("/" + currentLanguage + ".lng");
			DataInputStream dis = new DataInputStream(is);
			int num = dis.readShort();
			for (int i = 0; i < num; i++)
			{
				String name = dis.readUTF();
				String value = dis.readUTF();
				short len = (short)value.length();
				table.put(name, new short[] { (short)index, len });
				all.append(value);
				index += len;
			}
			is.close();
		}
		catch(Exception e)
		{ // Failed to load the file.  That's OK.  It'll be empty instead.
		}
		text = TextCodec.encode( all.toString() );
	}

	public synchronized static String translate(String string)
	{
		if (table == null)
		{
			loadStrings();
		}
		if (string == null)
		{
			return null;
		}
		final short[] position = (short[])table.get(string);
		if (position != null)
		{
			final int off = position[0];
			final int len = position[1];
			return TextCodec.decode( text, off, len );
		}
		// Names that are not in the table come back unchanged.
		return string;
	}

	public synchronized static String translateEllipsis(String string)
	{
		final String translation = translate(string);
		return translation + "...";
	}
}
