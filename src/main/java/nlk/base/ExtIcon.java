package nlk.base;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An image icon kept as the bytes of its image file, so that it can be stored with a style sheet.
 */
public class ExtIcon implements Icon, Serializable
{
	private static final long serialVersionUID = 1L;

	protected byte[] _imageData;
	protected transient ImageIcon _icon = null;

	public ExtIcon(byte[] imageData)
	{
		_imageData = imageData;
	}

	public byte[] getImageData()
	{
		return _imageData;
	}

	public Image getImage()
	{
		if (_icon == null)
			_icon = new ImageIcon(_imageData);
		return _icon.getImage();
	}

	public int getIconWidth()
	{
		getImage();
		return _icon.getIconWidth();
	}

	public int getIconHeight()
	{
		getImage();
		return _icon.getIconHeight();
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.drawImage(getImage(), x, y, c);
	}
}
