package com.dornelix.svg.iapi;

import com.dornelix.general.core.api.factory.IFactory;
import com.dornelix.general.core.iapi.factory.GenericFactory;
import com.dornelix.general.core.iapi.paint.XSVGInstance;
import com.dornelix.svg.internal.SVGCompiler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

public interface XSVGCompiler
{
    public static IFactory<XSVGCompiler> cFactory = new GenericFactory<XSVGCompiler>(SVGCompiler.class);
    
    /** Compile the SVG stream into an SVG Icon.
     * 
     * @param svgInput The SVG source.
     * @throws IOException If there is an I/O problem.
     * @throws SVGException If there is a problem reading the SVG.
     */
    XSVGInstance compile(Reader svgInput)
        throws IOException, SVGException;

    /** Generate Java Source code from a stream of SVG.
     * 
     * @param svgInput An SVG file.
     * @param outputDirectory The directory were generated source should live.
     * @param packageAndClassName The package and class name that should be used for the
     *    Generated class.
     * 
     * @throws IOException If there is an I/O problem.
     * @throws SVGException If there is a problem reading the SVG.
     */
    void generateSource(
        Reader svgInput,
        File outputDirectory,
        String packageAndClassName)
            throws IOException, SVGException;
    
}
