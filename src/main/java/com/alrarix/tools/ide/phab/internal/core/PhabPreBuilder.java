/*
 * Incremental builder used as the pre-build step. Its build performs no work and returns an empty
 * array, naming no other projects whose deltas it needs.
 */
package com.alrarix.tools.ide.phab.internal.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PhabPreBuilder extends IncrementalProjectBuilder {

    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        return new IProject[0];
    }

}
