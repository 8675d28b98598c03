/*
 * Keeps a static priority-ordered set of cursor providers and returns the cursor of the first
 * active provider that gives a non-null cursor.
 */
package com.sytalin.ui.iapi.spreadsheet;

import java.awt.Cursor;
import java.awt.Point;
import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class MatrixCursorRegistry
{
	/**
	 * Ordered only by priority, so two providers with equal priority count as duplicates and the
	 * later one is not added.
	 */
	private static final Set<IMatrixCursorProvider> PROVIDERS = new TreeSet<>(Comparator.comparing(IMatrixCursorProvider::getPriority));

	public static void register(IMatrixCursorProvider provider)
	{
		PROVIDERS.add(provider);
	}

	public static void unregister(IMatrixCursorProvider provider)
	{
		PROVIDERS.remove(provider);
	}

	public static Cursor getCursor(QBodyOrHeaderComponent component, Point p)
	{
		// A null point gives null without asking any provider; lower priority numbers are tried
		// first.
		return p == null ? null : PROVIDERS.stream().sequential()
				.filter(provider -> provider.isActive(component, p))
				.map(provider -> provider.getCursor(component, p))
				.filter(Objects::nonNull)
				.findFirst()
				.orElse(null);
	}
}
