/*
 * Checks the JVM's system properties against a line-based definitions file. The file comes from
 * the path in PROPERTIES_FILE_LOCATION_PROPERTY or, when no path is set, from the classpath
 * resource DEFAULT_PROPERTIES_FILENAME. checkSystemProperties parses each definition line into a
 * QM_Property holding a type and a list of names. It then walks each system property whose key
 * contains one of systemPropertiesToCheck and finds the first definition listing that key. If the
 * key is an older name, its value is copied onto the current name, and a mismatch with the type is
 * logged as a warning. Exceptions are caught and logged, and the copying is the only change made.
 */
package com.sytalin.core.internal;

import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;
import com.dornelix.general.core.iapi.privilege.Priv;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;

public class SystemPropertyChecker {

    final static String DEFAULT_PROPERTIES_FILENAME = "sytalin-properties.txt";

    final static String PROPERTIES_FILE_LOCATION_PROPERTY = "sytalin.core.propertiesFile.location";

    final static String SHOW_PROPRETIES_ADDED_PROPERTY = "sytalin.core.showPropertiesAdded";

    /**
     * Read once when the class is initialised; only the exact string "true" turns on the debug log
     * of each property added from the file.
     */
    final static boolean showPropertiesAdded = "true".equals(AccessController.doPrivileged(Priv.getSystemProperty(
            SHOW_PROPRETIES_ADDED_PROPERTY)));

    /**
     * Type names accepted in the first column, compared after lower-casing; any other type must be
     * a bracketed option list.
     */
    private final List<String> types = Arrays.asList("boolean", "char", "int", "long", "double", "string"); // no date types yet
    /**
     * These are substrings, not exact names: a key is checked when it contains any of them
     * anywhere, so "my.sytalin.x" is checked too.
     */
    private final List<String> systemPropertiesToCheck = Arrays.asList("subx", "sytalin", "debug-connection-pool", "clientUrl", "commandUrlRoot");
        
    private final Logger logger;

    /**
     * Null selects the bundled resource instead of a file; taken from the system property at
     * construction and replaceable before checkSystemProperties runs.
     */
    private String propertiesFileLocation;
    
    public SystemPropertyChecker() {
        this(StaticLoggerFactory.getLogger(SystemPropertyChecker.class));
    }

    /**
     * The location is read only here, so changing the system property later has no effect unless
     * setPropertiesFileLocation is called.
     */
    public SystemPropertyChecker(Logger logger) {
        this.logger = logger;
        propertiesFileLocation = AccessController.doPrivileged(Priv.getSystemProperty(PROPERTIES_FILE_LOCATION_PROPERTY));
    }

    /**
     * One parsed definition line: type is a base type name or the slash-separated options without
     * brackets, and names lists old names first with the current name last, where a last name of
     * "*" marks a removed property.
     */
    class QM_Property {
        String type;
        List<String> names;

        @Override
        public String toString() {
            // Rebuilds the line form by cutting the list's brackets and dropping spaces: type
            // "a/b" with names [x, y] gives "[a/b],x,y".
            String namesString = names.toString();
            String typeString = type.contains("/") ? "[" + type + "]" : type;
            return typeString + "," + namesString.substring(1, namesString.length() - 1).replace(" ", "");
        }
    }

    public void setPropertiesFileLocation(String path) {
        // Because of trim, a null path becomes "" rather than null, so checkSystemProperties then
        // takes the file branch and not the bundled resource.
        propertiesFileLocation = trim(path);
    }

    String getPropertiesFileLocation() {
        return propertiesFileLocation;
    }
    
