/*
 * Maps a foreign-key value to the stored primary key of the referenced item by looking up the
 * value's string form among item names. Each category's name-to-key map is built on first use from
 * its items and then cached for the helper's lifetime, so later item changes are not seen.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QForeignKeyItem;
import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QValue;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;

import java.util.Map;

public class ForeignKeyHelper
{
  private Map<QCategory, Map<String, String>> maps = CollectionUtilities.createHashMap();

  public ForeignKeyHelper()
  {
    super();
  }

  public String getKeyValue(QForeignKeyItem fk, QValue value)
  {
    // Empty values return null before any map is built.
    if (value.isEmpty()) {
      return null;
    }
    
    QPrimaryKeyCategory foreignKeyCategory = fk.getForeignKeyCategory();
    Map<String, String> map = getMap(foreignKeyCategory.getCategory());

    return map.get(value.getStringRepresentation());
  }

  private Map<String, String> getMap(QCategory category)
  {
    Map<String, String> map = this.maps.get(category);
    if (map == null) {
      map = CollectionUtilities.createHashMap();
      for (QItem item : category.getItems()) {
        map.put(item.getName(), item.get(DataTableKeys.cPrimaryKeyProperty));
      }
      this.maps.put(category, map);
      return map;
    }
    
    return map;
  }
  
}
