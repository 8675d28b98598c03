package com.dornelix.general.core.api.permission;

/**
 * Marks objects that a user interacts with, the targets of interaction grants.
 */
public interface IInteractable
{
}
