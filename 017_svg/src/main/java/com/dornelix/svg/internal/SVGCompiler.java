/*
 * Turns an SVG document into the Java source of a class implementing XSVGInstance, and can compile
 * that source in memory with Janino. A SAX Handler maps each element to an ISVGParsable, whose
 * begin and end call back into declare, appendConstructorLine and appendContextMethod. Those
 * methods fill three buffers: field declarations, constructor body and draw body. Paint servers
 * register by id and colors are cached as fields, so later elements reuse them. generate prints
 * the class around the buffers only after the whole document has been parsed, and none of the
 * buffers, counters or maps are reset, so each instance handles one document.
 */
package com.dornelix.svg.internal;

import com.dornelix.general.core.api.geom.SubxDimension;
import com.dornelix.general.core.iapi.util.StringUtilities;
import com.dornelix.svg.iapi.SVGException;
import com.dornelix.svg.iapi.XSVGCompiler;
import com.dornelix.general.core.iapi.paint.XSVGInstance;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.codehaus.janino.SimpleCompiler;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**  Compile an SVG stream into a Java Graphics operation. */
public class SVGCompiler implements XSVGCompiler
{
    /* The start of the generated class.     */
    StringBuffer declarations = new StringBuffer();

    /* The constructor contents.             */
    StringBuffer constructor = new StringBuffer();

    /* The body of the graphics method.      */
    StringBuffer method = new StringBuffer();

    /**
     * Caches one generated Color field per distinct color, so repeated colors share a variable.
     */
    Map<Color, String> colorTable = new HashMap<Color, String>();
    /**
     * Paint servers keyed by id, filled as each server element ends; a repeated id replaces the
     * earlier entry.
     */
    Map<String, ISVGPaintServer> paintServers = new HashMap<String, ISVGPaintServer>();

    /** Number of fragments that have been processed.
     */
    public static int sInstanceCount = 0;

    /** Compile the SVG stream into an SVG Icon.
     */
    public XSVGInstance compile(Reader svgInput)
        throws IOException, SVGException
    {
        // The source is generated into memory so it can be handed to Janino and also quoted in any
        // error message.
        StringWriter writer = new StringWriter();

        // class name.
        String name = "svg.Generated" + (sInstanceCount++);
        generate(svgInput, writer, name);

        // Now compile with Janino: the generated source is a whole compilation unit.
        try {
            SimpleCompiler sc = new SimpleCompiler();
            // The parent loader lets the generated class resolve XSVGInstance and SubxDimension;
            // the instance is then created through the public no-argument constructor that
            // generate emits.
            sc.setParentClassLoader(getClass().getClassLoader());
            sc.cook(writer.toString());
            return (XSVGInstance)
               sc.getClassLoader().loadClass(name).newInstance();
        } catch (Exception e)
        {   throw new SVGException(e.getMessage() + "\nGenerated SVG Code:\n" + writer.toString(), e);
        }
    }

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
    public void generateSource(
        Reader svgInput,
        File outputDirectory,
        String packageAndClassName)
            throws IOException, SVGException
    {
        // Dots become directory separators, so icons.Arrow under out is written to
        // out/icons/Arrow.java, and missing directories are created first.
        File output = new File(outputDirectory, packageAndClassName.replace('.','/') + ".java");
        output.getParentFile().mkdirs();

        // FileWriter creates the file before parsing starts, so a parse failure leaves it empty;
        // the finally closes it in either case.
        FileWriter writer = new FileWriter(output);
        try {
            generate(svgInput, writer, packageAndClassName);
        } finally
        {   writer.close();
        }
    }

