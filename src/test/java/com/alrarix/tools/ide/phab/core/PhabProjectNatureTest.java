/*
 * Boots the shared host and creates a fresh project with one builder of its own. It checks that
 * adding the Phab nature places that builder between the nature's pre and post builders, in that
 * order. A full build, run with resources build debugging on, must log no message that mentions
 * phab. Removing the nature and then adding it again must both leave the three-builder spec
 * unchanged.
 */
package com.alrarix.tools.ide.phab.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class PhabProjectNatureTest {

    @Test
    void natureWrapsTheBuildSpecInBothBuildersThatTheBuildRuns() throws Exception {
        PhabHost.boot();
        BundleContext context = PhabHost.framework.getBundleContext();
        // Debug options are switched on through the framework's DebugOptions service before the
        // build runs.
        DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
        options.setDebugEnabled(true);
        options.setOption("org.eclipse.core.resources/debug", "true");
        options.setOption("org.eclipse.core.resources/build/failure", "true");
        List<String> skipped = new ArrayList<>();
        // Records every logged message; only those containing phab are checked later.
        Platform.addLogListener((status, plugin) -> skipped.add(status.getMessage()));

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("nature");
        // Deleting a project left from an earlier run in the same workspace makes the starting
        // state known.
        if (project.exists()) {
            project.delete(true, null);
        }
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        ICommand own = description.newCommand();
        own.setBuilderName("org.example.own");
        description.setBuildSpec(new ICommand[] { own });
        setNature(project, description, PhabProjectNature.NATURE_ID);
        List<String> spec = List.of(PhabProjectNature.PRE_BUILDER_ID, "org.example.own",
                PhabProjectNature.POST_BUILDER_ID);
        assertEquals(spec, builderNames(project));
        assertInstanceOf(PhabProjectNature.class, project.getNature(PhabProjectNature.NATURE_ID));

        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        assertEquals(List.of(), skipped.stream().filter(message -> message.contains("phab")).toList());

        // An empty nature list removes the nature, yet the spec is still expected to be the same
        // three builders.
        setNature(project, project.getDescription());
        assertEquals(spec, builderNames(project));
        // Adding the nature again must not add its builders a second time.
        setNature(project, project.getDescription(), PhabProjectNature.NATURE_ID);
        assertEquals(spec, builderNames(project));
    }

    /**
     * Replaces all natures with the given ones; passing none clears them.
     */
    private static void setNature(IProject project, IProjectDescription description, String... natures)
            throws CoreException {
        description.setNatureIds(natures);
        project.setDescription(description, null);
    }

    private static List<String> builderNames(IProject project) throws CoreException {
        return Arrays.stream(project.getDescription().getBuildSpec()).map(ICommand::getBuilderName).toList();
    }
}
