package nlk.base;

import java.awt.Color;

/**
 * A color whose text form is "red,green,blue,alpha", as CXL writes it.
 */
public class ExtColor extends Color
{
	private static final long serialVersionUID = 1L;

	public ExtColor(int r, int g, int b, int a)
	{
		super(r, g, b, a);
	}

	/**
	 * Reads "r,g,b" or "r,g,b,a"; "none" gives a fully transparent color.
	 */
	public static ExtColor valueOf(String s) throws NumberFormatException
	{
		if (s.trim().equalsIgnoreCase("none"))
			return new ExtColor(255, 255, 255, 0);
		String[] parts = s.split(",");
		int a = (parts.length > 3) ? Integer.parseInt(parts[3].trim()) : 255;
		return new ExtColor(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
			Integer.parseInt(parts[2].trim()), a);
	}

	public String toString()
	{
		return getRed() + "," + getGreen() + "," + getBlue() + "," + getAlpha();
	}
}
