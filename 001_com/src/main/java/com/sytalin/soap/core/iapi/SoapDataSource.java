/*
 * Acts as a two-dimensional XML data source whose input is the response stream of a web-service
 * call. The WSDL URL, service, port and operation describe what to call, and the IInvocation does
 * the calling. getInput resolves string parameters against the attached model and passes them to
 * invoke, and the XML base class reads the returned stream. Changing the WSDL URL, service or port
 * clears the invocation, so data stays unavailable until setInvocation supplies a new one.
 */
package com.sytalin.soap.core.iapi;

import com.sytalin.core.iapi.document.ExpressionString;
import com.sytalin.datalink.core.iapi.INeedsModel;
import com.sytalin.engine.iapi.QInternalModel;
import com.dornelix.general.core.iapi.collection.CollectionUtilities;
import com.dornelix.general.data.core.api.Field;
import com.dornelix.general.data.core.api.ITwoDimensionalData;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSource;
import com.dornelix.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.dornelix.general.data.core.api.TwoDimensionalDataSourceException;
import com.dornelix.general.data.core.api.auth.IAuthInfoContext;
import com.dornelix.general.data.core.iapi.xml.AbstractXMLDataSource;
import com.dornelix.general.data.core.iapi.xml.XXMLData;
import com.dornelix.ws.api.IInvocation;
import com.dornelix.ws.api.IInvocationFactory;
import com.dornelix.ws.iapi.InvocationRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A SOAP data source.
 */
public class SoapDataSource extends AbstractXMLDataSource implements ITwoDimensionalDataSource, INeedsModel
{
    protected SoapDataSourceFactory factory;
    // configurable data members:
    protected URL wsdlUrl;
    protected String serviceNamespace;
    protected String serviceLocalName;
    protected String portName;
    protected String operationName;
    /**
     * Null means no operation is selected, and canGetData and isUpdatable then return false.
     */
    protected IInvocation invocation;
    /**
     * Raw parameter values keyed by message part name; string values may hold expressions that are
     * resolved only at call time.
     */
    protected Map<String,Object> parameters = new HashMap<String,Object>();

    // the model associated with this data source, if any
    protected QInternalModel model;

    /**
     * Constructor for SoapDataSource.
     */
    SoapDataSource(SoapDataSourceFactory fac)
    {
        this.factory = fac;
    }

    /**
     * Method getFactory.
     * @return the factory that created this data source
     */
    public ITwoDimensionalDataSourceFactory<?> getFactory()
    {
        return factory;
    }

    public void setModel(QInternalModel model)
    {
        this.model = model;
    }

