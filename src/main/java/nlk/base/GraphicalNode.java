package nlk.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;

import nlk.exception.ItemNotFoundXcp;

/**
 * A node in a graphical map: a box around its label, centered on its location. A BigNode that
 * shows its members (a plain BigNode while expanded, a group always) has bounds that enclose
 * them; a plain BigNode draws an expand/shrink button in its top-right corner. The members of a
 * shrunk BigNode are not visible.
 */
public abstract class GraphicalNode extends GraphicalEntity
{
	private static final long serialVersionUID = 1L;

	protected static final String[] NODE_ATTRIBUTES = { "font.name", "font.size", "font.style",
		"font.color", "text.margin", "background.color", "background.bitmap",
		"background.bitmap.draw_mode", "border.color", "border.thickness", "border.shape",
		"shadow.color", "min.width", "min.height" };

	// font.style bit for underlined text, beside Font.BOLD and Font.ITALIC
	public static final int UNDERLINE = 4;

	protected static final int BIGNODE_PADDING = 10;
	protected static final int BUTTON_SIZE = 12;

	protected int _x = 0;
	protected int _y = 0;
	protected int _width = 0;
	protected int _height = 0;
	protected boolean _bExpanded = false;

	public GraphicalNode(Node node)
	{
		_entityRef = node;
	}

	public Node getNodeRef()
	{
		return (Node) _entityRef;
	}

	/**
	 * @return the center of the node's own box
	 */
	public Point getLocation()
	{
		return new Point(_x, _y);
	}

	public void setLocation(int x, int y)
	{
		_x = x;
		_y = y;
	}

	/**
	 * A size of 0 makes the box fit the label.
	 */
	public void setSize(int width, int height)
	{
		_width = width;
		_height = height;
	}

	public boolean isExpanded()
	{
		return _bExpanded;
	}

	public void setExpandedStatus(boolean bExpanded)
	{
		_bExpanded = bExpanded;
	}

	/**
	 * @return true for a BigNode whose group type is null or 0
	 */
	public boolean isPlainBigNode()
	{
		Node node = getNodeRef();
		return node.isBigNode() && (node.getGroupType() == null || node.getGroupType().intValue() == 0);
	}

	public boolean isShowingMembers()
	{
		return getNodeRef().isBigNode() && (_bExpanded || !isPlainBigNode());
	}

	/**
	 * @return false when a BigNode above this node, in the same map, hides its members
	 */
	public boolean isVisible()
	{
		GraphicalNode gParent = getRepInSameMap(getNodeRef().getParentBigNodeRef());
		return gParent == null || (gParent.isShowingMembers() && gParent.isVisible());
	}

	/**
	 * @return this node, or the nearest BigNode above it that is visible
	 */
	public GraphicalNode getVisibleRep()
	{
		GraphicalNode g = this;
		while (g != null && !g.isVisible())
			g = getRepInSameMap(g.getNodeRef().getParentBigNodeRef());
		return g;
	}

	protected GraphicalNode getRepInSameMap(Node node)
	{
		if (node == null) return null;
		try
		{
			return (GraphicalNode) node.getGraphicalRepRef(_graphicalContainerId);
		}
		catch (ItemNotFoundXcp xcp)
		{
			return null;
		}
	}

	protected String[] getLines()
	{
		String label = getNodeRef().getLabel();
		return ((label == null) ? "" : label).split("\n", -1);
	}

	/**
	 * @return the box around the label, without the members
	 */
	public Rectangle2D.Float getOwnBounds2D(DrawingContext dc)
	{
		String p = getStyleKeyPrefix();
		Font f = dc.getFont(p, _styleSheet);
		FontRenderContext frc = dc.getFontRenderContext();
		String[] lines = getLines();
		double textWidth = 0;
		for (String line : lines)
			textWidth = Math.max(textWidth, f.getStringBounds(line, frc).getWidth());
		double textHeight = f.getLineMetrics("Ag", frc).getHeight() * lines.length;
		int margin = dc.getInt(p + "text.margin", _styleSheet, 0);
		// a plain BigNode keeps room for its button beside the label
		if (isPlainBigNode()) textWidth += BUTTON_SIZE + 4;
		float w = (float) Math.max(Math.ceil(textWidth) + 2 * margin, dc.getInt(p + "min.width", _styleSheet, 0));
		float h = (float) Math.max(Math.ceil(textHeight) + 2 * margin, dc.getInt(p + "min.height", _styleSheet, 0));
		// a given size is kept while the label fits in it
		if (_width > 0 && _height > 0)
		{
			w = Math.max(w, _width);
			h = Math.max(h, _height);
		}
		return new Rectangle2D.Float(_x - w / 2f, _y - h / 2f, w, h);
	}

	public Rectangle2D.Float getBounds2D(DrawingContext dc)
	{
		Rectangle2D.Float r = getOwnBounds2D(dc);
		if (isShowingMembers())
		{
			Rectangle2D.Float members = null;
			for (Enumeration e = getNodeRef().getNodeWithinBigNodeRefs(); e.hasMoreElements(); )
			{
				GraphicalNode g = getRepInSameMap((Node) e.nextElement());
				if (g == null) continue;
				if (members == null)
					members = g.getBounds2D(dc);
				else
					members.add(g.getBounds2D(dc));
			}
			if (members != null)
			{
				members.setRect(members.x - BIGNODE_PADDING, members.y - BIGNODE_PADDING,
					members.width + 2 * BIGNODE_PADDING, members.height + 2 * BIGNODE_PADDING);
				r.add(members);
			}
		}
		return r;
	}

