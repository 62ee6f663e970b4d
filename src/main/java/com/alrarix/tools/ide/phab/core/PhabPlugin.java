/*
 * Plug-in activator that holds the running instance in a static field, so getDefault returns it
 * only between start and stop.
 */
package com.alrarix.tools.ide.phab.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class PhabPlugin extends Plugin {

    private static PhabPlugin plugin;

    public static PhabPlugin getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

}
