// Plain stand-in for a commercial 3-D chart library that no registry serves.
package com.klg.jclass.chart3d;

import java.util.HashMap;
import java.util.Map;

/**
 * The chart's user actions by key. The stand-in's chart takes no input, so it has no default
 * action classes (they are null).
 */
public class JCActionTable
{
	public static final String DEFAULT_KEY_CUSTOMIZE_ACTION = "customize";
	public static final String DEFAULT_KEY_RESET_ACTION = "reset";
	public static final String DEFAULT_KEY_SWITCH_ROTATE_ANY_ACTION = "rotateAny";
	public static final String DEFAULT_KEY_SWITCH_ROTATE_EYE_ACTION = "rotateEye";
	public static final String DEFAULT_KEY_SWITCH_ROTATE_X_ACTION = "rotateX";
	public static final String DEFAULT_KEY_SWITCH_ROTATE_Y_ACTION = "rotateY";
	public static final String DEFAULT_KEY_SWITCH_ROTATE_Z_ACTION = "rotateZ";

	private final Map<String, Class<?>> actions = new HashMap<>();

	public void addAction( final String key, final Class<?> actionClass )
	{
		actions.put( key, actionClass );
	}

	public void addAllDefaultMouseActions()
	{
	}

	public Class<?> getDefaultCustomizeActionClass()
	{
		return null;
	}

	public Class<?> getDefaultResetActionClass()
	{
		return null;
	}

	public Class<?> getDefaultSwitchRotateAnyActionClass()
	{
		return null;
	}

	public Class<?> getDefaultSwitchRotateEyeActionClass()
	{
		return null;
	}

	public Class<?> getDefaultSwitchRotateXActionClass()
	{
		return null;
	}

	public Class<?> getDefaultSwitchRotateYActionClass()
	{
		return null;
	}

	public Class<?> getDefaultSwitchRotateZActionClass()
	{
		return null;
	}
}
