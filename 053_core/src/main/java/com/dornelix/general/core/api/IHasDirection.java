package com.dornelix.general.core.api;

public interface IHasDirection
{
	public Direction getDirection();

	public interface Mutable extends IHasDirection
	{
		public boolean canSetDirection();

		public void setDirection( Direction direction );
	}
}
