/*
 * Converts a model frame's docking layout to bytes and back, and renders it as XML-like text for
 * inspection. Two ViewSerializer implementations work on the frame's windows. One handles tool
 * panes and the nested editor root, which it writes inline; the other handles document views by
 * UUID and writes "__null__" for views it cannot name. readTabLayout opens a ReadSession, which
 * the document serializer fills with placeholders during the read; these are closed and removed
 * afterwards. The reader and writer for each view must handle the same fields in the same order.
 */
package com.sytalin.ui.internal.general;

import com.sytalin.core.api.view.QDocumentView;
import com.sytalin.ui.api.view.IHasUIState;
import com.dornelix.general.core.iapi.logging.StaticLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;

import org.slf4j.Logger;

/**
 * Reads and writes the docking framework's serialized layouts for a model frame. Views that cannot be restored while reading are
 * replaced by placeholders and removed once the layout has been read.
 */
public class DockingFrameworkViewSerializer
{
    /**
     * Each view is written as a tag followed by its data. The tag is either "editor-root",
     * followed by the whole nested editor layout, or a tool pane's component name, followed by its
     * IHasUIState data if it has any.
     */
    private class RootViewSerializer implements ViewSerializer
    {

        @Override
        public View readView(ObjectInputStream in) throws IOException
        {
            String tag = in.readUTF();
            if ("editor-root".equals(tag)) //$NON-NLS-1$
            {
                editorRootWindow().read(in);
                return editorRootWindowView();
            }
            // The tag is the component name that writeView stored, so it must be a name
            // getToolPaneView can resolve. readState must consume exactly what writeState
            // produced, or every later view reads misaligned data.
            ToolView view = modelFrame.getToolPaneView(tag, true);
            if (view.getComponent() instanceof IHasUIState)
            {
                ((IHasUIState)view.getComponent()).readState(in);
            }
            return view;
        }

        @Override
        public void writeView(View view, ObjectOutputStream out) throws IOException
        {
            // This is an identity check: only the view whose component is the editor root window
            // itself gets the nested layout.
            if (view.getComponent() == editorRootWindow())
            {
                out.writeUTF("editor-root"); //$NON-NLS-1$
                editorRootWindow().write(out, false);
            }
            else
            {
                out.writeUTF(view.getComponent().getName());
                if (view.getComponent() instanceof IHasUIState)
                {
                    ((IHasUIState)view.getComponent()).writeState(out);
                }
            }
        }
    }

    private final class DocumentViewSerializer implements ViewSerializer
    {
        @SuppressWarnings("resource")
        @Override
        public View readView(ObjectInputStream in) throws IOException
        {
            String viewId = in.readUTF();

            // Placeholder views get an empty panel. Outside a read session they are still returned
            // but are not tracked for removal.
            if (viewId.equals("__null__")) //$NON-NLS-1$
            {
                logger.debug("Reading null view"); //$NON-NLS-1$
                View view = new View(viewId, null, new JPanel());
                if (currentSession != null)
                {
                    currentSession.viewsToDestroy.add(view);
                }
                return view;
            }
            QDocumentView model = modelFrame.getModelDocument().getViewWithUUID(viewId);
            @SuppressWarnings("resource")
            TabView ui = modelFrame.findUIForView(model, true);
            // A view with no UI gets the same placeholder treatment as "__null__", so the read
            // continues and readTabLayout removes the placeholder afterwards.
            if (ui == null)
            {
                logger.debug("Reading view with no UI: " + viewId); //$NON-NLS-1$
                View view = new View(viewId, null, new JPanel());
                if (currentSession != null)
                {
                    currentSession.viewsToDestroy.add(view);
                }
                return view;
            }
            logger.debug("Reading view: " + model.getFullName()); //$NON-NLS-1$
            ui.readState(in);
            // The restored UI's component is returned as the docking View once its state has been
            // read from the stream.
            return (View)ui.getComponent_2();
        }

        @Override
        public void writeView(View view, ObjectOutputStream out) throws IOException
        {
            // Views that are not SytalinViews, have no window parent, or have no document view
            // are all written as __null__. The reader turns these into placeholders.
            if (!(view instanceof SytalinView))
            {
                out.writeUTF("__null__"); //$NON-NLS-1$
            }
            else
            {
                SytalinView qview = (SytalinView)view;
                if (qview.getWindowParent() == null)
                {
                    out.writeUTF("__null__"); //$NON-NLS-1$
                    return;
                }
                // Without a document view there is nothing to write for this view.
                if (qview.getModelFrameView().getView().getDocumentView() == null)
                {
                    out.writeUTF("__null__"); //$NON-NLS-1$
                }
                else
                {
                    // The UUID goes first because readView needs it to find the UI that will read
                    // the state that follows.
                    out.writeUTF(qview.getModelFrameView().getView().getDocumentView().getUUID());
                    qview.getModelFrameView().writeState(out);
                }
            }
        }
    }

    private static final Logger logger = StaticLoggerFactory.getLogger(DockingFrameworkViewSerializer.class);

    /**
     * State of a tab layout read in progress: views that could not be restored and are removed once reading ends.
     */
    class ReadSession
    {
        /**
         * Only DocumentViewSerializer.readView adds to this list, and only while a session is
         * open.
         */
        public List<View> viewsToDestroy = new ArrayList<View>();
    }

    /**
     * Non-null only while readTabLayout runs; readView checks it before recording placeholders.
     */
    ReadSession currentSession = null;

    /**
     * Used only as the version attribute in getTabLayout's text; the binary layout does not carry
     * it.
     */
    private static final String cPerspectiveVersion = "1.0"; //$NON-NLS-1$

    private ModelFrame          modelFrame;

