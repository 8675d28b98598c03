/*
 * Toolbar or menu action that opens a fixed web page; all of its behaviour comes from the
 * URL-opening base class, which is given the address in the constructor.
 */
package com.sytalin.aggregation.ui.internal.actions;

import com.dornelix.general.ui.api.actions.OpenURLAction;

public class AboutDataNAVAction extends OpenURLAction {

    //-----------------------------------------------------------------------------------------
    //                                            Public Methods
    //-----------------------------------------------------------------------------------------

    public AboutDataNAVAction() {
        super("http://www.vendor.example/about");
    }

}
