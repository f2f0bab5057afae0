package nlk.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;

/**
 * Draws a graphical concept map with its styles: the background, the connections, then the nodes,
 * each BigNode before its members. The map either fills the component (fit to size, the default)
 * or is drawn at scale 1 from the map's top-left.
 */
public class SimpleCMapComp extends JComponent
{
	private static final long serialVersionUID = 1L;

	protected static final int MARGIN = 5;

	protected GraphicalConceptMap _gcm;
	protected transient DrawingContext _dc = null;
	protected boolean _bDrawHeadersAndFooters = false;
	protected boolean _bFitToSize = true;
	protected double _dScale = 1.0;
	protected double _dOriginX = 0;
	protected double _dOriginY = 0;

	public SimpleCMapComp(GraphicalConceptMap gcm)
	{
		_gcm = gcm;
	}

	public GraphicalConceptMap getGraphicalConceptMapRef()
	{
		return _gcm;
	}

	public DrawingContext getDrawingContext()
	{
		if (_dc == null)
			_dc = new DrawingContext(_gcm);
		return _dc;
	}

	/**
	 * Forgets what drawing computed; it is computed again when needed.
	 */
	public void cleanUpComputedData()
	{
		_dc = null;
	}

	public void drawHeadersAndFooters(boolean bDraw)
	{
		_bDrawHeadersAndFooters = bDraw;
	}

	/**
	 * With fit to size off, the map is drawn at scale 1 and the component's preferred size holds it.
	 */
	public void setFitToSize(boolean bFit)
	{
		_bFitToSize = bFit;
		revalidate();
	}

	public void redrawMap()
	{
		revalidate();
		repaint();
	}

	/**
	 * Works out the scale and the map point shown at the component's top-left.
	 */
	protected void updateTransform()
	{
		Rectangle2D b = _bFitToSize ? getDrawingBounds() : null;
		if (b != null && b.getWidth() > 0 && b.getHeight() > 0 && getWidth() > 0 && getHeight() > 0)
		{
			_dScale = Math.min(getWidth() / b.getWidth(), getHeight() / b.getHeight());
			_dOriginX = b.getCenterX() - getWidth() / _dScale / 2;
			_dOriginY = b.getCenterY() - getHeight() / _dScale / 2;
		}
		else
		{
			b = _gcm.getBounds2D(getDrawingContext());
			_dScale = 1.0;
			_dOriginX = Math.min(0, b.getX());
			_dOriginY = Math.min(0, b.getY());
		}
	}

	/**
	 * @return the map's bounds with room for borders and shadows
	 */
	protected Rectangle2D getDrawingBounds()
	{
		Rectangle2D b = _gcm.getBounds2D(getDrawingContext());
		return new Rectangle2D.Double(b.getX() - MARGIN, b.getY() - MARGIN, b.getWidth() + 2 * MARGIN, b.getHeight() + 2 * MARGIN);
	}

	public Point convertFromComponentToMapSpace(Point p)
	{
		updateTransform();
		return new Point((int) Math.floor(p.x / _dScale + _dOriginX), (int) Math.floor(p.y / _dScale + _dOriginY));
	}

	public Rectangle convertFromMapToComponentSpace(Rectangle r)
	{
		updateTransform();
		return new Rectangle((int) Math.floor((r.x - _dOriginX) * _dScale), (int) Math.floor((r.y - _dOriginY) * _dScale),
			(int) Math.ceil(r.width * _dScale), (int) Math.ceil(r.height * _dScale));
	}

	public Dimension getPreferredSize()
	{
		if (_bFitToSize || isPreferredSizeSet())
			return super.getPreferredSize();
		Rectangle2D b = _gcm.getBounds2D(getDrawingContext());
		return new Dimension((int) Math.ceil(b.getMaxX() + MARGIN - Math.min(0, b.getX())),
			(int) Math.ceil(b.getMaxY() + MARGIN - Math.min(0, b.getY())));
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		updateTransform();
		g2.scale(_dScale, _dScale);
		g2.translate(-_dOriginX, -_dOriginY);
		DrawingContext dc = getDrawingContext();
		Rectangle2D area = new Rectangle2D.Double(_dOriginX, _dOriginY, getWidth() / _dScale, getHeight() / _dScale);
		_gcm.draw(g2, dc, area);
		for (Enumeration e = _gcm.getEntitiesInDrawingOrder().elements(); e.hasMoreElements(); )
			((GraphicalEntity) e.nextElement()).draw(g2, dc);
		g2.dispose();

		if (_bDrawHeadersAndFooters && _gcm.getConceptMapRef() != null && _gcm.getConceptMapRef().getResourceInfoRef() != null)
		{
			g.setColor(Color.darkGray);
			g.setFont(new Font("SansSerif", Font.PLAIN, 10));
			g.drawString(_gcm.getConceptMapRef().getResourceInfoRef().getResourceName(), 4, 12);
		}
	}

	/**
	 * Writes the map as a PNG image, scaled by scale, its longer side at most maxSize pixels.
	 */
	public static void exportMapToImageFile(ConceptMap map, String path, int maxSize, double scale,
		boolean bDrawHeadersAndFooters) throws IOException
	{
		SimpleCMapComp scmc = new SimpleCMapComp((GraphicalConceptMap) map.getSelectedGraphicalRepRef());
		scmc.drawHeadersAndFooters(bDrawHeadersAndFooters);
		Rectangle2D b = scmc.getDrawingBounds();
		double s = Math.min(scale, maxSize / Math.max(1, Math.max(b.getWidth(), b.getHeight())));
		int width = Math.max(1, (int) Math.round(b.getWidth() * s));
		int height = Math.max(1, (int) Math.round(b.getHeight() * s));
		scmc.setSize(width, height);

		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		scmc.paint(g);
		g.dispose();
		ImageIO.write(bi, "png", new File(path));
	}
}
