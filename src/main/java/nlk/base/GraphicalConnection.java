package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line from one node to another. Each end sits at a position of its node's box: 0 center (on
 * the border, facing the other end), 1 top, 2 top-right, 3 right, 4 bottom-right, 5 bottom,
 * 6 bottom-left, 7 left, 8 top-left. An end inside a shrunk BigNode is drawn to that BigNode.
 */
public class GraphicalConnection extends GraphicalEntity
{
	private static final long serialVersionUID = 1L;

	protected static final String[] STYLE_KEYS = makeKeys(GraphicalConnection.class,
		new String[] { "line.color", "line.thickness", "line.style", "arrow.head" });

	protected GraphicalNode _gFrom;
	protected GraphicalNode _gTo;
	protected int _iFromPos = 0;
	protected int _iToPos = 0;

	public GraphicalConnection(GraphicalNode gFrom, GraphicalNode gTo)
	{
		_gFrom = gFrom;
		_gTo = gTo;
	}

	public String[] getStyleSheetKeys()
	{
		return STYLE_KEYS;
	}

	/**
	 * line.style is solid, dashed or dotted; arrow.head is none, to, from or both.
	 */
	public static void addDefaultStyles(StyleSheet ss)
	{
		addStyles(ss, GraphicalConnection.class, new Object[] {
			"line.color", new ExtColor(0, 0, 0, 255), "line.thickness", Integer.valueOf(1),
			"line.style", "solid", "arrow.head", "none" });
	}

	public GraphicalNode getFromRef()
	{
		return _gFrom;
	}

	public GraphicalNode getToRef()
	{
		return _gTo;
	}

	public int getFromPos()
	{
		return _iFromPos;
	}

	public void setFromPos(int pos)
	{
		_iFromPos = pos;
	}

	public int getToPos()
	{
		return _iToPos;
	}

	public void setToPos(int pos)
	{
		_iToPos = pos;
	}

	/**
	 * @return false when both ends are drawn in the same visible node
	 */
	public boolean isVisible()
	{
		GraphicalNode from = _gFrom.getVisibleRep();
		GraphicalNode to = _gTo.getVisibleRep();
		return from != null && to != null && from != to;
	}

	/**
	 * @return the start and end points of the line in map space
	 */
	public Point2D[] getEndPoints(DrawingContext dc)
	{
		Rectangle2D from = _gFrom.getVisibleRep().getBounds2D(dc);
		Rectangle2D to = _gTo.getVisibleRep().getBounds2D(dc);
		Point2D pFrom = getPoint(from, _iFromPos, to);
		Point2D pTo = getPoint(to, _iToPos, from);
		// a center end faces the other end's point, once that is known
		if (_iFromPos == 0) pFrom = getPoint(from, 0, new Rectangle2D.Double(pTo.getX(), pTo.getY(), 0, 0));
		return new Point2D[] { pFrom, pTo };
	}

	protected static Point2D getPoint(Rectangle2D r, int pos, Rectangle2D other)
	{
		double[] fx = { 0.5, 0.5, 1, 1, 1, 0.5, 0, 0, 0 };
		double[] fy = { 0.5, 0, 0, 0.5, 1, 1, 1, 0.5, 0 };
		if (pos > 0 && pos < 9)
			return new Point2D.Double(r.getX() + fx[pos] * r.getWidth(), r.getY() + fy[pos] * r.getHeight());
		double dx = other.getCenterX() - r.getCenterX();
		double dy = other.getCenterY() - r.getCenterY();
		double scale = 1;
		if (dx != 0) scale = Math.min(scale, r.getWidth() / 2 / Math.abs(dx));
		if (dy != 0) scale = Math.min(scale, r.getHeight() / 2 / Math.abs(dy));
		return new Point2D.Double(r.getCenterX() + dx * scale, r.getCenterY() + dy * scale);
	}

	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		Point2D[] p = getEndPoints(dc);
		Rectangle2D.Float r = new Rectangle2D.Float((float) p[0].getX(), (float) p[0].getY(), 0, 0);
		r.add(p[1]);
		return r;
	}

	public boolean contains(DrawingContext dc, int x, int y)
	{
		Point2D[] p = getEndPoints(dc);
		return Line2D.ptSegDist(p[0].getX(), p[0].getY(), p[1].getX(), p[1].getY(), x, y) <= 4;
	}

	public void draw(Graphics2D g, DrawingContext dc)
	{
		if (!isVisible()) return;
		String prefix = getStyleKeyPrefix();
		Point2D[] p = getEndPoints(dc);
		float thickness = dc.getInt(prefix + "line.thickness", _styleSheet, 1);
		Object style = getStyle(dc, "line.style");
		float[] dash = null;
		if ("dashed".equals(style))
			dash = new float[] { 6 * thickness, 4 * thickness };
		else if ("dotted".equals(style))
			dash = new float[] { thickness, 3 * thickness };
		Color color = dc.getColor(prefix + "line.color", _styleSheet);
		g.setColor((color != null) ? color : Color.black);
		g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
		g.draw(new Line2D.Double(p[0], p[1]));

		Object arrow = getStyle(dc, "arrow.head");
		if ("to".equals(arrow) || "both".equals(arrow))
			drawArrowHead(g, p[0], p[1], thickness);
		if ("from".equals(arrow) || "both".equals(arrow))
			drawArrowHead(g, p[1], p[0], thickness);
	}

	protected static void drawArrowHead(Graphics2D g, Point2D from, Point2D to, float thickness)
	{
		double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
		double size = 8 + 2 * thickness;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(to.getX(), to.getY());
		head.lineTo(to.getX() - size * Math.cos(angle - 0.4), to.getY() - size * Math.sin(angle - 0.4));
		head.lineTo(to.getX() - size * Math.cos(angle + 0.4), to.getY() - size * Math.sin(angle + 0.4));
		head.closePath();
		g.fill(head);
	}
}
