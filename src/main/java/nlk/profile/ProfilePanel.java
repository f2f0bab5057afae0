package nlk.profile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.event.ModuleEvt;

/**
 * The base of a preferences panel that is shown in a CoreDialog with OK and Cancel.
 */
public abstract class ProfilePanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sets the controls from the held values; called each time before the dialog shows.
	 */
	public abstract void initializeValues( CoreDialog dialog );

	/**
	 * Applies and stores the values of the controls when OK is chosen.
	 * @return an event to post, or null
	 */
	public abstract ModuleEvt okSelected( CoreDialog dialog )
		throws Exception;

	/**
	 * Shows this panel in a modal dialog with OK and Cancel. On OK, okSelected runs and the event
	 * it returns is posted.
	 */
	public void showDialog( final Core core, CoreWnd owner, String title, String okText, String cancelText )
	{
		final CoreDialog dialog = new CoreDialog( owner, title, true );
		JButton jbOK = new JButton( okText );
		jbOK.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ev )
			{
				try
				{
					ModuleEvt evt = okSelected( dialog );
					if( evt != null )
						core.postModuleEvt( evt );
				}
				catch( Exception ex )
				{
					ex.printStackTrace();
				}
				dialog.dispose();
			}
		} );
		JButton jbCancel = new JButton( cancelText );
		jbCancel.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent ev )
			{
				dialog.dispose();
			}
		} );

		JPanel jpButtons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		jpButtons.add( jbOK );
		jpButtons.add( jbCancel );
		dialog.getContentPane().add( this, BorderLayout.CENTER );
		dialog.getContentPane().add( jpButtons, BorderLayout.SOUTH );
		dialog.getRootPane().setDefaultButton( jbOK );

		initializeValues( dialog );
		dialog.pack();
		dialog.centerOnCoreWnd();
		dialog.setVisible( true );
	}
}
