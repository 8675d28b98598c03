/*
 * Gives scripts access to the running application's model documents: finding one by name, opening
 * or creating one, and listing those that are open, each returned as a new ModelImpl wrapper. The
 * application instance is fetched from its factory on every call and is not stored.
 */
package com.sytalin.scripting.core.sapi.impl;

import com.sytalin.core.api.QModelDocument;
import com.sytalin.core.api.QModelDocumentApplication;
import com.sytalin.scripting.core.sapi.Model;
import com.sytalin.scripting.core.sapi.Sytalin;

import java.util.AbstractList;
import java.util.List;

public class SytalinImpl implements Sytalin {

    public Model getModelNamed(String name) {
        for (Object document : getApp().getOpenDocuments()) {
            QModelDocument doc = (QModelDocument) document;
            // The name match is exact and case-sensitive; the first open document with that name
            // wins, and null is returned when none matches.
            if (doc.getName().equals(name)) {
                return new ModelImpl(doc);
            }
        }
        return null;
    }

    public Model getAt(String name) {
        return getModelNamed(name);
    }

    public Model openModel(String path) {
        return openModel(path, "Modeler", null);
    }

    public Model openModel(String path, String role, String password) {
        return new ModelImpl(getApp().openDocument(path, true, true));
    }

    public List<Model> getOpenModels() {
        // The list is read-only and live, sized by the current open-document count and filled with
        // a new wrapper on each get.
        return new AbstractList<Model>() {

            public Model getAt(int index) {
                return get(index);
            }

            public Model get(int index) {
                return new ModelImpl(getApp().getOpenDocuments().get(index));
            }

            public int size() {
                return getApp().getOpenDocumentCount();
            }
        };
    }

    private QModelDocumentApplication getApp() {
        return (QModelDocumentApplication) QModelDocumentApplication.cFactory.getInstance();
    }

    public Model createModel() {
        return new ModelImpl(getApp().createDocument());
    }

}
