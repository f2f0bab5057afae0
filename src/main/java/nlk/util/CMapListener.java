package nlk.util;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Vector;

/**
 * Holds the listeners that a map component asks while something is dragged over it.
 */
public class CMapListener
{
	protected static Vector<DragOverListener> _dragOverListeners = new Vector<DragOverListener>();

	public static void addDragOverListener (DragOverListener l)
	{
		_dragOverListeners.add(l);
	}

	/**
	 * @return the first action other than ACTION_NONE that a listener offers, else ACTION_NONE
	 */
	public static int getDropAction (DropTargetDragEvent evt)
	{
		for (DragOverListener l : _dragOverListeners)
		{
			int action = l.getDropAction(evt);
			if (action != DnDConstants.ACTION_NONE)
				return action;
		}
		return DnDConstants.ACTION_NONE;
	}
}
