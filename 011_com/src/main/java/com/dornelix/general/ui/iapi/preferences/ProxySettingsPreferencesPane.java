/*
 * Edits HTTP and HTTPS proxy settings held in the shared XProxyPreferences instance. update()
 * copies the stored values into the protected fields, the widgets built by getPane() read and
 * write only those fields through wired models, and commit() writes them back, saves them and
 * applies them to the proxy service. reset() and cancel() reload from storage and discard edits.
 * While useHttpProxy4Https is set, HTTP host and port edits are mirrored into the HTTPS fields and
 * the HTTPS rows are disabled.
 */
package com.dornelix.general.ui.iapi.preferences;

import com.dornelix.general.core.iapi.net.XProxyPreferences;
import com.dornelix.general.core.iapi.util.ObjectUtilities;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleInspectorAction;
import com.dornelix.general.ui.api.actions.swing.AbstractSimpleUpdater;
import com.dornelix.general.ui.api.widgets.UpdatablePanel;
import com.dornelix.general.ui.iapi.MigLayoutConstants;
import com.dornelix.general.ui.iapi.widgets.CheckBox;
import com.dornelix.general.ui.iapi.widgets.IntegerTextField;
import com.dornelix.general.ui.iapi.widgets.Label;
import com.dornelix.general.ui.iapi.widgets.LabelLine;
import com.dornelix.general.ui.iapi.widgets.Settings;
import com.dornelix.general.ui.iapi.widgets.TextField;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class ProxySettingsPreferencesPane extends AbstractPreferencesPane {

    /**
     * Null until getPane() runs; update() checks it before refreshing widgets.
     */
    UpdatablePanel pane = null;
    
    // host/port fields on panel backing store
    protected String  httpHost;
    protected Integer httpPort;
    protected String  httpsHost;
    protected Integer httpsPort;
    /**
     * useProxy gates the enabled state of every host and port row and their labels.
     */
    protected boolean useProxy;
    
    // Whether Https proxy values should be the same as http (user does not set explicitly)
    protected boolean useHttpProxy4Https = true;
    
    // Backing store
    XProxyPreferences preferences;

    public ProxySettingsPreferencesPane() {
        // Every pane of this type edits the same shared instance.
        preferences = XProxyPreferences.cInstance;
    }

    @Override
    public void reset() {
        // Loading must come before update(), which only copies what the preferences object
        // currently holds into the fields.
        preferences.loadProxyPreferences();
        update();
    }

    @Override
    public JComponent getPane() {
        // Four columns hold host label, host field, port label and port field; the first column
        // does not grow, and the host field takes the spare width through pushx and growx.
        pane = new UpdatablePanel(new MigLayout (
                MigLayoutConstants.extendContentPaneConstraints("insets 0,gapx 6"),
                "[grow 0][][][]"));
        pane.setBorder(Settings.cContentPanelBorder);
        
        LabelLine label = new LabelLine(Messages.getString("ProxySettingsPreferencesPane0")); //$NON-NLS-1$
        // The heading and the enable checkbox below each span all four columns on a row of their
        // own.
        pane.add(label, "spanx 4, pushx, growx, wrap");

        AbstractSimpleInspectorAction<Boolean> action = new AbstractSimpleInspectorAction<Boolean>(Messages.getString("ProxySettingsPreferencesPane1")) { //$NON-NLS-1$

            @Override
            public Boolean getValue() {
                return useProxy;
            }

            @Override
            public void setValue(Boolean value) {
                useProxy = value;
            }
        };
        CheckBox box = new CheckBox(pane.wire(action));
        pane.add(box, "spanx 4, wrap");
        
        {
            pane.add(new Label(Messages.getString("ProxySettingsPreferencesPane2"),
                               pane.wire(new AbstractSimpleUpdater<String>() {
                                             @Override
                                             public boolean getIsEnabled() {
                                                 return useProxy;
                                             }
                                             @Override
                                             public String getValue() {
                                                 return Messages.getString("ProxySettingsPreferencesPane2"); //$NON-NLS-1$
                                             }
                                         })),
                    "align label"); //$NON-NLS-1$
            
            // The model enables itself only while useProxy is set, as does its label's updater
            // just above.
            AbstractSimpleInspectorAction<String> tfModel = new AbstractSimpleInspectorAction<String>() {
                    @Override
                    public boolean getIsEnabled() {
                        return useProxy;
                    }
                    @Override
                    public String getValue() {
                        return httpHost;
                    }
                    @Override
                    public void setValue(String value) {
                        // With the use-same flag on, a host typed here is copied into httpsHost at
                        // once, so commit() writes the same host for both protocols.
                        httpHost = value;
                        
                        // synchronize Https host if required
                        if (useHttpProxy4Https) {
                            httpsHost = httpHost;
                        }
                    }
                };
            TextField<String> hostField = new TextField<String>(pane.wire(tfModel),true);
            hostField.setBlankOnDisable(false);
            pane.add(hostField, "pushx, growx");
        }
        
        {
            pane.add(new Label(Messages.getString("ProxySettingsPreferencesPane3"),
                               pane.wire(new AbstractSimpleUpdater<String>() {
                                             @Override
                                             public boolean getIsEnabled() {
                                                 return useProxy;
                                             }
                                             @Override
                                             public String getValue() {
                                                 return Messages.getString("ProxySettingsPreferencesPane3"); //$NON-NLS-1$
                                             }
                                         })),
                    "align label"); //$NON-NLS-1$
            
            AbstractSimpleInspectorAction<Integer> tfModel = new  AbstractSimpleInspectorAction<Integer>() {
                    @Override
                    public boolean getIsEnabled() {
                        return useProxy;
                    }

                    @Override
                    public Integer getValue() {
                        return httpPort;
                    }

                    @Override
                    public void setValue(Integer value) {
                        // A null value leaves both ports as they were, so the last accepted port
                        // stays.
                        if(value!=null) {
                            httpPort = value;
                            
                            // synchronize Https port if required
                            if (useHttpProxy4Https) {
                                httpsPort = httpPort;
                            }
                        }
                    }
                };
            IntegerTextField portField = new IntegerTextField(80, pane.wire(tfModel),4,true);
            portField.setBlankOnDisable(false);
            pane.add(portField, "width 50,wrap");
        }
        
        
        // Https settings. Use http settings checkbox
        {
            CheckBox useSameBox =
                new CheckBox(pane.wire(new AbstractSimpleInspectorAction<Boolean>(Messages.getString("ProxySettingsPreferencesPane_UseSameLabel")) { //$NON-NLS-1$
                                        
                        @Override
                        public boolean getIsEnabled() {
                            return useProxy;
                        }

                        @Override
                        public Boolean getValue() {
                            return useHttpProxy4Https;
                        }

                        @Override
                        public void setValue(Boolean value) {
                            useHttpProxy4Https = value;
                            // Checking copies the current HTTP host and port into the HTTPS
                            // fields; unchecking restores HTTPS from the preferences object,
                            // replacing any HTTPS values typed this session. For example, with
                            // HTTPS stored at 8443 and HTTP edited to 8080, checking gives 8080
                            // and unchecking gives 8443 again.
                            if (useHttpProxy4Https) {
                                httpsHost = httpHost;
                                httpsPort = httpPort;
                            }
                            else {
                                // re-instate existing https settings
                                httpsHost = preferences.getProxyServerHost(XProxyPreferences.Protocol.HTTPS);
                                httpsPort = preferences.getProxyServerPort(XProxyPreferences.Protocol.HTTPS);
                            }
                        }
                    }));
            // skip leaves the label column empty so the checkbox lines up under the host field,
            // and spanx 3 covers the rest of the row.
            pane.add(useSameBox, "skip,spanx 3,wrap");
        }
        
        
        {
            pane.add(new Label(Messages.getString("ProxySettingsPreferencesPane_HttpsProxyLabel"), //$NON-NLS-1$
                               pane.wire(new AbstractSimpleUpdater<String>() {
                                             @Override
                                             public boolean getIsEnabled() {
                                                 // The HTTPS rows are enabled only when a proxy is in
                                                 // use and the HTTPS values are set separately.
                                                 if (useProxy && !useHttpProxy4Https) {
                                                     return true;
                                                 }
                                                 return false;
                                             }
                                             @Override
                                             public String getValue() {
                                                 return Messages.getString("ProxySettingsPreferencesPane_HttpsProxyLabel"); //$NON-NLS-1$
                                             }
                                         })),
                    "align label"); //$NON-NLS-1$
            
            AbstractSimpleInspectorAction<String> tfModel = new AbstractSimpleInspectorAction<String>() {
                    @Override
                    public boolean getIsEnabled() {
                        if (useProxy && !useHttpProxy4Https) {
                            return true;
                        }
                        return false;
                    }
                    @Override
                    public String getValue() {
                        return httpsHost;
                    }
                    @Override
                    public void setValue(String value) {
                        httpsHost = value;
                    }
                };
            TextField<String> hostField = new TextField<String>(pane.wire(tfModel),true);
            hostField.setBlankOnDisable(false);
            pane.add(hostField, "pushx, growx");
        }
        
        {
            pane.add(new Label(Messages.getString("ProxySettingsPreferencesPane3"),
                               pane.wire(new AbstractSimpleUpdater<String>() {
                                             @Override
                                             public boolean getIsEnabled() {
                                                 if (useProxy && !useHttpProxy4Https) {
                                                     return true;
                                                 }
                                                 return false;
                                             }
                                             @Override
                                             public String getValue() {
                                                 return Messages.getString("ProxySettingsPreferencesPane3"); //$NON-NLS-1$
                                             }
                                         })),
                    "align label"); //$NON-NLS-1$
            
            AbstractSimpleInspectorAction<Integer> tfModel = new AbstractSimpleInspectorAction<Integer>() {
                    @Override
                    public boolean getIsEnabled() {
                        if (useProxy && !useHttpProxy4Https) {
                            return true;
                        }
                        return false;
                    }
                    @Override
                    public Integer getValue() {
                        return httpsPort;
                    }
                    @Override
                    public void setValue(Integer value) {
                        // As with the HTTP port, null is ignored and the previous HTTPS port
                        // stays.
                        if(value!=null) {
                            httpsPort = value;
                        }
                    }
                };
            IntegerTextField portField = new IntegerTextField(80, pane.wire(tfModel),4,true);
            portField.setBlankOnDisable(false);
            pane.add(portField, "width 50,wrap");
        }

        // reset() runs after pane is assigned and every widget is wired, so the fields load from
        // storage and the new widgets show them.
        reset();
        return pane;
    }

    @Override
    public void commit() {
        preferences.setProxyEnabled(useProxy);

        // http
        int port = 80;
        // A null port is written as the protocol's usual default, 80 for HTTP and 443 for HTTPS,
        // while hosts are written as they are, null included.
        if(httpPort!=null)
            port = httpPort;
        preferences.setProxyServerHost(XProxyPreferences.Protocol.HTTP, httpHost);
        preferences.setProxyServerPort(XProxyPreferences.Protocol.HTTP, port);
        
        // https
        port = 443;
        if(httpsPort!=null)
            port = httpsPort;
        preferences.setProxyServerHost(XProxyPreferences.Protocol.HTTPS, httpsHost);
        preferences.setProxyServerPort(XProxyPreferences.Protocol.HTTPS, port);
        
        // Every value is set before the save, and the proxy service is updated only after it.
        preferences.saveProxyPreferences();
        preferences.updateProxyService();
    }

    @Override
    public void cancel() {
        // Cancelling reloads from storage, so no edit made since the last commit remains in the
        // fields.
        reset();
    }

    public void update() {
        // Overwrites every edit field with what the preferences object holds now.
        useProxy = preferences.isProxyEnabled();
        
        // http
        httpHost = preferences.getProxyServerHost(XProxyPreferences.Protocol.HTTP);
        httpPort = preferences.getProxyServerPort(XProxyPreferences.Protocol.HTTP);
        
        // https
        httpsHost = preferences.getProxyServerHost(XProxyPreferences.Protocol.HTTPS);
        httpsPort = preferences.getProxyServerPort(XProxyPreferences.Protocol.HTTPS);
        
        // The use-same flag becomes true only when both hosts and both ports match; HTTP and HTTPS
        // both at one host and port 8080 give true, while an HTTPS port of 8443 gives false and
        // makes the HTTPS rows editable.
        useHttpProxy4Https = ObjectUtilities.equals(httpHost,httpsHost) && ObjectUtilities.equals(httpPort, httpsPort);
        
        // When no panel has been built yet, only the fields are refreshed.
        if( pane != null) {
            pane.update();
        }
    }

}
