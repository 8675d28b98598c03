package com.dornelix.general.core.api.notification;

/**
 * Marker for every listener that an {@link INotifier} accepts.
 */
public interface IListener
{
}
