package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A concept map: its graphical representations and the resource info it is stored with. A stored
 * map is a serialized ConceptMap.
 */
public class ConceptMap implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Vector<GraphicalConceptMap> _vGraphicalReps = new Vector<GraphicalConceptMap>();
	protected ResourceInfo _resourceInfo = null;

	public void addGraphicalRep(GraphicalConceptMap gcm)
	{
		_vGraphicalReps.add(gcm);
	}

	public Enumeration getGraphicalRepRefs()
	{
		return _vGraphicalReps.elements();
	}

	/**
	 * @return the first graphical representation, or null
	 */
	public GraphicalEntity getSelectedGraphicalRepRef()
	{
		return _vGraphicalReps.isEmpty() ? null : _vGraphicalReps.firstElement();
	}

	public ResourceInfo getResourceInfoRef()
	{
		return _resourceInfo;
	}

	public void setResourceInfoRef(ResourceInfo resourceInfo)
	{
		_resourceInfo = resourceInfo;
	}
}
