package com.dornelix.svg.internal;

import java.util.Map;

public interface ISVGParsable
{

    /** Begin parsing an XML element that corresponds to this class. */
    void begin(SVGCompiler compiler, Map<String,String> attributes);

    /** Link this instance with an instance that is the flattened parent in the hierarchy. */
    void setParent(ISVGParsable parent);

    /** End parsing the XML element that corresponds to this class. */
    void end(SVGCompiler compiler);

}
