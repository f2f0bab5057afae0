package nlk.util;

import java.awt.dnd.DropTargetDragEvent;

/**
 * Tells the map which drop action an object dragged over it may take.
 */
public interface DragOverListener
{
	/**
	 * @return a DnDConstants action, ACTION_NONE when this listener does not take the drop
	 */
	public int getDropAction (DropTargetDragEvent evt);
}
