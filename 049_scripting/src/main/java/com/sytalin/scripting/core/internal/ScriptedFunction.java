package com.sytalin.scripting.core.internal;

import com.sytalin.engine.api.QValue;
import com.sytalin.engine.api.QValueFactory;
import com.sytalin.engine.api.QValueList;
import com.sytalin.engine.api.formula.AbstractFunction;
import com.sytalin.engine.api.formula.FunctionParameterType;
import com.sytalin.engine.iapi.formula.QFunction;
import com.dornelix.general.core.iapi.Printf;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.core.iapi.math.SubxDateTime;
import com.dornelix.scripting.core.api.XGroovyContext;
import com.dornelix.scripting.core.api.XGroovyFactory;

import groovy.lang.GroovyObject;
import groovy.lang.GroovySystem;
import groovy.lang.MetaMethod;
import groovy.lang.Script;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * A QFunction implementation defined by a Groovy Class. Defines a larger set of
 * usable types than either basic formulas or JavaFunctions.
 */
public class ScriptedFunction extends AbstractFunction implements QFunction
{
    // a set of groovy methods to exclude from consideration
    private static final Set<MetaMethod> cGenericMethods = CollectionUtilities.createHashSet();
    // the name, types and Groovy MetaMethod represented by an instance of this class
    final String name;
    final FunctionParameterType returnType;
    final FunctionParameterType[] argTypes;
    final GroovyObject object;
    final MetaMethod method;

    /**
     * An exception indicating that a MetaMethod won't be included in the parsed
     * results, such as for an unsupported return type.
     */
    public static class Invalid extends Exception
    {
        public Invalid(String message)
        {
            super(message);
        }
    }

