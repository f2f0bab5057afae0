package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.ItemNotFoundXcp;

/**
 * A concept or linking phrase: its label, its graphical representation in each graphical map, and
 * the BigNode relation. A BigNode holds other nodes; a group type of null or 0 makes it a plain
 * BigNode that expands and shrinks, 1 a stack, 2 a tree group and 3 a group. A locked node is not
 * edited.
 */
public class Node implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ObjectId _id = new ObjectId();
	protected String _label = "";
	protected Hashtable<ObjectId, GraphicalNode> _htGraphicalReps = new Hashtable<ObjectId, GraphicalNode>();
	protected GraphicalNode _selectedGraphicalRep = null;

	protected boolean _bBigNode = false;
	protected Node _parentBigNode = null;
	protected Vector<Node> _vNodesWithin = new Vector<Node>();
	protected Integer _groupType = null;
	protected Integer _groupOrder = null;
	protected boolean _bLocked = false;

	public Node(String label)
	{
		_label = label;
	}

	public ObjectId getId()
	{
		return _id;
	}

	public void setId(ObjectId id)
	{
		_id = id;
	}

	public String getLabel()
	{
		return _label;
	}

	// Graphical representations

	public void addGraphicalRep(GraphicalNode gNode)
	{
		_htGraphicalReps.put(gNode.getGraphicalContainerId(), gNode);
		if (_selectedGraphicalRep == null)
			_selectedGraphicalRep = gNode;
	}

	/**
	 * @param containerId the id of the graphical concept map
	 * @exception ItemNotFoundXcp when the node has no representation in that map
	 */
	public GraphicalEntity getGraphicalRepRef(ObjectId containerId) throws ItemNotFoundXcp
	{
		GraphicalNode gNode = (containerId == null) ? null : _htGraphicalReps.get(containerId);
		if (gNode == null)
			throw new ItemNotFoundXcp("Node " + _label + " has no representation in map " + containerId);
		return gNode;
	}

	public GraphicalEntity getSelectedGraphicalRepRef()
	{
		return _selectedGraphicalRep;
	}

	// BigNode relation

	public boolean isBigNode()
	{
		return _bBigNode;
	}

	public void setBigNode(boolean bBigNode)
	{
		_bBigNode = bBigNode;
	}

	public Node getParentBigNodeRef()
	{
		return _parentBigNode;
	}

	public Enumeration getNodeWithinBigNodeRefs()
	{
		return new Vector<Node>(_vNodesWithin).elements();
	}

	/**
	 * Moves the node into this one, out of the BigNode it was in, and makes this one a BigNode.
	 */
	public void addNodeWithinBigNode(Node node)
	{
		if (node._parentBigNode != null)
			node._parentBigNode.removeNodeWithinBigNode(node);
		node._parentBigNode = this;
		_vNodesWithin.add(node);
		_bBigNode = true;
	}

	/**
	 * Takes the node out of this BigNode, with its group order. This one stays a BigNode.
	 */
	public void removeNodeWithinBigNode(Node node)
	{
		if (_vNodesWithin.remove(node))
		{
			node._parentBigNode = null;
			node._groupOrder = null;
		}
	}

	public Integer getGroupType()
	{
		return _groupType;
	}

	public void setGroupType(Integer groupType)
	{
		_groupType = groupType;
	}

	public Integer getGroupOrder()
	{
		return _groupOrder;
	}

	public void setGroupOrder(Integer groupOrder)
	{
		_groupOrder = groupOrder;
	}

	public boolean getNodeLocked()
	{
		return _bLocked;
	}

	public void setNodeLocked(boolean bLocked)
	{
		_bLocked = bLocked;
	}
}
