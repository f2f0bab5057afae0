package nlk.base;

import javax.swing.ImageIcon;

/**
 * An ImageIcon made from the bytes of an image file.
 */
public class ExtImageIcon extends ImageIcon
{
	private static final long serialVersionUID = 1L;

	public ExtImageIcon(byte[] imageData)
	{
		super(imageData);
	}
}
