/*
 * Fans one update() call out to every registered IUpdatable. Because it is itself an IUpdatable, a
 * manager can be registered in another manager.
 */
package com.dornelix.general.ui.iapi.actions;

import com.dornelix.general.ui.api.actions.IUpdatable;

import java.util.HashSet;
import java.util.Iterator;

public class UpdateManager
	implements IUpdatable
{

	/**
	 * A HashSet keeps each updatable once by equals/hashCode and gives no fixed order of updates.
	 */
	HashSet<IUpdatable> updatables = new HashSet<IUpdatable>();
	
	public UpdateManager()
	{
	}
	
	public void clear()
	{
		this.updatables.clear();
	}
	
	public void addUpdatable(IUpdatable updatable)
	{
		this.updatables.add(updatable);
	}
	
	public void removeUpdatable(IUpdatable updatable)
	{
		this.updatables.remove(updatable);
	}
	
	@Override
	public void update()
	{
		// Updatables must not add or remove entries during this loop, since changing a HashSet
		// while iterating it throws ConcurrentModificationException.
		for (Iterator<IUpdatable> iter = this.updatables.iterator(); iter.hasNext(); )
		{
			IUpdatable u = iter.next();
			u.update();
		}
	}

}
