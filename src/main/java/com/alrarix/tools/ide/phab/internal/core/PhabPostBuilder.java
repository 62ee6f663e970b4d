/*
 * Incremental builder used as the post-build step. Its build does nothing and returns an empty
 * project array, so it asks for no deltas from other projects.
 */
package com.alrarix.tools.ide.phab.internal.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PhabPostBuilder extends IncrementalProjectBuilder {
    
    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
            throws CoreException {
        return new IProject[0];

    }
}
