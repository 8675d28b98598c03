package com.dornelix.document.ui.iapi;

import com.dornelix.framework.IApplication;
import com.dornelix.general.core.api.plugin.IPluginReferencable;

import java.util.List;

public abstract class ApplicationLauncher
implements IApplication, IPluginReferencable
{
    protected static Object lock = new Object();
    protected static ApplicationLauncher sInstance;
    private static boolean sStopRequested;

    public static ApplicationLauncher instance()
    {
        return sInstance;
    }

    protected ApplicationLauncher()
    {
        // Each subclass constructor replaces the shared instance, so instance() returns the most
        // recently constructed launcher, or null before any exists.
        sInstance = this;
    }

    /**
     * Runs the application, and does not return until stop is called.
     */
    public void run(List<String> argList)
        throws Exception
    {
        doRun(argList);
        synchronized(lock)
        {
            // The calling thread stays blocked here, after doRun returns, until stop() has been
            // called, whether before or after this point is reached.
            while (!sStopRequested)
            {
                lock.wait();
            }
            sStopRequested = false;
        }
    }

    public void stop()
    {
        synchronized(lock)
        {
            sStopRequested = true;
            lock.notifyAll();
        }
    }

    protected abstract void doRun(List<String> argList)
        throws Exception;

}
