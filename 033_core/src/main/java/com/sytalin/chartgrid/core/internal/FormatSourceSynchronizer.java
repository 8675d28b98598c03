/*
 * Keeps node formats the same across several format sources. It listens to each source, and when a
 * node format property changes in one it writes the new value to the same node and context in
 * every other source. The updating flag stops those writes from firing the same sync again.
 * Primary height and width, outline height and page breaks stay separate in each source. dispose
 * detaches the listener from each source.
 */
package com.sytalin.chartgrid.core.internal;

import com.sytalin.core.api.grid.QItemContext;
import com.sytalin.core.api.grid.format.QFormatSource;
import com.sytalin.core.api.grid.format.QHasNodeFormat;
import com.sytalin.engine.api.QNode;
import com.dornelix.general.core.api.property.XProperty;

public class FormatSourceSynchronizer extends QFormatSource.ListenerAdapter
{
    QFormatSource[] sources;
    /**
     * Set only while changes are being copied, so events raised by those copies are ignored.
     */
    transient boolean updating;

    public FormatSourceSynchronizer(QFormatSource... sources)
    {
        this.sources = sources;
        for (QFormatSource source : sources)
        {
            source.addListener(this);
        }
    }

    public void dispose()
    {
        for (QFormatSource source : this.sources)
        {
            source.removeListener(this);
        }
    }

    public <V> void nodeFormatChanged(QFormatSource sender, QNode node, QItemContext contextNode, XProperty<? super QHasNodeFormat, V> property, V oldValue, V newValue)
    {
        if (isValidSynchronizedProperty(property) && !this.updating)
        {
            this.updating = true;
            try
            {
                for (QFormatSource source : sources)
                {
                    // The sender already has the value.
                    if (source != sender)
                    {
                        property.set(source.getNodeFormat(node, contextNode), newValue);
                    }
                }
            }
            finally
            {
                this.updating = false;
            }
        }
    }

    protected boolean isValidSynchronizedProperty(XProperty<? super QHasNodeFormat, ?> property)
    {
        return !(property == QHasNodeFormat.primaryHeight || property == QHasNodeFormat.primaryWidth || property == QHasNodeFormat.outlineHeight || property == QHasNodeFormat.pageBreak);
    }
}