    /**
     * Get the description fields for this data source.
     */
    public Field[] getDescription()
    {
       // The first field carries only a label; the second pairs a label with the WSDL URL text.
       return new Field[] { new Field(Messages.getString("SoapDataSource_Field0"), null), new Field(Messages.getString("SoapDataSource_Field1"), wsdlUrl.toString()) }; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns whether an input stream can be obtained, i.e. whether an invocation is set.
     */
    protected boolean canGetInput()
    {
        if (invocation != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the input stream produced by invoking the SOAP service.
     */
    protected InputStream getInput() throws IOException
    {
        // Resolve expressions on this data source's parameters:
        Map<String, Object> resolvedParameters = CollectionUtilities.createHashMap();
        for (Iterator<Map.Entry<String, Object>> entries = parameters.entrySet().iterator(); entries.hasNext();)
        {
            Map.Entry<String, Object> entry = entries.next();
            Object value = entry.getValue();
            // Only string values are resolved, and only when a model is attached; other values,
            // such as lists or dates, reach the invocation unchanged.
            if (value instanceof String && model != null)
            {
                value = ExpressionString.resolveExpressions((String)value, model.getDummyTable(), model.getEnvironment());
            }
            resolvedParameters.put(entry.getKey(), value);
        }
        // The resolved copy is passed, so the stored expressions stay unresolved for later calls.
        return invocation.invoke(resolvedParameters);
    }

    public Object getParameter(String key)
    {
        return parameters.get(key);
    }

    public void setParameter(String key, Object param)
    {
        // An equal value is ignored and triggers no reset; a null value removes the key.
        Object old = getParameter(key);
        if (old == null || !old.equals(param))
        {
            if (param == null)
            {
                parameters.remove(key);
            }
            else
            {
                parameters.put(key, param);
            }
            // Calls the base reset rather than this class's override, so changing a parameter
            // keeps the selected invocation, which the override would clear.
            super.reset();
        }
    }

    public void readConfiguration(Map<String, Object> map, Object inContext)
    {
        String url = (String)map.get(sWsdlUrlKey);
        if (url != null)
        {
            try
            {
                // A malformed stored URL is rethrown unchecked, which stops the whole read.
                wsdlUrl = new URL(url);
            }
            catch (MalformedURLException e)
            {
                throw new RuntimeException(e);
            }
        }
        serviceNamespace = (String)map.get(sServiceNamespaceKey);
        serviceLocalName = (String)map.get(sServiceNameKey);
        portName = (String)map.get(sPortNameKey);
        operationName = (String)map.get(sOperationNameKey);

        String factoryName = (String)map.get(sInvocationFactoryNameKey);
        if (factoryName != null)
        {
            // The stored name is the one storeConfiguration wrote from getRegisteredName, and the
            // factory rebuilds the invocation from its saved state map.
            IInvocationFactory factory = InvocationRegistry.instance().findFactory(factoryName);
            invocation = factory.createInvocation((Map<String, Object>)map.get(sInvocationStateKey));
        }
        // Replaces the parameter map with the stored one rather than merging into it.
        parameters = (Map<String,Object>)map.get(sParametersKey);

        super.readConfiguration(map, inContext);
    }

    public void storeConfiguration(Map<String, Object> map, Object outContext)
    {
        super.storeConfiguration(map, outContext);

        if (wsdlUrl != null)
        {
            map.put(sWsdlUrlKey, wsdlUrl.toString());
        }
        map.put(sServiceNamespaceKey, serviceNamespace);
        map.put(sServiceNameKey, serviceLocalName);
        map.put(sPortNameKey, portName);
        map.put(sOperationNameKey, operationName);
        if (invocation != null)
        {
            // Saved as a pair so that readConfiguration can find the factory by name and hand it
            // the state map.
            map.put(sInvocationFactoryNameKey, invocation.getFactory().getRegisteredName());
            map.put(sInvocationStateKey, invocation.getStateMap());
        }
        map.put(sParametersKey, parameters);
    }

    public URL getWsdlUrl()
    {
        return wsdlUrl;
    }

    public void reset()
    {
        // The setters for the WSDL URL, namespace, service and port call this method, so each of
        // those changes leaves no invocation selected.
        super.reset();
        // reset the currently selected service:
        invocation = null;
    }

    public void setWsdlUrl(URL newWsdlUrl)
    {
        // Resets only on a real change; when no URL was set yet, any call resets, even one with
        // null.
        if (wsdlUrl == null || !wsdlUrl.equals(newWsdlUrl))
        {
            wsdlUrl = newWsdlUrl;
            reset();
        }
    }

    public void setServiceNamespace(String namespaceURI)
    {
        serviceNamespace = namespaceURI;
        reset();
    }

    public String getServiceNamespace()
    {
        return serviceNamespace;
    }

    public String getPortName()
    {
        return portName;
    }

    public void setPortName(String portName)
    {
        this.portName = portName;
        reset();
    }

    public void setServiceName(String localPart)
    {
        this.serviceLocalName = localPart;
        reset();
    }

    public String getServiceName()
    {
        return serviceLocalName;
    }

    public void setInvocation(IInvocation invocation)
    {
        // Does not reset, so it can follow the setters above to select an operation again.
        this.invocation = invocation;
    }

    public IInvocation getInvocation()
    {
        return invocation;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String name)
    {
        // Unlike the service and port setters, changing only the operation name keeps the current
        // invocation.
        this.operationName = name;
    }

    // ITwoDimensionalDataSource methods:
    public boolean canGetData()
    {
        return canGetInput();
    }

    public boolean isCancelable()
    {
        return true;
    }
    public void shutdown()
    {
        // Nothing to release here.
    }
    
    public boolean isUpdatable()
    {
        return canGetInput();
    }
    
    public XXMLData getData(IAuthInfoContext authInfoCtx) throws TwoDimensionalDataSourceException
    {
        return super.getData(authInfoCtx);
    }
    /**
     * No preview is offered, and hasPreviewData agrees by returning false.
     */
    public ITwoDimensionalData getPreviewData() throws IOException
    {
        return null;
    }
    
    public boolean hasPreviewData()
    {
        return false;
    }

    /**
     * readConfiguration and storeConfiguration share these map keys; renaming one stops saved
     * configurations from loading that value.
     */
    private static final String sWsdlUrlKey = "wsdl-url";
    private static final String sServiceNamespaceKey = "service-namespace";
    private static final String sServiceNameKey = "service-name";
    private static final String sPortNameKey = "port-name";
    private static final String sOperationNameKey = "operation-name";
    private static final String sInvocationFactoryNameKey = "invocation-factory";
    private static final String sInvocationStateKey = "invocation-state";
    private static final String sParametersKey = "parameters";
}
