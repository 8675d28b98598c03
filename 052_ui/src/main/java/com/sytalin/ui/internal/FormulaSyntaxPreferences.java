package com.sytalin.ui.internal;

import javax.swing.JTable;
import com.sytalin.core.api.view.QModelingMatrixView;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.view.QTabView;
import com.sytalin.ui.iapi.QInternalModelDocumentFrame;
import com.sytalin.ui.iapi.spreadsheet.QInternalModelingMatrixViewUI;
import com.sytalin.ui.internal.dependency.DependencyInspector;
import com.dornelix.general.core.api.preferences.AbstractPreferencesGroup;
import com.dornelix.general.core.api.preferences.IPreferences;
import com.dornelix.general.core.api.preferences.PreferenceKey;
import com.dornelix.general.core.api.preferences.PreferencesProvider;
import com.dornelix.general.core.iapi.SoftException;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.ui.iapi.syntax.SyntaxUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

/**
 * Shared preferences for Formula Syntax Highlighting.
 */
public class FormulaSyntaxPreferences extends AbstractPreferencesGroup {

  /** Shared instance, used when values can be cached. */
  private static FormulaSyntaxPreferences sInstance = null;

  /**
   * Edits are shared only while values can be cached: the single instance is created on first call
   * and reused. Otherwise each call returns a fresh group, so changes made on one instance are not
   * seen through another.
   */
  public static FormulaSyntaxPreferences getPreferences() {
    if (!PreferencesProvider.canCacheValues()) {
      return new FormulaSyntaxPreferences();
    }
    if (sInstance == null) {
      sInstance = new FormulaSyntaxPreferences();
    }
    return sInstance;
  }

  /**
   * Each constant's key is the preference name and the properties-file key for that category.
   * Labels and descriptions are looked up once, when the enum loads, as
   * "FormulaSyntaxPreferences_" + key + "_Label" or "_Description".
   */
  public enum SyntaxCategory {
    NODE_NAME("NodeNames"),
    MATRIX_NAME("MatrixNames"),
    FUNCTION("FunctionNames"),
    COMMENT("Comments"),
    KEYWORD("Keywords"),
    REFERENCE("References"),
    STRUCTURAL_OPERATOR("StructuralOperators"),
    STRING_LITERAL("Strings"),
    NUMERIC_LITERAL("Numbers"),
    INTERMODEL_LINK("IntermodelLinks"),
    BRACKETS("Brackets"),
    OPERATOR("Operators"),
    DELIMITER("Delimiters"),
    LOGICAL_OPERATORS("LogicalOperators"),
    BOOLEAN_LITERAL("Booleans"),
    ENVIRONMENT_VARIABLE("EnvironmentVariables");

    private static final String MESSAGES_PREFIX = "FormulaSyntaxPreferences_";
    private static final String LABEL_KEY_SUFFIX = "_Label";
    private static final String DESCRIPTION_KEY_SUFFIX = "_Description";
    /**
     * key to use when storing/retrieving preferences from the preferences store
     */
    private final String key;
    /**
     * The label that appears in the UI
     */
    private final String label;
    /**
     * The description that appears in the UI
     */
    private final String description;

    private SyntaxCategory(String key) {
      this.key = key;
      label = Messages.getString(MESSAGES_PREFIX + key + LABEL_KEY_SUFFIX);
      description = Messages.getString(MESSAGES_PREFIX + key + DESCRIPTION_KEY_SUFFIX);
    }

    public String toString() {
      return key;
    }

    /**
     * Get the current color for this category.
     * 
     * @return  the color
     */
    public Color getColor() {
      // Goes through getPreferences(), so when caching is off this reads a newly built group
      // rather than any instance being edited.
      return getPreferences().getColor(this);
    }

    /**
     * Get the default color for this category.
     * 
     * @return  the color, used if isUseDefaultStyles() returns {@code true}
     */
    public Color getDefaultColor() {
      return getPreferences().getDefaultColor(this);
    }

    /**
     * Get the font style for this category.
     * 
     * @return  the font style presently being used (as an int mask)
     */
    public int getFontStyle() {
      return getPreferences().getFontStyle(this);
    }

    /**
     * Get the default font style for this category.
     * 
     * @return  the default font style (as an int mask), used if isUseDefaultStyles() returns {@code true}
     */
    public int getDefaultFontStyle() {
      return getPreferences().getDefaultFontStyle(this);
    }

    /**
     * Get the correct label for use in the Preferences Pane.
     * 
     * @return  localized Label
     */
    public String getLabel() {
      return label;
    }

    /**
     * Get the correct description for use in the Preferences Pane.
     * 
     * @return  localized description
     */
    public String getDescription() {
      return description;
    }

