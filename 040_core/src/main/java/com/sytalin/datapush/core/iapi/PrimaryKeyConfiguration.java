/*
 * Describes the primary key that a data push uses for one category. Key columns come from the
 * category's QPrimaryKeyCategory adapter, or, without one, from a single String column named after
 * the category. The configuration is saved and restored through XML tags, and store writes key
 * metadata back onto an adapter-less category. For each item, primeKeyValues must run before
 * getValue, because getValue reads the key values that priming leaves in shared per-item state.
 */
package com.sytalin.datapush.core.iapi;

import com.sytalin.datalink.core.api.QPrimaryKeyCategory;
import com.sytalin.datalink.core.iapi.sink.datatable.DataTableKeys;
import com.sytalin.datapush.core.api.QDataPushColumn;
import com.sytalin.datapush.core.api.QPrimaryKeyColumn;
import com.sytalin.engine.api.QCategory;
import com.sytalin.engine.api.QItem;
import com.sytalin.engine.api.QMatrix;
import com.dornelix.general.core.api.SubxPublicCloneable;
import com.dornelix.general.core.api.adaptable.AdaptableUtilities;
import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.api.xml.AbstractXMLable;
import com.dornelix.general.core.api.xml.InvalidTagException;
import com.dornelix.general.core.api.xml.XMLTag;
import com.dornelix.general.core.api.xml.XMLTagFactory;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.collection.Converter;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.general.core.iapi.xml.XMLObjectTag;
import com.dornelix.general.data.core.api.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrimaryKeyConfiguration
extends AbstractXMLable
implements SubxPublicCloneable
{
  /**
   * Creates empty instances through the protected constructor; their fields are then filled from
   * XML tags.
   */
  public static final IFactory<PrimaryKeyConfiguration> cFactory = new GenericFactory<PrimaryKeyConfiguration>(PrimaryKeyConfiguration.class)
  {
    @Override
    public PrimaryKeyConfiguration create()
    {
      return new PrimaryKeyConfiguration();
    }
  };

  /**
   * Column of a key or label; a key column (isKey true) is always included and never nullable.
   */
  static class PrimaryKeyColumn
  extends AbstractDataPushColumn
  implements QPrimaryKeyColumn
  {
    public PrimaryKeyColumn()
    {
      super();
    }

    public PrimaryKeyColumn(String columnName, boolean isKey, DataType dataType)
    {
      super(columnName, dataType);
      // name is the key used to find the column's existing values in primeKeyValues and is saved
      // as fieldName.
      this.name = columnName;
      this.isKey = isKey;
    }
    
    private String name;
    private boolean isKey;
    private DataPushConfig.KeyGenerationPolicy keyGenerationPolicy;
    /**
     * Built lazily by generateNewKey and cleared when the policy, data type or clone changes, so
     * the next call seeds it again.
     */
    private transient QPrimaryKeyGenerator<?> generator;
    
    /**
     * The first call seeds the generator; later calls keep counting from it and do not rescan
     * keys.
     */
    public Object generateNewKey(Set<Object> keys)
    {
      if (this.generator == null) {
        // Integer keys start one past the largest existing key, with a floor of 1: keys {3, 7}
        // give 8 first, and null or empty keys give 2.
        if (this.dataType == DataType.Integer) {
          int max = 1;
          if (keys != null) {
            for (Object o : keys) {
              // When the type is Integer, every element of keys must be an Integer, or a
              // ClassCastException is thrown.
              Integer key = (Integer)o;
              if (key > max) {
                max = key;
              }
            }
          }
          this.generator = new PrimaryKeyGeneratorInteger(max);
        } else {
          this.generator = new PrimaryKeyGeneratorString();
        }
      }
      
      Object value = this.generator.nextKey();
      // Candidates already in keys are skipped, so a value already present is never returned even
      // if keys grew since seeding.
      if (keys != null) {
        while (keys.contains(value)) {
          value = this.generator.nextKey();
        }
      }
      return value;
    }
    
    public boolean isKey()
    {
      return this.isKey;
    }
    
    public String getName()
    {
      return this.name;
    }
    
    @Override
    public boolean canUseInWhereClause()
    {
      return this.isKey;
    }

    public boolean isIncluded()
    {
      // Key columns report included whatever flag the superclass holds.
      return this.isKey ? true : super.isIncluded();
      
    }
    
    @Override
    public void setIncluded(boolean included)
    {
      // if primary key force to true.
      if (!this.isKey) {
        super.setIncluded(included);
      }
    }

    public void setIsNullable(boolean isNullable)
    {
      // do nothing - primary key is NOT nullable
    }
    
    public boolean isNullable()
    {
      return false;
    }

    public DataPushConfig.KeyGenerationPolicy getKeyGenerationPolicy()
    {
      return this.keyGenerationPolicy;
    }
    
    public void setKeyGenerationPolicy(DataPushConfig.KeyGenerationPolicy keyGenerationPolicy)
    {
      this.keyGenerationPolicy = keyGenerationPolicy;
      // Clearing the generator makes the next generateNewKey seed it again.
      this.generator = null;
    }
    
    @Override
    public void setDataType(DataType dataType)
    {
      super.setDataType(dataType);
      // The new type may need the other generator class, Integer counter or UUID string, so the
      // current one is dropped.
      this.generator = null;
    }

    // //////////////////////////////////////////////////////////////////
    // XMLTags
    
    private static final XMLTag sNameTag = XMLTagFactory.createStringTag("fieldName");
    /**
     * The tag names fieldName and isKey are the stored format; renaming them stops older
     * configurations from reading back.
     */
    private static final XMLTag sKeyTag = XMLTagFactory.createBooleanTag("isKey");

    @Override
    public List<XMLTag> getXMLTags()
    {
      List<XMLTag> xmlTags = super.getXMLTags();
      xmlTags.add(sNameTag);
      xmlTags.add(sKeyTag);
      return xmlTags;
    }

    @Override
    public Object getXMLTagValue(XMLTag xmlTag) throws InvalidTagException
    {
      // Tags are static singletons, so identity comparison picks the right field.
      if (xmlTag == sNameTag) {
        return this.name;
      } else if (xmlTag == sKeyTag) {
        return this.isKey;
      } else {
        return super.getXMLTagValue(xmlTag);
      }
    }

    @Override
    public void setXMLTagValue(XMLTag xmlTag, Object v) throws InvalidTagException
    {
      if (xmlTag == sNameTag) {
        this.name = (String)v;
      } else if (xmlTag == sKeyTag) {
        // A null value would throw a NullPointerException when it is unboxed.
        this.isKey = (Boolean)v;
      } else {
        super.setXMLTagValue(xmlTag, v);
      }
    }
    
    @Override
    public PrimaryKeyColumn clone()
    {
      PrimaryKeyColumn v = (PrimaryKeyColumn)super.clone();
      // The copy starts its own key sequence instead of sharing the original's counter.
      v.generator = null;
      return v;
    }
    
  }

  private QCategory category;
  /**
   * Transient, so after XML loading it is null until getPrimaryKeyCategory looks it up again.
   */
  private transient QPrimaryKeyCategory pkCategory;
  private List<PrimaryKeyColumn> keyColumns = CollectionUtilities.createArrayList();
  private QDataPushColumn labelColumn;


  /**
   * Used by cFactory; the fields stay unset until the XML tags are applied.
   */
  protected PrimaryKeyConfiguration()
  {
    super();
  }
  
  public PrimaryKeyConfiguration(QCategory category)
  {
    super();
    this.category = category;
    this.pkCategory = AdaptableUtilities.getInterface(category, QPrimaryKeyCategory.class);
    createColumns();
  }

  /**
   * The names and types lists are paired by index, so types must be at least as long as names.
   */
  protected void createColumns()
  {
    this.keyColumns = CollectionUtilities.createArrayList();
    
    QPrimaryKeyCategory pk = getPrimaryKeyCategory();
    if (pk != null) {
      List<String> names = pk.getPrimaryKeyColumnNames();
      String label = pk.getPrimaryLabelColumnName();
      List<DataType> types = pk.getPrimaryKeyDataTypes();
      for (int ct = 0; ct < names.size(); ct++) {
        String name = names.get(ct);
        DataType dataType = types.get(ct);
        this.keyColumns.add(new PrimaryKeyColumn(name, true, dataType));
      }
      if (label != null) {
        // The label column is a non-key String column, so it can be excluded and is never used in
        // a where clause.
        this.labelColumn = new PrimaryKeyColumn(label, false, DataType.String);
      }
    } else {
      // Without an adapter there is a single String key column named after the category: category
      // Region gives column Region.
      this.keyColumns.add(new PrimaryKeyColumn(this.category.getName(), true, DataType.String));
    }
  }

  public boolean hasSingleKeyColumn()
  {
    if (this.keyColumns.size() == 1) {
      return true;
    }
    
    return false;
  }
  
  public List<PrimaryKeyColumn> getKeyColumns() 
  {
    return this.keyColumns;
  }
  
  public List<? extends QDataPushColumn> getColumns()
  {
    // Builds a new list on each call, with key columns first and the label column last.
    List<QDataPushColumn> columns = CollectionUtilities.createArrayList();
    columns.addAll(this.keyColumns);
    if (this.labelColumn != null) {
      columns.add(this.labelColumn);
    }
    return columns;
  }
  
  public boolean isPrimaryKeyColumn(QDataPushColumn column)
  {
    return this.keyColumns.contains(column);
  }
  
  public QDataPushColumn getKeyLabelColumn()
  {
    return this.labelColumn;
  }

  public List<String> getKeyColumnNames() 
  {
    return CollectionUtilities.convertToList(this.keyColumns, new Converter<QDataPushColumn,String>() {
        public String convert(QDataPushColumn value) {
          // Uses the superclass column name, not the fieldName stored on PrimaryKeyColumn.
          return value.getColumnName();
        }
      });
  }
  
  public QCategory getCategory() 
  {
    return this.category;
  }
  
  public QPrimaryKeyCategory getPrimaryKeyCategory() 
  {
    if (this.pkCategory == null) {
      this.pkCategory = AdaptableUtilities.getInterface(this.category, QPrimaryKeyCategory.class);
    }

    return this.pkCategory;
  }

  /**
   * Acts only when the category has no primary key adapter, so categories that already describe
   * their keys are left untouched.
   */
  public void store(QMatrix homeMatrix)
  {
    if (getPrimaryKeyCategory() == null) {
      this.category.set(DataTableKeys.cHomeMatrixProperty, homeMatrix.getUUID());
      // Names and types are comma-joined in column order: one column Region of type String stores
      // Region and String.
      this.category.set(DataTableKeys.cPrimaryKeyColumnsProperty, StringUtilities.join(
        CollectionUtilities.convertToList(this.keyColumns, new Converter<QDataPushColumn,String>() {
          public String convert(QDataPushColumn value) {
            return value.getColumnName();
          }
        }), ","));
      this.category.set(DataTableKeys.cPrimaryKeyTypesProperty, StringUtilities.join(
        CollectionUtilities.convertToList(this.keyColumns, new Converter<QDataPushColumn,String>() {
          public String convert(QDataPushColumn value) {
            return value.getDataType().name();
          }
        }), ","));
    }
  }
  
  /**
   * The column must be a PrimaryKeyColumn. With an adapter, a key column returns the value primed
   * at its position in keyColumns; the label column, or any column without an adapter, returns the
   * item's minimal name. It must follow primeKeyValues for the same item, because keyValues is
   * null before the first priming.
   */
  public Object getValue(QDataPushColumn column, QItem item)
  {
    PrimaryKeyColumn col = (PrimaryKeyColumn)column;
    if (getPrimaryKeyCategory() != null && col.canUseInWhereClause()) {
      int index = this.keyColumns.indexOf(col);
      if (index >= 0) {
        return this.keyValues.get(index);
      }
      return null;
    } else {
      return item.getMinimalName(false);
    }
  }
  
  /**
   * Scratch list for the current item, replaced by each primeKeyValues call, so one instance
   * serves one item at a time.
   */
  private transient List<Object> keyValues;

  /** returns true if all keys are used. false otherwise. */
  public boolean primeKeyValues(Map<String, Set<Object>> allKeys, QItem item)
  {
    // Reset first, so values from the previous item never leak into getValue.
    this.keyValues = CollectionUtilities.createArrayList();
    
    String s = item.get(DataTableKeys.cPrimaryKeyProperty);
    // With no stored key, every column gets a new value and the method returns false, since such
    // keys cannot yet be in use.
    if (s == null) {
      boolean written = true;
      for (PrimaryKeyColumn column : this.keyColumns) {
        if (column.getKeyGenerationPolicy() == DataPushConfig.KeyGenerationPolicy.ItemName) {
          this.keyValues.add(item.getMinimalName(false));
        } else {
          // Existing values are found by column name in allKeys; a missing entry means the
          // generator sees none.
          this.keyValues.add(column.generateNewKey(allKeys.get(column.getName())));
          // Any DatabaseAutoIncrement column clears written, because the database assigns that
          // value.
          written &= column.getKeyGenerationPolicy() != DataPushConfig.KeyGenerationPolicy.DatabaseAutoIncrement;
        }
      }
      // The row is written with these keys, so the next push finds it by them and updates it
      // (a key the database makes is not known here).
      if (written) {
        // Values are joined by "|" in column order: [5, x] is stored as 5|x.
        item.set(DataTableKeys.cPrimaryKeyProperty, StringUtilities.join(this.keyValues, "|"));
      }
      return false;
    }

    boolean allKeysUsed = true;
    
    // Stored keys are split on "|" and each part is parsed by its column's type; fewer parts than
    // columns throws an IndexOutOfBoundsException.
    List<String> values = StringUtilities.parse(s, "|");
    for (int c = 0; c < this.keyColumns.size(); c++) {
      PrimaryKeyColumn column = this.keyColumns.get(c);
      String name = column.getName();
      Set<Object> existingKeyValues = allKeys.get(name);
      String _s = values.get(c);
      Object o = column.getDataType().getParser().parse(_s);
      this.keyValues.add(o);
      // The result is true only when every parsed value is already in its column's set: 4|abc with
      // sets {4} and {abc} gives true, and a missing set gives false.
      if (existingKeyValues != null) {
        if (!existingKeyValues.contains(o)) {
          allKeysUsed = false;
        }
      } else {
        allKeysUsed = false;
      }
    }        

    return allKeysUsed;
  }
  
  @Override
  public PrimaryKeyConfiguration clone()
  {
    try
    {
      PrimaryKeyConfiguration v = (PrimaryKeyConfiguration)super.clone();
      // The copy gets deep-cloned key columns, so their generators and flags are independent of
      // the original.
      v.keyColumns = CollectionUtilities.deepClone(this.keyColumns);
      return v;
    } catch (CloneNotSupportedException e)
    {
      // CloneNotSupportedException is rethrown as an unchecked exception.
      throw new RuntimeException(e);
    }
  }
  
  
  // //////////////////////////////////////////////////////////////////
  // XMLTags
  
  private static final XMLTag sCategoryTag = XMLObjectTag.createGlobalObjectTag("category", (IFactory)QCategory.cFactory);
  /**
   * The category is written as a global object reference, key columns as a list of nested column
   * objects, and the label column as one column object.
   */
  private static final XMLTag sKeyColumnsTag = XMLTagFactory
    .createListTag("keyColumns", XMLTagFactory.createObjectTag("column", PrimaryKeyColumn.class, false), ArrayList.class);
  private static final XMLTag sLabelColumnTag = XMLTagFactory.createObjectTag("labelColumn", PrimaryKeyColumn.class, false);
  
  @Override
  public List<XMLTag> getXMLTags()
  {
    List<XMLTag> xmlTags = super.getXMLTags();
    xmlTags.add(sCategoryTag);
    xmlTags.add(sKeyColumnsTag);
    xmlTags.add(sLabelColumnTag);
    return xmlTags;
  }

  @Override
  public Object getXMLTagValue(XMLTag xmlTag) throws InvalidTagException
  {
    if (xmlTag == sCategoryTag) {
      return this.category;
    } else if (xmlTag == sKeyColumnsTag) {
      return this.keyColumns;
    } else if (xmlTag == sLabelColumnTag) {
      return this.labelColumn;
    } else {
      return super.getXMLTagValue(xmlTag);
    }
  }

  @SuppressWarnings({"unchecked", "" })
  @Override
  public void setXMLTagValue(XMLTag xmlTag, Object v) throws InvalidTagException
  {
    if (xmlTag == sCategoryTag) {
      // On a factory-made instance, pkCategory stays null here and getPrimaryKeyCategory resolves
      // it on first use.
      this.category = ObjectUtilities.cast((QCategory)v);
    } else if (xmlTag == sKeyColumnsTag) {
      // The list read from XML replaces keyColumns as it is, without running createColumns.
      this.keyColumns = ObjectUtilities.cast((List<PrimaryKeyColumn>)v);
    } else if (xmlTag == sLabelColumnTag) {
      this.labelColumn = ObjectUtilities.cast((QDataPushColumn)v);
    } else {
      super.setXMLTagValue(xmlTag, v);
    }
  }
  
  
}
