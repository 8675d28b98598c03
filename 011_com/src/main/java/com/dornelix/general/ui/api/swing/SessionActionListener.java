package com.dornelix.general.ui.api.swing;

import com.dornelix.general.ui.api.actions.context.ISessionProvider;
import com.dornelix.general.ui.iapi.role.RoleUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Simple class for Swing actions that implements the ActionListener interface simply by using the current ISessionProvider 
 * service inserted to a component that provides access to the current session in an actionPerformed method.  
 * Note, this is intended for jobs that should NEVER run in the IRoleRunner and therefore will always involve use of a role.  
 * For example, showing a dialog.<BR>
 * <BR>
 * Note, if no component is passed in the constructor, or if the <tt>ISessionProvider</tt> lookup fails in <tt>actionPerformed</tt>, 
 * then will assume the code block doesn't required session context access--i.e. it doesn't need to run in the role runner.
 */
public class SessionActionListener implements ActionListener {

	private final Runnable runner;
	private final Component component;
	
	public SessionActionListener(Component c, Runnable r){
		runner = r;
		component = c;
	}		

	public void actionPerformed(ActionEvent e) {
		ISessionProvider provider = null;
		if (component != null)
			provider = RoleUtilities.findSessionProvider(component);
		// With no provider, the runnable runs directly on the calling thread, outside any session.
		if (provider != null)
			provider.getSession().run(runner);
		else
			runner.run();
	}
}