    /**
     * Matches on the stored key, not the constant name. A key with no matching category makes
     * Optional.get throw NoSuchElementException, and a null key throws NullPointerException.
     */
    public static SyntaxCategory fromString(String key) {
      return Arrays.stream(values()).filter(cat -> key.equals(cat.toString())).findAny().get();
    }
  }

  /**
   * Regex for interpreting user-entered style strings.
   */
  private static final Pattern STYLE_PATTERN = Pattern.compile(".*(#[0-9a-f]{6})(.*?bold)?(.*?italic)?.*?", Pattern.CASE_INSENSITIVE);

  private static class Style {
    public Color color;
    public boolean bold;
    public boolean italic;

    /**
     * Create a style object from a string.  String must be in the format "#colorhexcode[,bold][,italic]".
     * 
     * @param propertyString
     */
    public Style(String propertyString) {
      // The whole string must match. The last "#rrggbb" before the flags is taken,
      // case-insensitively. "bold" is only seen before "italic", so "#ff0000,bold,italic" gives
      // red, bold and italic, while "#ff0000,italic,bold" gives bold only.
      Matcher matcher = STYLE_PATTERN.matcher(propertyString);
      if (!matcher.matches()) {
        SoftException.raise(getClass(), "Syntax higlighting style \"" + propertyString + "\" is not of the form #colorhexcode[,bold][,italic]");
      }
      color = Color.decode(matcher.group(1));
      bold = matcher.group(2) != null;
      italic = matcher.group(3) != null;
    }

    public Style(Style copyFrom) {
      this(copyFrom.color, copyFrom.bold, copyFrom.italic);
    }

    public Style(Color color, boolean bold, boolean italic) {
      this.color = color;
      this.bold = bold;
      this.italic = italic;
    }

    public void setFontStyle(int fontStyle) {
      // Only the BOLD and ITALIC bits are kept; any other bits in the mask are dropped.
      bold = (fontStyle & Font.BOLD) != 0;
      italic = (fontStyle & Font.ITALIC) != 0;
    }

    public int getFontStyle() {
      return (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
    }

    public AttributeSet asAttributes() {
      return SyntaxUtilities.createAttributes(color, bold ? true : null, italic ? true : null);
    }

    /**
     * Get a string representation of the style suitable for storing in preferences.
     * 
     * @return  String in format "#colorhexcode[,bold][,italic]"
     */
    public String toString() {
      // Writes bold before italic so the result parses back the same. Example: red (255,0,0),
      // bold, not italic gives "#ff0000,bold".
      return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()) + (bold ? ",bold" : "") + (italic ? ",italic" : "");
    }
  }

  /**
   * default styles as defined by fshdefaults.properties
   */
  private static final Map<SyntaxCategory, Style> defaultStyles = new EnumMap<>(SyntaxCategory.class);

  /**
   * User set styles
   */
  private Map<SyntaxCategory, Style> userStyles;

  static {
    // DEFAULT_FILE_NAME is declared further down but is a compile-time constant, so it already has
    // its value here. A RuntimeException thrown from loadDefaults makes loading this class fail.
    loadDefaults(defaultStyles);
  }

  /**
   * Load the map from a Properties file on disk.
   * 
   * @param file File to load
   * @throws IOException
   */
  private static void readFromPropertiesFile(Map<SyntaxCategory, Style> map, File file) throws IOException {
    try (InputStream stream = new FileInputStream(file)) {
      readFromProperties(map, stream);
    }
  }

  /**
   * Save the provided map to a {@link Properties} file on disk.
   * 
   * @param map
   * @param file
   * @throws IOException
   */
  private static void writeToPropertiesFile(Map<SyntaxCategory, Style> map, File file) throws IOException {
    try (OutputStream stream = new FileOutputStream(file)) {
      Properties prop = new Properties();
      for (SyntaxCategory cat : SyntaxCategory.values()) {
        // only categories present in the map are written
        if (map.containsKey(cat)) {
          // An exported file holds only the categories present in the map, so categories never set
          // or read as user styles are left out.
          prop.setProperty(cat.toString(), map.get(cat).toString());
        }
      }
      // Properties.store still writes a timestamp comment line even though no comment is given.
      prop.store(stream, null);
    }
  }

  /**
   * Load the map from a Properties file contained in the provided InputStream.
   * <p>Categories not defined in the Properties are left unchanged in the map</p>
   * 
   * @param map
   * @param stream
   * @throws IOException
   */
  private static void readFromProperties(Map<SyntaxCategory, Style> map, InputStream stream) throws IOException {
    Properties prop = new Properties();
    prop.load(stream);
    for (SyntaxCategory cat : SyntaxCategory.values()) {
      if (prop.containsKey(cat.toString())) {
        // Categories in the map but not in the properties keep their current style. A value not of
        // the form "#rrggbb[,bold][,italic]" goes to SoftException.raise in Style.
        map.put(cat, new Style(prop.getProperty(cat.toString())));
      }
    }
  }

