/*
 * Builds grant factories whose id extends the parent's path and that register with the registry as
 * they are constructed, along with the grants they create. A grant implies another when its
 * factory is the other's factory or an ancestor of it, found by climbing the other's parent chain.
 * It then also needs no target, an equal target, or a target that implies the other's through
 * IGrantTargetImplies. Equality and hashing use the factory id and the target, never the context.
 */
package com.dornelix.general.core.api.role;

import java.util.Objects;

import com.dornelix.general.core.api.notification.ILifecycleObject;
import com.dornelix.general.core.api.property.IHasName;
import com.dornelix.general.core.api.xml.IXMLable;

import com.dornelix.general.core.iapi.permission.GrantRegistry;

/**
 * A grant factory under a parent; its id is the parent's id, a dot and its name. Each one made is
 * known to the {@link GrantRegistry}.
 */
public class GrantFactory<C, T> implements IGrantFactory<C,T>
{
	private final IParentGrantFactory<C> parent;
	private final String id;
	private String label;

	public GrantFactory( final IParentGrantFactory<C> parent, final String name, final String label )
	{
		this.parent = parent;
		// Example: parent id ".interaction" and name "open-folders" give
		// ".interaction.open-folders"; the root's id is "", so its children start with a dot, and
		// with no parent the id is the bare name.
		this.id = parent == null ? name : parent.getId() + "." + name;
		this.label = label;
		// Every factory, ParentGrantFactory instances included, is registered here during
		// construction.
		GrantRegistry.instance().register( this );
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel( final String label )
	{
		this.label = label;
	}

	public IParentGrantFactory<C> getParentFactory()
	{
		return parent;
	}

	public <C2 extends C> XGrant<C2,XGrant.NullTarget> create( final C2 context )
	{
		return new Grant<C2,XGrant.NullTarget>( this, context, null );
	}

	public <C2 extends C, T2 extends T> XGrant<C2,T2> create( final C2 context, final T2 target )
	{
		return new Grant<C2,T2>( this, context, target );
	}

	@Override
	public String toString()
	{
		return id;
	}

	/**
	 * @return true if ancestor is factory or one of its ancestors
	 */
	static boolean isAncestor( final IParentGrantFactory<?> ancestor, final IParentGrantFactory<?> factory )
	{
		// Climbs from factory up to the root; ids are compared as well, so a different factory
		// object with the same id path also counts as an ancestor.
		for (IParentGrantFactory<?> f = factory; f != null; f = f.getParentFactory())
			if (f == ancestor || f.getId().equals( ancestor.getId() ))
				return true;
		return false;
	}

	/**
	 * Grants are equal when they have the same factory and target; the context is not compared.
	 */
	static final class Grant<C, T> implements XGrant<C,T>
	{
		private final IParentGrantFactory<?> factory;
		private final C context;
		private final T target;

		Grant( final IParentGrantFactory<?> factory, final C context, final T target )
		{
			this.factory = factory;
			this.context = context;
			this.target = target;
		}

		public String getId()
		{
			return factory.getId();
		}

		public IParentGrantFactory<?> getFactory()
		{
			return factory;
		}

		public C getContext()
		{
			return context;
		}

		public T getTarget()
		{
			return target;
		}

		public <T2> XGrant<C,T2> deriveGrant( final T2 newTarget )
		{
			return new Grant<C,T2>( factory, context, newTarget );
		}

		public boolean implies( final XGrant<?,?> other )
		{
			// A null grant, or one from a factory outside this factory's subtree, is never
			// implied.
			if (other == null || !isAncestor( factory, other.getFactory() ))
				return false;
			// A null target covers every target within the factory's subtree.
			if (target == null || target.equals( other.getTarget() ))
				return true;
			final Object otherTarget = other.getTarget();
			// The other target must have all three types that IGrantTargetImplies requires before
			// targetImplies makes its unchecked cast.
			return target instanceof IGrantTargetImplies && otherTarget instanceof ILifecycleObject && otherTarget instanceof IXMLable
					&& otherTarget instanceof IHasName.Single && targetImplies( (IGrantTargetImplies) target, otherTarget );
		}

		@SuppressWarnings( "unchecked" )
		private static <X extends ILifecycleObject & IXMLable & IHasName.Single> boolean targetImplies( final IGrantTargetImplies target, final Object other )
		{
			return target.implies( (X) other );
		}

		@Override
		public boolean equals( final Object o )
		{
			// Compares by id rather than factory object, as isAncestor does, so grants in
			// different contexts can be equal.
			return o instanceof XGrant && ((XGrant<?,?>) o).getId().equals( getId() ) && Objects.equals( ((XGrant<?,?>) o).getTarget(), target );
		}

		@Override
		public int hashCode()
		{
			// Uses the same id and target as equals, so equal grants hash alike.
			return getId().hashCode() * 31 + Objects.hashCode( target );
		}

		@Override
		public String toString()
		{
			return getId() + (target == null ? "" : "[" + target + "]");
		}
	}
}