    /**
     * Takes a string containing Groovy Script contents and extracts and
     * processes the contents as functions. This includes reading the FunctionDoc
     * of each method that would become a function and executing an init() method
     * it might encounter
     * 
     * @param string
     *            the script to parse
     * @return a possibly empty list of ScriptedFunctions
     * @throws CompilationFailedException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static List<ScriptedFunction> parse(String string) throws CompilationFailedException, InstantiationException, IllegalAccessException
    {
	// Compiled in the context that getGroovyContext returns for a null adaptable, not in a
	// document's context.
	XGroovyContext cDefaultContext = XGroovyFactory.cInstance.getGroovyContext(null);
	Class<?> clazz = XGroovyFactory.cInstance.compileScript(cDefaultContext, string);
	List<ScriptedFunction> functions = CollectionUtilities.createArrayList();
	GroovyObject object;
	// One instance backs every function parsed from this text. State set by init() is seen by all
	// of them, and all calls share it.
	object = (GroovyObject) clazz.newInstance();
	for (MetaMethod method : object.getMetaClass().getMethods())
	{
	    // Only a no-argument void init is run. Other methods named init are treated as candidate
	    // functions. Any init failure aborts the whole parse, and only the failure's message is
	    // kept.
	    if (method.getName().equals("init") && method.getNativeParameterTypes().length == 0 && method.getReturnType() == void.class) //$NON-NLS-1$
	    {
		try
		{
		    method.invoke(object, new Object[0]);
		} catch (Throwable t)
		{
		    throw new RuntimeException(Printf.format(Messages.getString("ScriptedFunction_ErrorRunningInitializer"), new Object[] { t.getMessage() })); //$NON-NLS-1$
		}
	    } else if (!method.isPrivate() && !cGenericMethods.contains(method)) // of those we have left, try to parse and create ScriptedFunctions
	    {
		try
		{
		    // A method with an unsupported return or argument type is dropped without notice.
		    functions.add(new ScriptedFunction(object, method));
		} catch (Invalid invalid)
		{}
	    }
	}
	return functions;
    }

    static
    {
	// The field is declared above this block, so the set exists here. Every method the Groovy
	// Script class exposes is excluded from becoming a function.
	cGenericMethods.addAll(GroovySystem.getMetaClassRegistry().getMetaClass(Script.class).getMethods());
    }

    private String description = "";//$NON-NLS-1$
    private String[] argNames = new String[0];
    private String[] argDocs = new String[0];

    // Creates an instance that represents a method in a GroovyObject. Extracts
    // argument and return type information from the method parameters
    public ScriptedFunction(GroovyObject object, MetaMethod method) throws Invalid
    {
        // getType throws Invalid for the return type or any argument before the annotation is
        // read, so such a method is never half-built.
        this.object = object;
        this.method = method;
        this.name = method.getName();
        this.returnType = getType(method.getReturnType());
        Class[] argClasses = method.getNativeParameterTypes();
        argTypes = new FunctionParameterType[argClasses.length];
        int ct = 0;
        for (int i = 0, length = argClasses.length; i < length; ++i)
        {
	    Class<?> argClass = argClasses[i];
                argTypes[ct++] = getType(argClass);
            }
        // we dig down into the underlying java class to attempt to grab a
        // FunctionDoc annotation to get the description and dialog info
        try
        {
            // The annotation is found on the Java class by name and exact parameter types. Without
            // one, the description stays "" and the name and doc arrays stay empty.
            FunctionDoc doc = method.getDeclaringClass().getTheClass().getMethod(method.getName(), method.getNativeParameterTypes()).getAnnotation(
                        FunctionDoc.class);
	    if (doc != null)
            {
                this.description = doc.description();
                this.argNames = doc.argNames();
                this.argDocs = doc.argDocs();
            }

        } catch (Exception e)
        {
            // shouldn't happen
            throw new RuntimeException(e);
	}
	}

    // utility to determine the FunctionParameterType corresponding to a
    // particular java class
    private static FunctionParameterType getType(Class<?> clazz) throws Invalid
	{
	// void is rejected both as a return type and as an argument type, so every function must
	// return a value.
	if (void.class.isAssignableFrom(clazz))
	    throw new Invalid(Messages.getString("ScriptedFunction_InvalidVoidTypeReference")); //$NON-NLS-1$
	// A QValueList parameter is declared cAny, and evaluate passes the argument list through
	// unchanged.
	if (QValueList.class.isAssignableFrom(clazz))
	    return FunctionParameterType.cAny;
	// An array of a supported element type becomes cValueList. Any other array falls through to
	// getValueType, which throws Invalid.
	if (clazz.isArray())
	{
	    if (getValueType(clazz.getComponentType()) != null)
		return FunctionParameterType.cValueList;
	}
	return getValueType(clazz);
    }

    // utility to determine the FunctionParameterType corresponding to a
    // particular QValue or plain java value class
    private static FunctionParameterType getValueType(Class<?> clazz) throws Invalid
    {
        // Number covers the boxed numeric types. float and char are not listed, so methods using
        // them are dropped.
        if (QValue.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (String.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (Number.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (double.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (int.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (long.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (short.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (byte.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (Date.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (boolean.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        if (Boolean.class.isAssignableFrom(clazz)) return FunctionParameterType.cValue;
        throw new Invalid(Printf.format(Messages.getString("ScriptedFunction_InvalidType"), new Object[] { clazz })); //$NON-NLS-1$
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    public FunctionParameterType getReturnType()
    {
        return this.returnType;
    }

    public FunctionParameterType[] getArgumentTypes()
    {
        return this.argTypes;
    }

    public String[] getArgumentDocs()
    {
        return this.argDocs;
    }

    public String[] getArgumentNames()
    {
        return this.argNames;
    }

    public String getDescription()
    {
        return this.description;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    // utility to unwrap a QValue to convert it to the appropriate java type
    // for invoking our method
    private Object coerce(QValue value, Class<?> clazz)
    {
        if (QValue.class.isAssignableFrom(clazz)) return value;
        if (String.class.isAssignableFrom(clazz)) return value.getStringValue();
        // Casts from double truncate toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        if (double.class.isAssignableFrom(clazz)) return value.getNumberValue();
        if (int.class.isAssignableFrom(clazz)) return (int) value.getNumberValue();
        if (long.class.isAssignableFrom(clazz)) return (long) value.getNumberValue();
        // short and byte go through int first and then wrap. For example 40000.0 becomes 40000 and
        // then -25536.
        if (short.class.isAssignableFrom(clazz)) return (short) (int) value.getNumberValue();
        if (byte.class.isAssignableFrom(clazz)) return (byte) (int) value.getNumberValue();
        if (boolean.class.isAssignableFrom(clazz)) return value.getBooleanValue();
        if (Integer.class.isAssignableFrom(clazz))
        {
            // Boxed targets map an empty value to null. Primitive targets have no such check.
            if (value.isEmpty()) return null;
            return (Integer) (int) value.getNumberValue();
        }
        if (Double.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Double) value.getNumberValue();
        }
        if (Long.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Long) (long) value.getNumberValue();
        }
        if (Short.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Short) (short) (int) value.getNumberValue();
        }
        if (Byte.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Byte) (byte) (int) value.getNumberValue();
        }
        if (Boolean.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Boolean) value.getBooleanValue();
        }
        if (Date.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            // The number is treated as a Sytalin date and converted to epoch milliseconds.
            return new Date(SubxDateTime.convertSytalinDateToMillis(value.getNumberValue()));
        }
        if (Float.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return (Float) (float) value.getNumberValue();
        }
        if (BigDecimal.class.isAssignableFrom(clazz))
        {
            if (value.isEmpty()) return null;
            return BigDecimal.valueOf(value.getNumberValue());
        }
        if (clazz.isAssignableFrom(Double.class))
        {
            if (value.isEmpty()) return null;
            return (Double) value.getNumberValue();
        }
	// Any other class, including Number subclasses not listed above, receives null.
	return null;
	}

    // utility to wrap a java result from a call in a QValue so that the
    // formula engine can eat it
    private QValue uncoerce(Object result, Class<?> clazz)
    {
	// null becomes the empty value, for single results and for array elements alike.
	if (result == null)
	    return QValueFactory.cEmptyValue;
        if (QValue.class.isAssignableFrom(clazz)) return (QValue) result;
        // true becomes 1 and false becomes 0.
        if (result instanceof Boolean) return QValue.cFactory.createNumberValue(((Boolean) result) ? 1.0D : 0.0D);
        if (result instanceof Date) return QValue.cFactory.createNumberValue(SubxDateTime.convertMillisToSytalinDate(((Date) result).getTime()));
        if (result instanceof Number) return QValue.cFactory.createNumberValue(((Number) result).doubleValue());
        // Anything else becomes its toString() text.
        return QValue.cFactory.createStringValue(result.toString());
	}

    // implements the QFunction interface by unwrapping the QValue arguments
    // to use as arguments on an invocation of the MetaMethod bound to an
    // instance of this ScriptedFunction. The results are wrapped in QValues
    // and added to the passed result list.
    public QValueList evaluate(QValueList[] arguments, QValueList result)
    {
	try
	{
	    // arguments must hold at least argTypes.length lists, one per parameter.
	    Object[] args = new Object[argTypes.length];
	    Class[] methodArgTypes = method.getNativeParameterTypes();
	    for (int ct = 0; ct < argTypes.length; ++ct)
	    {
		Class<?> destination = methodArgTypes[ct];
		QValueList source = arguments[ct];
		// QValueList parameters receive the argument list unchanged.
		if (QValueList.class.isAssignableFrom(destination))
		{
			args[ct] = source;
		} else if (destination.isArray())
		{
		    // The array is as long as the argument list, and each element is coerced separately.
		    Object array = Array.newInstance(destination.getComponentType(), source.size());
		    for (int i = 0; i < source.size(); ++i)
		    {
			Array.set(array, i, coerce(source.getValue(i), destination.getComponentType()));
		    }
		    args[ct] = array;
		} else
			args[ct] = coerce(source.getFirstValue(), destination);
		}
	    Object returned = method.invoke(object, args);
	    if (QValueList.class.isAssignableFrom(method.getReturnType()))
	    {
		// A null list adds nothing, and the result is still returned.
		if (returned != null)
		{
		    QValueList list = (QValueList) returned;
		    for (int i = 0; i < list.size(); ++i)
			result.addValue(list.getValue(i));
		}
		return result;
	    }
	    if (method.getReturnType().isArray())
	    {
		Class<?> componentType = method.getReturnType().getComponentType();
		// A null array return throws here and ends as the #SCRIPT error below.
		for (int ct = 0, end = Array.getLength(returned); ct < end; ++ct)
		    result.addValue(uncoerce(Array.get(returned, ct), componentType));
		return result;
	    }
	    result.addValue(uncoerce(returned, method.getReturnType()));
	    return result;
	} catch (Throwable t)
	{
		// Any failure appends a single #SCRIPT error value. Values already added to result before
		// the failure stay in it.
		t.printStackTrace();
	    result.addValue(QValue.cFactory.createErrorValue("#SCRIPT")); //$NON-NLS-1$
	    return result;
	}
    }

    public String getSampleMatrix()
    {
        return null;
    }

    public boolean canCacheResults()
    {
        // Never cached, so every evaluation calls the script method again.
        return false;
    }
}