    /**
     * Reads in system properties.
     * 
     * These can be: <ul>
     *    <li>-Dquantrix.core.propertiesFile.location=...</li>
     * </ul>
     * If not supplied the default sytalin-properties.txt file is read in.
     * 
     */
    public void checkSystemProperties() {
        try {

            // read properties file

            List<String> lines;
            // A configured location must be an existing, readable, non-empty file; each failure
            // logs and returns without checking any property, with no switch to the bundled
            // resource.
            if(propertiesFileLocation != null) {
                File propertiesFile = new File(propertiesFileLocation);
                if (!propertiesFile.exists()) {
                    logger.error("Properties file not found: "+propertiesFile.getAbsolutePath());
                    return;
                }
                if (!propertiesFile.canRead()) {
                    logger.error("Properties file could not be read: "+propertiesFile.getAbsolutePath());
                    return;
                }

                try {
                    lines = Files.readAllLines(propertiesFile.toPath(), StandardCharsets.UTF_8);
                } catch (Exception exc) {
                    logger.error("Issue reading lines from property file "+propertiesFile.getAbsolutePath()+": "+exc);
                    return;
                }
                if (lines.isEmpty()) {
                    logger.warn("Nothing in properties file: "+propertiesFile.getAbsolutePath());
                    return;
                }
            } else {
                lines = new ArrayList<>();
                // The bundled resource is decoded with the platform default charset, while the
                // file branch reads UTF-8.
                InputStream encodedPropertiesStream = getClass().getClassLoader().getResourceAsStream(DEFAULT_PROPERTIES_FILENAME);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(encodedPropertiesStream))) {
                    String line = null;
                    while ((line=reader.readLine()) != null) {
                        lines.add(line);
                    }
                }
                if (lines.isEmpty()) {
                    logger.warn("Nothing in properties file: "+DEFAULT_PROPERTIES_FILENAME);
                    return;
                }
            }


            // turn property file lines into a list of internal objects
            
            List<QM_Property> properties = new ArrayList<>();

            for (String line : lines) {
                // Only lines starting exactly with # are skipped. A blank line reaches the length
                // check below with one part and is skipped with a warning.
                if (line.startsWith("#"))
                    continue;

                String[] parts = trim(line).split(",");
                if (parts.length < 2) {
                    logger.warn("Not enough items on this line (should be type,name,...: "+line);
                    continue;
                }

                String type = trim(parts[0]);
                // A bracketed type such as "[fast/slow]" is stored as "fast/slow" and later
                // matched against values; a single option is only logged and still kept.
                if (type.startsWith("[") && type.endsWith("]")) {
                    type = type.substring(1, type.length()-1);
                    if (type.split("/").length < 2)
                        logger.info("Should have more than one option: "+type);
                } else if (!types.contains(type.toLowerCase())) {
                    logger.warn("Type not supported: "+type+" (should be one of: "+types+", or [option1/option2/...])");
                    continue;
                }

                // check if property is listed twice, but still allow it
                for (QM_Property property : properties) {
                    if (parts[1].equals(property.names.get(0))) {
                        logger.warn("Property listed twice: "+parts[1]);
                        break;
                    }
                }

                QM_Property property = new QM_Property();
                property.type = type;
                // Names come from the raw line after the first comma, split on commas with
                // surrounding spaces removed: "int, a.old , a.new" gives [a.old, a.new].
                property.names = Arrays.asList(line.substring(line.indexOf(",")+1).trim().split("\\s*,\\s*"));
                if (property.names.size() == 2 && property.names.get(0).equals(property.names.get(1)))
                    logger.info("Same old and new property: "+property.names.get(0));

                String propertyName = property.names.get(property.names.size() - 1);
                // A lone "*" is dropped. Otherwise the logged name is the current one, or the name
                // before "*" when the property was removed.
                if ("*".equals(propertyName) && property.names.size() < 2) {
                    logger.warn("No property name - only has *");
                } else {
                    if (showPropertiesAdded) {
                        if ("*".equals(propertyName)) {
                            propertyName = property.names.get(property.names.size()-2);
                        }
                        logger.debug("Adding Sytalin property: " + propertyName);
                    }
                    properties.add(property);
                }
            }


            // check supplied system properties against property file

