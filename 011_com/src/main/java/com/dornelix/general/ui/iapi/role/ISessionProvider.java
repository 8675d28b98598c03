package com.dornelix.general.ui.iapi.role;

/**
 * Lets components and events carry a session, which the event queue dispatches their events in.
 * It is the action context's session provider, found on components by RoleUtilities.
 */
public interface ISessionProvider extends com.dornelix.general.ui.api.actions.context.ISessionProvider
{
}
