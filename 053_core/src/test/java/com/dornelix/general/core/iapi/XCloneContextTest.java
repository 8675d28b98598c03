package com.dornelix.general.core.iapi;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dornelix.general.core.api.AbstractCloneable;

import org.junit.Test;

public class XCloneContextTest
{
	static class Node extends AbstractCloneable
	{
		Node parent;
		Node child;

		@Override
		public Node clone()
		{
			XCloneContext.cInstance.begin();
			try
			{
				final Node clone = (Node) XCloneContext.cInstance.clone( this, super.clone() );
				clone.child = (Node) XCloneContext.cInstance.clone( child );
				clone.parent = (Node) XCloneContext.cInstance.getCloned( parent, false );
				return clone;
			}
			finally
			{
				XCloneContext.cInstance.end();
			}
		}
	}

	@Test
	public void referencesWithinTheCopyPointAtTheCopies()
	{
		final Node root = new Node();
		root.child = new Node();
		root.child.parent = root;
		final Node copy = root.clone();
		assertNotSame( root.child, copy.child );
		assertSame( copy, copy.child.parent );
		// A lone copy has no parent; keepOriginal keeps a reference out of the copied graph.
		assertNull( root.child.clone().parent );
		// a copy recorded outside a pass is not found by a later pass
		XCloneContext.cInstance.clone( root, copy );
		XCloneContext.cInstance.begin();
		try
		{
			assertSame( root, XCloneContext.cInstance.getCloned( root, true ) );
		}
		finally
		{
			XCloneContext.cInstance.end();
		}
	}
}