            String name;
            String value;
            boolean check;
            boolean found;
            List<String> parts;
            // Copies the properties into a map with trimmed keys and values, skipping non-string
            // entries. Walking this copy means the System.setProperty calls below do not alter the
            // set being iterated.
            Properties sp = System.getProperties();
            Map<String, String> m = new HashMap<>();
            for (Map.Entry<Object, Object> e : sp.entrySet()) {
                Object eKey = e.getKey();
                Object eValue = e.getValue();
                if (eKey instanceof String && eValue instanceof String) { // yes, we expect these to all (both) be strings, but check anyway ...
                    m.put(trim((String)eKey), 
                          trim((String)eValue, false) // yes, we expect some of the values to be empty strings - don't mind that
                         );
                }
            }
            for (Map.Entry<String,String> me : m.entrySet()) {
                name  = me.getKey();
                value = me.getValue();

                // first, filter out the properties that aren't sytalin system properties 
                check = false;
                for (String systemProperty : systemPropertiesToCheck) {
                    if (name.contains(systemProperty)) {
                        check = true;
                        break;
                    }
                }

                if (check) {
                    // check type and value is correct
                    found = false; 
                    // Only the first definition listing the key is used, because of the break
                    // after the switch.
                    for (QM_Property property : properties) {
                        if (!property.names.contains(name))
                            continue;

                        found = true;

                        // check if property has new name
                        //      - if the property has a new name, set the new name to the old name's value
                        int indexOfName  = property.names.indexOf(name);
                        int numberOfNames = property.names.size();
                        // Example: names [a.old, a.new] and key a.old (index 0 of 2) sets a.new to
                        // a.old's value, while [a.old, *] only logs a removal. The current name
                        // sits at the last index and is left alone.
                        if (indexOfName != numberOfNames - 1) {
                            if ("*".equals(property.names.get(numberOfNames - 1))) {
                                logger.warn("'"+name+"' has now been removed");
                            } else {
                                logger.info("'"+name+"' is now '"+property.names.get(numberOfNames - 1)+"'");
                                System.setProperty(property.names.get(numberOfNames - 1), value);
                            }
                        }
                        

                        // check the type and value are supported
                        switch (property.type.toLowerCase()) {
                            case "boolean":
                                String vlc = value.toLowerCase();
                                // An empty value is accepted for boolean and char, but the int,
                                // long and double parsers throw on "", so an empty value of those
                                // types is warned about.
                                if (!vlc.equals("true") && !vlc.equals("false") && !vlc.isEmpty()) {
                                    logger.warn("Expected type boolean but got: "+value+" ["+name+"]");
                                }
                                break;
                            case "char":
                                String vc = value;
                                if (vc.length() != 1 && !vc.isEmpty()) {
                                    logger.warn("Expected type char but got: "+value+" ["+name+"]");
                                }
                                break;
                            case "int":
                                try {
                                    Integer.parseInt(value);
                                } catch (NumberFormatException nfe) {
                                    logger.warn("Expected type int but got: "+value+" ["+name+"]");
                                }
                                break;
                            case "long":
                                try {
                                    Long.parseLong(value);
                                } catch (NumberFormatException nfe) {
                                    logger.warn("Expected type long but got: "+value+" ["+name+"]");
                                }
                                break;
                            case "double":
                                try {
                                    Double.parseDouble(value);
                                } catch (NumberFormatException nfe) {
                                    logger.warn("Expected type double but got: "+value+" ["+name+"]");
                                }
                                break;
                            default:
                                // String types and single-option bracketed types land here
                                // unchecked. Option matching is case-sensitive: with "fast/slow",
                                // the value "Fast" is warned about.
                                if (property.type.contains("/")) {
                                    parts = Arrays.asList(property.type.split("/"));
                                    if (!parts.contains(value)) {
                                        logger.warn("Expected one of the options '"+property.type+"' but got: "+value+" ["+name+"]");
                                    }
                                }
                        }

                        break;
                    }

                    if (!found) {
                        if (!name.endsWith(".level")) { // log level properties are not reported
                            logger.info("Property not found in properties file: "+name);
                        }
                    }
                }
            }

        } catch (Exception exc) {
            // An exception from any step ends the whole check here with one error log, leaving
            // later properties unchecked.
            logger.error("Issue checking system properties: "+exc);
        }

    }

    private String trim(String s) {
        return trim(s, true);
    }
    
    /**
     * Never returns null: null becomes "" with a warning. Extra whitespace on a single-line string
     * is logged at info level, while strings containing line breaks are trimmed silently.
     */
    private String trim(String s, boolean logOnEmpty) {
        String ts; // trimmed string
        if (s == null) {
            logger.warn("Null string");
            ts = "";
        } else {
            ts = s.trim();
            if (ts.isEmpty() && logOnEmpty) {
                logger.warn("Empty string");
            } else if (!ts.equals(s) && !s.contains("\n") && !s.contains("\r")) {
                logger.info("Extra whitespace: "+s);
            }
        }
        return ts;
    }
}