    public DockingFrameworkViewSerializer(ModelFrame modelFrame)
    {
        this.modelFrame = modelFrame;
    }

    protected RootWindow rootWindow()
    {
        return modelFrame.rootWindow;
    }

    protected RootWindow editorRootWindow()
    {
        return modelFrame.editorRootWindow;
    }

    protected View editorRootWindowView()
    {
        return modelFrame.editorRootWindowView;
    }

    /**
     * The bytes are expected in the form writeTabLayout produces. An IOException from the read
     * propagates after the session has been cleared.
     */
    public void readTabLayout(byte[] editorLayoutData) throws IOException
    {/*
      * We should not be re-entering this. Assert that we are not doing so.
      */
        assert currentSession == null;
        currentSession = new ReadSession();
        try
        {
            rootWindow().read(new ObjectInputStream(new ByteArrayInputStream(editorLayoutData)));

            /*
             * Views that could not be restored with their UI were kept as placeholders. Destroy them here.
             */
            for (View view : currentSession.viewsToDestroy)
            {
                // Each placeholder is closed, then removed from both the editor root and the outer
                // root, since it may sit in either one.
                view.close();
                editorRootWindow().removeView(view);
                rootWindow().removeView(view);
            }
        }
        finally
        {
            // The session is cleared even on failure, so the assert does not trip on the next
            // read.
            currentSession = null;
        }
    }

    public byte[] writeTabLayout() throws IOException
    {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(bos))
        {
            rootWindow().write(oos, false);
            // Flushing pushes the object stream's buffered bytes into bos before the array is
            // copied; without it, the result could be truncated.
            oos.flush();
            return bos.toByteArray();
        }
    }

    public String getTabLayout()
    {
        StringBuffer sb = new StringBuffer();
        writeWindows(sb, rootWindow());
        return sb.toString();
    }

    /**
     * Appends an XML-like description of the given window and its children, e.g.
     * {@code <Root version="1.0"><Split dividerLocation="795" isHorizontal="true">...</Split></Root>}.
     */
    @SuppressWarnings("nls")
    private void writeWindows(StringBuffer sb, DockingWindow window)
    {
        // The tag comes from the class name, so SplitWindow becomes "Split", TabWindow becomes
        // "Tab", RootWindow becomes "Root", and View stays "View".
        String name = window.getClass().getSimpleName().replace("Window", "");

        if (window.getName() != null && window.getName().equals("ModelFrame-Editor-Root-Window"))
        {
            // The editor root is reached from its host View while that View's "<View" tag is still
            // open, so this ">" closes that tag before "<editor-root" begins.
            name = "editor-root";
            sb.append(">");
        }

        // A window whose name reduces to "Bar" is skipped along with all of its children.
        if (name.equals("Bar"))
        {
            return;
        }

        sb.append("<").append(name);

        if (name.equals("Root"))
        {
            sb.append(" version=\"").append(cPerspectiveVersion).append("\"");
        }
        writeWindowSpecificInfo(sb, window);

        // The check avoids a second ">" when writeWindowSpecificInfo has already written nested
        // editor-root content, which ends in ">".
        if (!sb.toString().endsWith(">"))
        {
            sb.append(">");
        }

        for (int i = 0; i < window.getChildWindowCount(); i++)
        {
            writeWindows(sb, window.getChildWindow(i));
        }
        sb.append("</").append(name).append(">");
    }

    private void writeWindowSpecificInfo(StringBuffer sb, DockingWindow window)
    {
        // A tab records the UUID of its last focused child only if that child is a SytalinView
        // with a document view.
        if (window instanceof TabWindow)
        {
            TabWindow tw = (TabWindow)window;
            DockingWindow dw = tw.getLastFocusedChildWindow();
            if (dw instanceof SytalinView && ((SytalinView)dw).getModelFrameView().getView().getDocumentView() != null)
            {
                writeAttribute(sb, "lastFocusedChild", ((SytalinView)dw).getModelFrameView().getView().getDocumentView().getUUID());
            }
        }
        else if (window instanceof View)
        {
            View view = (View)window;
            // The editor root's host view writes the whole editor tree inline here, inside its own
            // still-open tag.
            if (view.getComponent() == editorRootWindow())
            {
                RootWindow erw = (RootWindow)view.getComponent();
                writeWindows(sb, erw);
            }
            else
            {

                if (view instanceof SytalinView)
                {
                    SytalinView qv = (SytalinView)view;
                    if (qv.getModelFrameView().getView().getDocumentView() != null)
                    {
                        writeAttribute(sb, "uuid", qv.getModelFrameView().getView().getDocumentView().getUUID());
                    }
                }
                else if (view instanceof ToolView)
                {
                    ToolView tv = (ToolView)view;
                    writeAttribute(sb, "name", tv.getTitle());
                }
            }
        }
        else if (window instanceof SplitWindow)
        {
            SplitWindow sw = (SplitWindow)window;
            writeAttribute(sb, "dividerLocation", sw.getDividerLocation());
            writeAttribute(sb, "isHorizontal", sw.isHorizontal());
        }
    }

    /**
     * Values go in through toString without escaping, so a divider at 795 gives
     * dividerLocation="795" with a leading space.
     */
    private void writeAttribute(StringBuffer sb, String name, Object value)
    {
        sb.append(" ").append(name).append("=").append("\"").append(value).append("\"");
    }

    /**
     * A new instance is returned on each call; it handles tool panes and the "editor-root" tag.
     */
    ViewSerializer getRootWindowSerializer()
    {
        return new RootViewSerializer();
    }

    /**
     * A new instance is returned on each call; it handles document views keyed by UUID.
     */
    ViewSerializer getEditorRootWindowSerializer()
    {
        return new DocumentViewSerializer();
    }
}
