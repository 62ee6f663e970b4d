// Stand-in for the qde core plug-in, which no registry serves: only what PhabVariant uses.
package com.alrarix.tools.ide.qde.core.internal;

import java.io.Reader;
import java.io.StringReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddVariant {

	private IProject project;
	private IPath location;

	public AddVariant() {
	}

	public AddVariant(IProject p, IPath location, IProgressMonitor monitor) {
		this.project = p;
		this.location = location;
	}

	/**
	 * The internal make block of the project: its root first, then its name and default goal.
	 */
	public Reader getInternalBlock2() {
		return new StringReader("PROJECT_ROOT = " + location + "\n" +
			"NAME = " + project.getName() + "\n" +
			"all: $(NAME)\n");
	}
}