	/**
	 * @return the button's bounds in map space, or null when this is not a plain BigNode
	 */
	public Rectangle getBigNodeExpandShrinkBtnBounds(DrawingContext dc)
	{
		if (!isPlainBigNode()) return null;
		Rectangle b = getBounds(dc);
		return new Rectangle(b.x + b.width - BUTTON_SIZE - 2, b.y + 2, BUTTON_SIZE, BUTTON_SIZE);
	}

	public boolean isPtInBigNodeExpandShrinkBtn(DrawingContext dc, int x, int y)
	{
		Rectangle r = getBigNodeExpandShrinkBtnBounds(dc);
		return r != null && isVisible() && r.contains(x, y);
	}

	public void draw(Graphics2D g, DrawingContext dc)
	{
		if (!isVisible()) return;
		String p = getStyleKeyPrefix();
		Rectangle2D.Float b = getBounds2D(dc);
		Object shapeName = getStyle(dc, "border.shape");
		Shape shape = b;
		if ("oval".equals(shapeName))
			shape = new Ellipse2D.Float(b.x, b.y, b.width, b.height);
		else if ("rounded-rectangle".equals(shapeName))
			shape = new RoundRectangle2D.Float(b.x, b.y, b.width, b.height, 15, 15);

		Color shadow = dc.getColor(p + "shadow.color", _styleSheet);
		if (shadow != null && shadow.getAlpha() > 0)
		{
			g.setColor(shadow);
			g.fill(AffineTransform.getTranslateInstance(3, 3).createTransformedShape(shape));
		}
		Color background = dc.getColor(p + "background.color", _styleSheet);
		if (background != null)
		{
			g.setColor(background);
			g.fill(shape);
		}
		Object icon = getStyle(dc, "background.bitmap");
		int mode = dc.getInt(p + "background.bitmap.draw_mode", _styleSheet, BITMAP_NOT_DRAWN);
		if (icon instanceof ExtIcon && mode != BITMAP_NOT_DRAWN)
		{
			Shape clip = g.getClip();
			g.clip(shape);
			drawImage(g, ((ExtIcon) icon).getImage(), b, mode, b);
			g.setClip(clip);
		}
		Color border = dc.getColor(p + "border.color", _styleSheet);
		int thickness = dc.getInt(p + "border.thickness", _styleSheet, 1);
		if (border != null && border.getAlpha() > 0 && thickness > 0)
		{
			g.setStroke(new BasicStroke(thickness));
			g.setColor(border);
			g.draw(shape);
		}
		Rectangle2D.Float labelArea = getOwnBounds2D(dc);
		if (isPlainBigNode()) labelArea.width -= BUTTON_SIZE + 4;
		drawLabel(g, dc, labelArea);

		Rectangle btn = getBigNodeExpandShrinkBtnBounds(dc);
		if (btn != null)
		{
			g.setStroke(new BasicStroke(1));
			g.setColor(Color.white);
			g.fill(btn);
			g.setColor(Color.darkGray);
			g.draw(btn);
			int cx = btn.x + btn.width / 2;
			int cy = btn.y + btn.height / 2;
			g.drawLine(btn.x + 3, cy, btn.x + btn.width - 3, cy);
			if (!_bExpanded)
				g.drawLine(cx, btn.y + 3, cx, btn.y + btn.height - 3);
		}
	}

	protected void drawLabel(Graphics2D g, DrawingContext dc, Rectangle2D r)
	{
		String p = getStyleKeyPrefix();
		Font f = dc.getFont(p, _styleSheet);
		FontRenderContext frc = dc.getFontRenderContext();
		Color color = dc.getColor(p + "font.color", _styleSheet);
		boolean bUnderline = (dc.getInt(p + "font.style", _styleSheet, 0) & UNDERLINE) != 0;
		g.setFont(f);
		g.setColor((color != null) ? color : Color.black);
		g.setStroke(new BasicStroke(1));
		String[] lines = getLines();
		LineMetrics lm = f.getLineMetrics("Ag", frc);
		float y = (float) (r.getCenterY() - lm.getHeight() * lines.length / 2 + lm.getAscent());
		for (String line : lines)
		{
			float w = (float) f.getStringBounds(line, frc).getWidth();
			float x = (float) (r.getCenterX() - w / 2);
			g.drawString(line, x, y);
			if (bUnderline)
				g.draw(new Line2D.Float(x, y + 1, x + w, y + 1));
			y += lm.getHeight();
		}
	}

	/**
	 * Draws the image stretched to r (BITMAP_FULL) or tiled over area from r's corner.
	 */
	protected static void drawImage(Graphics2D g, Image image, Rectangle2D r, int mode, Rectangle2D area)
	{
		if (mode == BITMAP_TILED)
		{
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			if (w <= 0 || h <= 0) return;
			double x0 = r.getX() - Math.ceil((r.getX() - area.getX()) / w) * w;
			double y0 = r.getY() - Math.ceil((r.getY() - area.getY()) / h) * h;
			for (double x = x0; x < area.getMaxX(); x += w)
				for (double y = y0; y < area.getMaxY(); y += h)
					g.drawImage(image, (int) x, (int) y, null);
		}
		else
			g.drawImage(image, (int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight(), null);
	}
}
