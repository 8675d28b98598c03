package com.dornelix.general.core.api.notification;

/**
 * A notifier that an object holds and delegates its listener calls to.
 */
public class IndirectNotifier extends AbstractNotifier
{
}
