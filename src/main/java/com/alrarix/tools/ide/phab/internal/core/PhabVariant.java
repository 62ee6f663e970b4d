/*
 * Makefile variant for the PHAB project type. It reports that type, returns no default C or C++
 * source file, and rewrites the inherited second internal make block. The rewrite inserts a fixed
 * amendment after the parent block's first line. Both texts are copied line by line into a string
 * buffer.
 */
package com.alrarix.tools.ide.phab.internal.core;

import com.alrarix.tools.ide.phab.core.PhabPlugin;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.internal.AddVariant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PhabVariant extends AddVariant {

	public IAddVariant.QNX_PROJECT_TYPE getQNXProjectType() {
		return IAddVariant.QNX_PROJECT_TYPE.PHAB_QNX_PROJECT;
	}

	public PhabVariant() {
		super();
	}

	public PhabVariant(IProject p, IPath location, IProgressMonitor monitor) {
		super(p, location, monitor);
	}

	public IFile createCCDefaultFile(IContainer folder, String filename) throws CoreException {
		return null;
	}

	public IFile createCDefaultFile(IContainer folder, String filename) throws CoreException {
		return null;
	}

	/**
	 * Includes the two file lists from src and turns each -l flag in ABLIB into a library name
	 * added to LIBS. It also maps each ABMOD entry to a path under wgt, so ABMOD "a b" gives
	 * $(PROJECT_ROOT)/wgt/a $(PROJECT_ROOT)/wgt/b, and adds these paths as extra dependencies.
	 */
	private final static String internalPhabMakeBlockAmendment = 
		"include $(PROJECT_ROOT)/src/abWfiles\n" + 
		"include $(PROJECT_ROOT)/src/abLfiles\n" + 
		"LIBS += $(subst -l, ,$(ABLIB))\n" +
		"PHAB_MODULES = $(foreach mod,$(ABMOD),$(PROJECT_ROOT)/wgt/$(mod))\n" +
		"EXTRA_DEPS += $(PHAB_MODULES)\n";


	@Override
	public Reader getInternalBlock2() {
			StringWriter output = new StringWriter(1024);
			PrintWriter print = new PrintWriter(output);
			String result;

			BufferedReader input = new BufferedReader(super.getInternalBlock2());
			BufferedReader phab = new BufferedReader(new StringReader(internalPhabMakeBlockAmendment));
			try {
				// Only the parent's first line goes before the amendment, so the inserted lines
				// land directly after it.
				String line = input.readLine();
				print.println(line);
				line = phab.readLine();
				while (line != null) {
					print.println(line);
					line = phab.readLine();
				}
				line = input.readLine();
				while (line != null) {
					print.println(line);
					line = input.readLine();
				}
				// The result is taken only after both readers are exhausted; println ends every
				// line with the platform line separator.
				result = output.toString();
			}
			catch (IOException e) {
				PhabPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.phab.core",
						"Error generating Phab project internal makefile.", e));
				// If reading fails, the error is logged and the block becomes empty rather than
				// partly written.
				result = ""; //$NON-NLS-1$
			}
			finally {
				// Close failures are ignored because the result string is already fixed by this
				// point.
				print.close();
				try {
					phab.close();
				}
				catch (IOException e) {
					// ignore
				}
				try {
					input.close();
				}
				catch (IOException e) {
					// ignore
				}
			}
			// The collected text is returned through a new reader.
			return new StringReader(result);
	}
}
