package com.dornelix.general.core.api;

public enum Direction
{
	cUp, cDown, cLeft, cRight
}
