/*
 * Opens the URL given to the constructor or by configure through Opener when performed, and
 * reports an IOException in a message dialog; it runs in the current thread and outside a
 * transaction.
 */
package com.dornelix.general.ui.api.actions;

import com.dornelix.general.core.api.IConfigurable;
import com.dornelix.general.core.iapi.Opener;
import com.dornelix.general.ui.api.actions.context.IActionContext;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;

public class OpenURLAction extends AbstractContextAction implements IConfigurable {

    String url;

    public OpenURLAction() {
        this(null);
    }

    public OpenURLAction(final String url) {
        this.url = url;
    }

    @Override
    public boolean runInTransaction() {
        return false;
    }

    @Override
    public boolean runSynchronously() {
        return true;
    }


    @Override
    public void performAction(IActionContext context, XActionEvent event) {
        try {
            Opener.open(url);
        }
        catch (IOException e) {
            // The dialog's parent is the context's Component, which may be null, as with
            // cNullContext; JOptionPane then uses a default frame.
            JOptionPane.showMessageDialog(context.getInterface(Component.class),
                "<html>There was an error opening the url: " + url +
                    ".<br>Error: " + e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void configure(Map<String, Object> map) {
        // A missing url entry makes toString throw NullPointerException.
        url = map.get("url").toString();

    }
}