  /**
   * Load the default styles from the fshdefaults.properties file.
   * @param map the map to load the defaults into
   * @exception RuntimeException if the defaults can't be read
   */
  private static void loadDefaults(Map<SyntaxCategory, Style> map) {
    // Read from the classpath through this class's loader, not from the working directory.
    try (InputStream stream = FormulaSyntaxPreferences.class.getClassLoader().getResourceAsStream(DEFAULT_FILE_NAME)) {
      readFromProperties(map, stream);
    } catch (IOException ioe) {
      throw new RuntimeException("Can't read " + DEFAULT_FILE_NAME);
    }
  }

  /**
   * Whether to always highlight syntax.
   */
  private boolean alwaysHighlight;
  /**
   * Preference for whether to use custom or default style attributes.
   */
  private boolean useDefaultStyles;

  private static final String HIGHLIGHT_KEY = "Highlight";
  private static final String DEFAULT_COLORS_KEY = "DefaultColors";
  private static final String DEFAULT_FILE_NAME = "fshdefaults.properties";

  /** 
   * Create or retrieve the preferences group for this user.
   */
  public FormulaSyntaxPreferences() {
    this(PreferencesProvider.instance().getUserPreferences());
  }

  /** 
   * Create or retrieve the preferences group for the specified preferences.
   */
  public FormulaSyntaxPreferences(IPreferences preferences) {
    super("Formula Syntax Highlighting", preferences);
  }

  /**
   * Called to read the preferences.
   * <p>
   * Only styles stored in the preferences are put in the userStyles map.
   */
  protected void readPreferences() {
    // Both flags default to true when nothing is stored: always highlight, and use the default
    // styles.
    alwaysHighlight = prefs.getBoolean(HIGHLIGHT_KEY, true);
    useDefaultStyles = prefs.getBoolean(DEFAULT_COLORS_KEY, true);

    // Starts from an empty map, so uncommitted edits are discarded on every read. Categories with
    // no stored value stay absent until getUserStyle fills them in.
    userStyles = new EnumMap<>(SyntaxCategory.class);
    for (SyntaxCategory category : SyntaxCategory.values()) {
      getStyleFromPrefs(category).ifPresent(style -> userStyles.put(category, style));
    }
  }

  /**
   * Whenever we read a preference from the underlying preferences store, we read null as "load the default value".
   * @param cat the SyntaxCategory we're currently retrieving a preference for
   * @return the Style, empty if none is stored.
   */
  private Optional<Style> getStyleFromPrefs(SyntaxCategory cat) {
    // A missing key comes back as null from prefs.get, which this turns into an empty Optional.
    Optional<String> prop = Optional.ofNullable(prefs.get(cat.toString(), null));
    return prop.map(Style::new);
  }

  /**
   * Called when client calls commit on the AbstractPreferencesGroup class.
   * <p>
   * We write all styles mapped in the userStyles group back to the preferences store.
   */
  protected void writePreferences() {
    prefs.putBoolean(HIGHLIGHT_KEY, alwaysHighlight);
    prefs.putBoolean(DEFAULT_COLORS_KEY, useDefaultStyles);

    for (SyntaxCategory category : SyntaxCategory.values()) {
      // Only mapped categories are written; stored values for the others are left as they were.
      // getUserStyle adds a category whenever it is read while custom styles are on, so simply
      // displaying it makes it saved at commit.
      if (userStyles.containsKey(category)) {
        prefs.put(category.toString(), userStyles.get(category).toString());
      }
    }
    // Runs after the values are written so that open editors redraw with the committed styles.
    refreshEditors();
  }

  /**
   * @see AbstractPreferencesGroup#getKeys()
   */
  public List<PreferenceKey> getKeys() {
    // Two boolean keys, then one string key per category, named by SyntaxCategory.toString() to
    // match what readPreferences and writePreferences use.
    List<PreferenceKey> keys = new ArrayList<>();
    keys.add(new PreferenceKey(HIGHLIGHT_KEY, PreferenceKey.ValueType.BOOLEAN));
    keys.add(new PreferenceKey(DEFAULT_COLORS_KEY, PreferenceKey.ValueType.BOOLEAN));
    for (SyntaxCategory sc : SyntaxCategory.values()) {
      keys.add(new PreferenceKey(sc.toString(), PreferenceKey.ValueType.STRING));
    }
    return keys;
  }

