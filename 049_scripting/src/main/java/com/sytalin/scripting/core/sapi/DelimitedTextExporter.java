/*
 * Fluent builder for delimited-text export of a model. Each option setter returns the exporter so
 * calls chain, and export ends the chain by writing the file. Options therefore have to be set
 * before export, because only export writes.
 */
package com.sytalin.scripting.core.sapi;

import com.dornelix.scripting.core.api.ScriptVisible;

import java.nio.charset.Charset;

public interface DelimitedTextExporter
{
    /**
     * Interface fields are implicitly public static final, so these four are looked up once when
     * the interface initializes and are shared by every exporter.
     */
    Charset ASCII = Charset.forName( "US-ASCII" );
    Charset UTF_8 = Charset.forName( "UTF-8" );
    Charset UTF_16 = Charset.forName( "UTF-16" );
    Charset UTF_32 = Charset.forName( "UTF-32" );

    /**
     * Accepts any Charset, not only the four constants above.
     */
    @ScriptVisible(
            args = "encoding",
            doc = "Sets the character set that will be used when writing text to the output file. The default is " +
                  "ASCII.<p> For convenience, <code>DelimitedTextExporter</code> declares the following constants, " +
                  "which can be passed as arguments to this method: <ul><li><code>ASCII</code></li>" +
                  "<li><code>UTF_8</code></li><li><code>UTF_16</code></li><li><code>UTF_32</code></li></ul>"
    )
    DelimitedTextExporter useEncoding( Charset encoding );

    /**
     * The delimiter is a single char, so a separator of more than one character cannot be
     * expressed.
     */
    @ScriptVisible(
            args = "delimiter",
            doc = "Sets the character that will be used to separate fields in the output. " +
                  "The default delimiter is comma (<code>','</code>)."
    )
    DelimitedTextExporter useDelimiter( char delimiter );

    @ScriptVisible( doc = "Causes column headers to be included in the output." )
    DelimitedTextExporter includeColumnHeaders();

    @ScriptVisible( doc = "Causes row headers to be included in the output." )
    DelimitedTextExporter includeRowHeaders();

    /**
     * This is varargs, so calling it with no names passes an empty array.
     */
    @ScriptVisible( args = "name ...", doc = "Sets this exporter to include only the specified matrices and " +
                                             "views." )
    DelimitedTextExporter onlyViews( String... names );

    /**
     * Terminal call: it returns void, so it cannot be chained further.
     */
    @ScriptVisible(
            args = "filename",
            doc = "Exports to the specified file, overwriting it if it already exists. " +
                  "Any directories included in the file name that do not yet exist will be created. " +
                  "If a file name is given with no directory, the file will be created in the current user's " +
                  "Documents folder."
    )
    void export( String filename );
}
