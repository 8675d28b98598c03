package com.sytalin.chart2d.ui.internal;

import com.sytalin.chart.core.api.SeriesPoint;
import com.sytalin.chart2d.ui.internal.render.KeyToIndexMapper;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.general.Dataset;

/**
 * 		MappedEntityCollection is an implementation of the EntityCollection that outputs the data in
 * 		a MxN form of series and points.   We want this form since it matches the API mechanisms inside
 * 		UserChart2D.  The entities are managed by looking up via their MxN index back into the datasets
 * 		keys (i.e Comparables).  The EntityCollection contains a datasource of keys and it can query them.
 * 	
 * 		MappedEntityCollection will accept CategoryItemEntity, XYItemEntity and PieSectionEntity.
 */
public class MappedEntityCollection implements EntityCollection
{
	protected KeyToIndexMapper source;
	/**
	 * Keeps insertion order, which hit testing relies on.
	 */
	List<ChartEntity> entities = CollectionUtilities.createArrayList();
	/**
	 * If two entities share a series/point key, the later one replaces the earlier here, while
	 * both stay in the list.
	 */
	Map<SeriesPoint, ChartEntity> entityMap = CollectionUtilities.createHashMap();
	
	public MappedEntityCollection(KeyToIndexMapper reporter)
	{
		source = reporter;
	}
	
	@Override
	public void add(ChartEntity entity)
	{
		entities.add(entity);
		// Other entity types, and category or pie entities with no dataset, can still be
		// hit-tested but cannot be found by getChartEntity.
		SeriesPoint key = getKey(entity);
		if (key != null)
			entityMap.put(key, entity);
	}

	private SeriesPoint getKey(ChartEntity entity)
	{
		Dataset dataset = null;
		Comparable<?> seriesKey = null;
		Comparable<?> pointKey = null;
		
		if (entity instanceof XYItemEntity)
		{
			XYItemEntity xyie = (XYItemEntity)entity;
			// XY entities already carry series and item indexes, so no key lookup through source
			// is needed.
			return new SeriesPoint(xyie.getSeriesIndex(), xyie.getItem());
		}
		else if (entity instanceof CategoryItemEntity)
		{
			CategoryItemEntity cie = (CategoryItemEntity)entity;
			dataset = cie.getDataset();
			seriesKey = cie.getRowKey();
			pointKey = cie.getColumnKey();	
		}
		else if (entity instanceof PieSectionEntity)
		{
			PieSectionEntity pie = (PieSectionEntity)entity;
			dataset = pie.getDataset();
			seriesKey = pie.getSectionKey();
			// For pies, the section key is mapped as the series and the pie index as the point.
			pointKey = pie.getPieIndex();
		}

		if (dataset != null)
		{
			return new SeriesPoint(
					source.getSeriesIndex( dataset, seriesKey),
					source.getPointIndex(dataset, pointKey)
					);
		}
		return null;
	}
	
	public void addAll(EntityCollection collection)
	{
		Iterator<?> iterator = collection.iterator();
		while (iterator.hasNext())
		{
			Object obj = iterator.next();
			// Elements that are not ChartEntity are skipped.
			if (obj instanceof ChartEntity)
				add((ChartEntity)obj);
		}
	}

	public void clear()
	{
		entities.clear();
		entityMap.clear();
	}

	public Collection<ChartEntity> getEntities()
	{
		return Collections.unmodifiableList(entities);
	}

	public ChartEntity getEntity(double x, double y)
	{
		// The scan runs from the end, so where areas overlap the entity added last, which is drawn
		// on top, wins.
		for (int ii = entities.size() - 1; ii >= 0; ii--)
		{
			ChartEntity entity = entities.get(ii);
			if (entity.getArea().contains(x, y))
			{
				return entity;
			}
		}
		return null;
	}

	public ChartEntity getEntity(int index)
	{
		return entities.get(index);
	}

	public int getEntityCount()
	{
		return entities.size();
	}

	public Iterator<ChartEntity> iterator()
	{
		return entities.iterator();
	}

	public ChartEntity getChartEntity(int series, int point)
	{
		return entityMap.get(new SeriesPoint(series,point));
	}
}