    /** Generate the source code.
     * 
     * @param svgInput The SVG source.
     * @param output Where the generated source is written.
     * @param packageAndClassName The package where the class should live
     *            and the short class name.
     * @throws IOException If IO fails.
     * @throws SVGException If SVG generates an error.
     */
    protected void generate(
        Reader svgInput, Writer output,
        String packageAndClassName)
            throws IOException, SVGException
    {
        String className, packageName;
        // Splits at the last dot: svg.Generated3 gives package svg and class Generated3, while a
        // name with no dot gives an empty package and no package line.
        int lastDot = packageAndClassName.lastIndexOf('.');
        if (lastDot >= 0)
        {   className =
                packageAndClassName.substring(lastDot + 1);
            packageName =
                packageAndClassName.substring(0, lastDot);
        } else
        {   className = packageAndClassName;
            packageName = "";
        }

        // Context 0 is the g0 that draw creates from the parent, so appendContextMethod has a
        // target before any element begins.
        contextStack.push(0);

        InputSource is = new InputSource(svgInput);
        try {
            // A non-validating, namespace-unaware parser is used, so element names arrive as
            // qualified names in the name parameter, which is what the Handler compares.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            spf.setNamespaceAware(false);
            SAXParser sp = spf.newSAXParser();
            XMLReader xml = sp.getXMLReader();
            // external entities are not resolved.
            xml.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xml.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Requests for the SVG 1.1 DTD are answered with a bare XML declaration instead of
            // fetching it; any other entity returns null, which falls back to the parser's default
            // resolution.
            xml.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(
                    String publicId,
                    String systemId)
                    throws SAXException,
                        IOException
                {
                    if ("-//W3C//DTD SVG 1.1//EN".equals(publicId))
                    {
                        ByteArrayInputStream bais
                            = new ByteArrayInputStream(
                                "<?xml version='1.0' encoding='UTF-8'?>".getBytes());
                        return new InputSource(bais);
                    } else
                        return null;
                }
            });
            xml.setContentHandler(new Handler());
            // Parsing must finish before anything is written, because the Handler's callbacks are
            // what fill the three buffers.
            xml.parse(is);
        } catch (IOException ioe)
        {   throw ioe;
        } catch (Exception e1)
        {   // transform to an SVGException.
            // I/O errors pass through unchanged; anything else, including an unsupported element,
            // becomes an SVGException.
            throw new SVGException("While parsing: " +
                e1.getMessage(), e1);
        }
        // Output order: fields and helper methods from declarations, then a constructor that
        // builds the shapes and the area, then draw, which runs the recorded context calls on a
        // copy of the parent graphics and disposes that copy.
        PrintWriter pw = new PrintWriter(output);
        try {
            if (packageName != null && packageName.length() > 0)
            {   pw.print("package ");
                pw.print(packageName);
                pw.println(";");
                pw.println();
            }
            pw.println("import java.awt.*;");
            pw.println("import java.awt.geom.*;");
            pw.print("public class ");
            pw.print(className);
            pw.println(" implements com.dornelix.general.core.iapi.paint.XSVGInstance\n{");
            pw.println(declarations.toString());
            pw.print("    public ");
            pw.print(className);
            pw.println("()\n    {");
            pw.print(constructor.toString());
            pw.println("    }");
            pw.println("    public void draw(Graphics2D parent, Rectangle2D bounds)\n    {");
            pw.println("        Graphics2D g0 = (Graphics2D)parent.create();");
            pw.println(method.toString());
            pw.println("        g0.dispose();");
            pw.println("    }\n}");
        } finally
        {   pw.close();
        }
    }

    protected void registerPaintServer(String id, ISVGPaintServer paint)
    {   paintServers.put(id, paint);
    }

    /**
     * Called by shapes while choosing paints; an id that was never registered, or whose element
     * has not yet ended, returns null.
     */
    protected ISVGPaintServer getPaintServer(String id)
    {   return paintServers.get(id);
    }

    /** Handle XML elements. This class will generate the java code.
     */
    private class Handler implements ContentHandler
    {
        /**
         * Open elements, with null entries for svg and desc; startDocument seeds it with a root
         * SVGElement so there is always something to peek at.
         */
        Stack<ISVGParsable> elements = new Stack<ISVGParsable>();

        public void characters (char[] ch, int start, int length)
            throws SAXException
        {   // do nothing.
        }

        public void startDocument()
            throws SAXException
        {   elements.push(new SVGElement());
        }

        /**
         * Maps each qualified name to a new parsable; svg writes header code directly and pushes
         * null, so its direct children get null as their parent.
         */
        public void startElement(
            String uri, String localName, String name, Attributes atts)
                throws SAXException
        {
            ISVGParsable element;
            if ("svg".equals(name))
            {   element = null;
                /* this defines the area and the metrics, etc, it *should* be the root
                  element.  */

                double width = SVGUtilities.parseSizeAsPixels(atts.getValue("width"), -1);
                double height = SVGUtilities.parseSizeAsPixels(atts.getValue("height"), -1);
                // The area field collects every shape added in the constructor and is what getArea
                // transforms.
                declarations.append(
                    "    Area area = new Area();\n\n");
                declarations.append("    public " +
                    SubxDimension.class.getName() + " getNativeSize() { return new " + SubxDimension.class.getName() + "(" + (width) + ", " + (height) + "); }\n");
                Rectangle2D viewBox = SVGUtilities.parseRectangle(atts.getValue("viewBox"));

                String translation, scale;
                // Without a viewBox, or with one matching the size, user units map straight onto
                // the size; for example, width 24 drawn into bounds 48 wide gives a horizontal
                // scale of 48 / 24 = 2.
                if (viewBox == null ||
                    viewBox.getWidth() == width &&
                    viewBox.getHeight() == height)
                {   // If they are the same, don't bother going through the null transform.
                    translation = "translate(bounds.getX(), bounds.getY())";
                    scale = "scale(bounds.getWidth() / " + width
                         + ", bounds.getHeight() / " + height + ")";
                } else
                {   if (viewBox.getX() == 0 && viewBox.getY() == 0)
                        translation = "translate(bounds.getX(), bounds.getY())";
                    else
                        translation = "translate(bounds.getX()-" + (viewBox.getX())
                            + ", bounds.getY()-" + (viewBox.getY()) + ")";
                    // Otherwise the viewBox size drives the scale and its origin is subtracted in
                    // the translation; for example, viewBox 5 5 10 10 into 40 by 40 bounds emits
                    // translate(bounds.getX()-5.0, bounds.getY()-5.0), then a scale of 4 on each
                    // axis.
                    scale = "scale(bounds.getWidth() / " + (viewBox.getWidth())
                         + ", bounds.getHeight() / " + (viewBox.getHeight()) + ")";
                }
                // These are emitted on g0 before any child element's calls, so every later fill
                // and draw uses these units.
                appendContextMethod(translation);
                appendContextMethod(scale);

                // getArea repeats the same translate and scale on a fresh AffineTransform, so the
                // area lines up with what draw paints into the same bounds.
                StringBuffer getAreaMethod = new StringBuffer();
                getAreaMethod.append(
                    "    public Shape getArea(Rectangle2D bounds)\n" +
                    "    {\n"+
                    "        AffineTransform transform = new AffineTransform();\n");
                getAreaMethod.append("        transform." + translation + ";\n");
                getAreaMethod.append("        transform." + scale + ";\n");
                getAreaMethod.append("        return transform.createTransformedShape(area);\n" + "    }\n");
                declarations.append(getAreaMethod.toString());
            } else if ("g".equals(name))
            {   element = new SVGElement();
            } else if ("polygon".equals(name))
            {   element = new SVGPolygon();
            } else if ("circle".equals(name))
            {   element = new SVGCircle();
            } else if ("ellipse".equals(name))
            {   element = new SVGEllipse();
            } else if ("path".equals(name))
            {   element = new SVGPath();
            } else if ("linearGradient".equals(name))
            {   element = new SVGLinearGradient();
            } else if ("radialGradient".equals(name))
            {   element = new SVGRadialGradient();
            } else if ("stop".equals(name))
            {   element = new SVGAbstractGradient.Stop();
            } else if ("rect".equals(name))
            {   element = new SVGRectangle();
            } else if ("polyline".equals(name))
            {   element = new SVGPolyLine();
            } else if ("line".equals(name))
            {   element = new SVGLine();
            } else if ("desc".equals(name))
            {   // desc is ignored in current form.
                element = null;
            } else
                  throw new UnsupportedOperationException("SVG Element '" + name + "' unsupported.");
            // The parent is linked before begin runs, and null entries for svg and desc are pushed
            // as well, so desc's endElement pops its own entry.
            if (element != null)
            {   element.setParent(elements.peek());
                // Every attribute is copied by qualified name; the raw style attribute is then
                // removed and its text passed to parseStyle together with the map before begin
                // sees it.
                Map<String,String> attributes = new HashMap<String,String>();
                for (int ct = 0; ct < atts.getLength(); ct++)
                    attributes.put(atts.getQName(ct), atts.getValue(ct));
                attributes.remove("style");

                SVGUtilities.parseStyle(atts.getValue("style"), attributes);

                element.begin(SVGCompiler.this, attributes);
            }
            elements.push(element);
       }

        /**
         * svg is skipped here because its null entry stays on the stack; when svg is the root,
         * that null is what endDocument pops, leaving the root SVGElement.
         */
        public void endElement(
            String uri, String localName, String name) throws SAXException
        {   if (!"svg".equals(name)) // the svg element has no parsable to end.
            {   ISVGParsable element = elements.pop();
                if (element != null) // desc has no parsable to end either.
                    element.end(SVGCompiler.this);
            }
        }

        public void endDocument()
            throws SAXException
        {   elements.pop();
        }

        public void endPrefixMapping(String prefix)
            throws SAXException {
        }

        public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException
        {
        }

        public void processingInstruction(String target, String data)
            throws SAXException
        {
            // Processing instructions are ignored.
        }

        public void setDocumentLocator(Locator locator) {
        }
        public void skippedEntity(String name)
            throws SAXException {
        }
        public void startPrefixMapping(String prefix,
            String uri)
                throws SAXException {
        }
    }

    /** Maps a color instance to a variable name. */
    protected String getColorTableEntry(Color color)
    {
        // Colors with the same RGBA share one field; for example, the first opaque red declares
        // Color vN = new Color(255, 0, 0, 255), and later reds reuse vN.
        String name = colorTable.get(color);
        if (name == null)
        {   name = declare("Color",
            "new Color(" + (color.getRed()) +
                ", " + (color.getGreen()) +
                ", " + (color.getBlue()) +
                ", " + (color.getAlpha()) + ")");
            colorTable.put(color, name);
        }
        return name;
    }

    /**
     * Counter behind the v0, v1, ... field names; it only grows, so names are unique within one
     * generated class.
     */
    int variable = 0;

    /** Declare a variable (possibly initialized with an expression) */
    protected String declare(String type)
    {   return declare(type, null);
    }

    /** Declare a variable (possibly initialized with an expression) */
    protected String declare(String type, String expression)
    {   String name = "v" + (variable++);
        // Each call adds one field line; for example, declare("Path2D.Double") with the counter at
        // 3 appends Path2D.Double v3; and returns v3, and an expression adds an initializer.
        declarations.append("    ");
        declarations.append(type);
        declarations.append(" ");
        declarations.append(name);
        if (expression != null)
        {   declarations.append(" = ");
            declarations.append(expression);
        }
        declarations.append(";\n");
        return name;
    }

    /** Append a line to the constructor.
     * The terminating semicolon is appended.
     */
    protected void appendConstructorLine(String line)
    {   constructor.append("        "); // always fixed indent level.
        constructor.append(line);
        constructor.append(";\n");
    }

    /** Append a context method.  */
    protected void appendContextMethod(String name)
    {   // name should be without the semicolon.
        // Targets the innermost open context; for example, setPaint(v2) with context 0 on top
        // emits g0.setPaint(v2);.
        method.append("        g");
        method.append(String.valueOf(contextStack.peek()));
        method.append(".");
        method.append(name);
        method.append(";\n");
    }

    /**
     * Open graphics contexts in draw, innermost on top; generate pushes 0.
     */
    Stack<Integer> contextStack = new Stack<Integer>();
    /**
     * Highest context number used so far; it is never decremented, so a context opened after
     * another was disposed still gets a fresh variable name in the same method.
     */
    int contextId = 0;
    /**
     * Example: with context 0 on top and contextId 0, this emits Graphics2D g1 =
     * (Graphics2D)g0.create(); and makes g1 current; each call must be paired with endContext.
     */
    protected int beginContext()
    {   // Creates a nested graphics context from the current one.
        method.append("        Graphics2D g");
        method.append(String.valueOf(contextId + 1));
        method.append(" = (Graphics2D)g");
        method.append(contextStack.peek().toString());
        method.append(".create();\n");
        contextId++;
        contextStack.push(contextId);
        return contextId;
    }
    /**
     * Disposes and pops the innermost context, making its parent current again for
     * appendContextMethod.
     */
    protected void endContext()
    {   method.append("        g");
        method.append(String.valueOf(contextStack.pop()));
        method.append(".dispose();\n");
        return;
    }

    /**
     * Command-line entry point: given a file, it writes one class under the given name; given a
     * directory, it writes one class per .svg file into the given package.
     */
    public static void main(String [] args)
        throws Exception
    {   if (args.length != 3)
        {   System.out.println("Usage: " +
                SVGCompiler.class.getName() +
              " <input_svg_file_path> <output_directory_path> <package.className>");
            System.out.println("OR   : " +
                SVGCompiler.class.getName() +
              " <input_svg_directory_path> <output_directory_path> <packageName>");
            return;
        }
        File input = new File(args[0]);
        // Files not ending in .svg are skipped; the class name is the package plus the capitalized
        // file name with its four-character extension removed.
        if (input.isDirectory())
        {   for (File file : input.listFiles())
            {   if (!file.getName().endsWith(".svg"))
                    continue;
                System.out.println("Compiling: " + file);
                // Each file gets a fresh compiler, since an instance keeps the buffers and
                // counters from the document it parsed.
                XSVGCompiler xsvg = cFactory.create();
                // A failure in one file is printed, and the loop goes on with the remaining files.
                try {
                    FileReader reader = new FileReader(file);
                    try {
                        xsvg.generateSource(
                            reader,
                            new File(args[1]),
                            args[2] + "." +
                                StringUtilities.capitalize(file.getName().
                                    substring(0, file.getName().length() - 4)));
                    } finally
                    {   reader.close();
                    }
                } catch (Exception e)
                {   System.out.println("PROBLEM: " + file);
                    e.printStackTrace();
                }
            }
            return;
        }
        System.out.println("Compiling: " + input);
        new SVGCompiler().generateSource(
            new FileReader(input),
            new File(args[1]),
            args[2]);
    }
}
