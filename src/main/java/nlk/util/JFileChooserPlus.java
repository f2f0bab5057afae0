/*
 * Shows a JFileChooser's open or save dialog on the Swing event thread and hands its result back
 * to the calling thread, which waits until the dialog closes.
 */
package nlk.util;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Shows a file chooser on the Swing thread, from whatever thread asks.
 */
public class JFileChooserPlus
{
	public static int showOpenDialog_onSwingThread (final JFileChooser fc, final Component parent)
	{
		return showDialog_onSwingThread(fc, parent, true);
	}

	public static int showSaveDialog_onSwingThread (final JFileChooser fc, final Component parent)
	{
		return showDialog_onSwingThread(fc, parent, false);
	}

	protected static int showDialog_onSwingThread (final JFileChooser fc, final Component parent, final boolean bOpen)
	{
		// On the event thread the dialog is shown directly, because invokeAndWait cannot be called
		// from that thread.
		if (SwingUtilities.isEventDispatchThread())
			return bOpen ? fc.showOpenDialog(parent) : fc.showSaveDialog(parent);

		// The result stays CANCEL_OPTION when invokeAndWait fails or is interrupted; the array
		// lets the inner class set it.
		final int[] result = { JFileChooser.CANCEL_OPTION };
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					result[0] = bOpen ? fc.showOpenDialog(parent) : fc.showSaveDialog(parent);
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result[0];
	}
}
