/*
 * Eclipse project nature that, once configured, puts a pre-builder first and a post-builder last
 * in the project's build specification. Each builder id is resolved at call time from this
 * plugin's bundle symbolic name, with a fixed id used when the extension registry has no builder
 * under the derived name. configure works on the project given through the constructor or
 * setProject, so one must be set before the platform calls it.
 */
package com.alrarix.tools.ide.phab.core;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class PhabProjectNature implements IProjectNature {

    /**
     * Project this nature is attached to; configure reads it, so it must be non-null by then.
     */
    private IProject fProject;

    public static final String POST_BUILDER_NAME = "phabpostbuilder";
    public static final String PRE_BUILDER_NAME = "phabprebuilder";
    public static final String POST_BUILDER_ID = "com.alrarix.tools.ide.phab.core.phabpostbuilder";
    public static final String PRE_BUILDER_ID = "com.alrarix.tools.ide.phab.core.phabprebuilder";
    public static final String NATURE_ID = "com.alrarix.tools.ide.phab.core.phabnature";
    /**
     * Flag values passed to getBuilderID: false selects the pre-builder id, true the post-builder
     * id.
     */
    private static final boolean PRE_BUILDER = false;
    private static final boolean POST_BUILDER = true;

    public PhabProjectNature() {
    }

    public PhabProjectNature(IProject project) {
        this.setProject(project);
    }

    /**
     * Joins the bundle symbolic name, a dot and the short builder name, then keeps that id only if
     * the extension registry knows it. For example, bundle name B gives B.phabpostbuilder, or
     * POST_BUILDER_ID if no such extension exists.
     */
    public static String getBuilderID(boolean postBuilder) {
        String pluginID = PhabPlugin.getDefault().getBundle().getSymbolicName();
        if (postBuilder) {
            String builderID = pluginID + '.' + POST_BUILDER_NAME;
            if (Platform.getExtensionRegistry().getExtension(builderID) != null) {
                return builderID;
            } else {
                return POST_BUILDER_ID;
            }
        } else {
            String builderID = pluginID + '.' + PRE_BUILDER_NAME;
            if (Platform.getExtensionRegistry().getExtension(builderID) != null) {
                return builderID;
            } else {
                return PRE_BUILDER_ID;
            }
        }
    }

    /**
     * Only the pre-builder's presence is checked; if it is already in the spec, the project
     * description is left untouched. Otherwise a spec of [A, B] becomes [pre, A, B, post].
     */
    public void addToBuildSpec(IProject project, IProgressMonitor mon) throws CoreException {

        IProjectDescription description = project.getDescription();
        ICommand[] commands = description.getBuildSpec();

        boolean found = false;
        for (int i = 0; i < commands.length; ++i) {
            if (commands[i].getBuilderName().equals(getBuilderID(PRE_BUILDER))) {
                // The Pre-Builder has already been added
                found = true;
                break;
            }
        }

        if (!found) {
            // Make sure the Pre-Builder is on the build specification.
            // If it isn't, then add it.
            ICommand pre_command = description.newCommand();
            ICommand post_command = description.newCommand();
            pre_command.setBuilderName(getBuilderID(PRE_BUILDER));
            post_command.setBuilderName(getBuilderID(POST_BUILDER));

            ICommand[] newCommands = new ICommand[commands.length + 2];
            // Existing commands are shifted one slot right, keeping their order and leaving index
            // 0 free for the pre-builder.
            System.arraycopy(commands, 0, newCommands, 1, commands.length);
            newCommands[0] = pre_command;
            newCommands[newCommands.length - 1] = post_command;

            description.setBuildSpec(newCommands);
            // The edited spec takes effect only once the description is written back to the
            // project.
            project.setDescription(description, mon);
        }
    }

    public void configure() throws CoreException {
        // A null monitor means no progress is reported while the description is saved.
        addToBuildSpec(getProject(), null);
    }

    public void deconfigure() throws CoreException {
        // TODO Should add code to remove the prebuilder from the build spec
    }

    public IProject getProject() {
        return fProject;
    }

    public void setProject(IProject project) {
        this.fProject = project;
    }

}