  /**
   * Update all formula editors when the prefs change.
   */
  private void refreshEditors() {
    QApplicationUI applicationUI = QApplicationUI.getInstance();
    for (int ct = 0; ct < applicationUI.getOpenDocumentWindowCount(); ct++) {
      // Every open document window is cast to QInternalModelDocumentFrame; any other window type
      // would throw ClassCastException here.
      QInternalModelDocumentFrame frame = (QInternalModelDocumentFrame) applicationUI.getOpenDocumentWindow(ct);
      CollectionUtilities.restrict(frame.getDocument().getViews(), QModelingMatrixView.class)
        .map(view -> frame.findUIForView(view, false))
        .filter(Objects::nonNull)
        .map(QTabView::getView)
        .map(QInternalModelingMatrixViewUI.class::cast)
        .map(QInternalModelingMatrixViewUI::getFormulaTable)
        .forEach(JTable::repaint);
      DependencyInspector inspector = (DependencyInspector) frame.getToolPane("dependency-inspector", false);
      if (inspector != null) {
        inspector.update();
      }
    }
  }

  public void setAlwaysHighlight(boolean flag) {
    alwaysHighlight = flag;
  }

  public boolean isAlwaysHighlight() {
    return alwaysHighlight;
  }

  public void setUseDefaultStyles(boolean flag) {
    useDefaultStyles = flag;
  }

  public boolean isUseDefaultStyles() {
    return useDefaultStyles;
  }

  /**
   * Get the user-set style, inserting a copy of the default style if no user set style exists.
   */
  private Style getUserStyle(SyntaxCategory cat) {
    if (!userStyles.containsKey(cat)) {
      // Stores a copy so that later edits to the user style never change the shared default.
      userStyles.put(cat, new Style(defaultStyles.get(cat)));
    }
    return userStyles.get(cat);
  }

  /**
   * Get the style based on the {@link FormulaSyntaxPreferences#isUseDefaultStyles()} preference.
   */
  private Style getStyle(SyntaxCategory cat) {
    // With default styles on, this returns the shared default object, so callers must only read
    // it. The setters go through getUserStyle instead.
    return isUseDefaultStyles() ? getDefaultStyle(cat) : getUserStyle(cat);
  }

  /**
   * @return default style for specified category
   */
  public Style getDefaultStyle(SyntaxCategory cat) {
    // Returns the shared instance held by all groups; changing it would change the defaults
    // everywhere.
    return defaultStyles.get(cat);
  }

  /**
   * Apply the color to the currently set user style whether or not it is currently taking effect.
   * 
   * @param cat category to apply color to
   * @param color color to set
   */
  public void setColor(SyntaxCategory cat, Color color) {
    getUserStyle(cat).color = color;
  }

  /**
   * Get the color for a style, according to the {@link FormulaSyntaxPreferences#useDefaultStyles} preference.
   * 
   * @param cat
   * @return color in color category
   */
  public Color getColor(SyntaxCategory cat) {
    return getStyle(cat).color;
  }

  /**
   * Get the default color for a style, whether or not the {@link FormulaSyntaxPreferences#useDefaultStyles} preference is set or not.
   * 
   * @param cat
   */
  public Color getDefaultColor(SyntaxCategory cat) {
    return getDefaultStyle(cat).color;
  }

  /**
   * Apply the font style to the currently set user style whether or not it is currently taking effect.
   * 
   * @param cat category to apply the font style to
   * @param style
   */
  public void setFontStyle(SyntaxCategory cat, int style) {
    getUserStyle(cat).setFontStyle(style);
  }

  /**
   * Get the font style for a category, according to the {@link FormulaSyntaxPreferences#useDefaultStyles} preference.
   * 
   * @param cat
   */
  public int getFontStyle(SyntaxCategory cat) {
    return getStyle(cat).getFontStyle();
  }

  /**
   * Get the default font style for a category, whether or not the {@link FormulaSyntaxPreferences#useDefaultStyles} preference is set or not.
   * 
   * @param cat
   */
  public int getDefaultFontStyle(SyntaxCategory cat) {
    return getDefaultStyle(cat).getFontStyle();
  }

  public AttributeSet getAttributes(SyntaxCategory cat) {
    return getStyle(cat).asAttributes();
  }

  /**
   * Read a set of overriding styles from a file on disk.
   * <p>User can "export" a file from the Preferences pane, edit it by hand, and read it back in.
   * 
   * 
   * @param file File to load
   * @throws IOException
   */
  public void importStylesFromFile(File file) throws IOException {
    // Writes straight into the user styles map. The changes are stored only when the group is
    // committed.
    readFromPropertiesFile(userStyles, file);
  }

  /**
   * Dump the currently set user styles to a Properties file.
   * <p>User can "export" a file from the Preferences pane, edit it by hand, and read it back in.
   * 
   * @param file
   * @throws IOException
   */
  public void exportStylesToFile(File file) throws IOException {
    writeToPropertiesFile(userStyles, file);
  }

  /**
   * Overwrites the user set styles with the default styles.
   */
  public void resetToDefaultStyles() {
    // Puts fresh copies of every category in the defaults file into the user map. A category
    // missing from that file keeps its current user style.
    loadDefaults(userStyles);
  }
}
