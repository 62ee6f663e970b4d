/*
 * Boots an OSGi framework through Atomos inside this JVM, starts its bundles in dependency order,
 * and leaves the Eclipse workspace ready for main or for tests. boot and shutdown share the static
 * framework and started list. boot does nothing once framework is set. shutdown saves the
 * workspace, stops the bundles in reverse start order, then clears framework so a later boot can
 * run again. main takes a project name from args[0] and gives the project only the Phab nature. It
 * then prints the builders, runs a full build, and prints the project type and make block of a
 * PhabVariant.
 */
package com.alrarix.tools.ide.phab.core;

import com.alrarix.tools.ide.phab.internal.core.PhabVariant;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The start: boots a headless Eclipse platform in this JVM, with every OSGi jar of the class path
 * and this plug-in as bundles, then does in its workspace what the IDE's user does.
 */
public class PhabHost {

    /**
     * Non-null exactly while booted; it is package-visible so tests in this package can reach the
     * bundle context.
     */
    static Framework framework;
    /**
     * Bundles in the order they were started, kept so shutdown can stop them in reverse.
     */
    private static final List<Bundle> started = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        boot();
        try {
            // An empty args array throws here, inside the try, so the finally block still shuts
            // the framework down.
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(args[0]);
            if (!project.exists()) {
                project.create(null);
            }
            project.open(null);
            IProjectDescription description = project.getDescription();
            // Replaces any existing natures with the Phab nature alone; the loop below prints the
            // build spec that results.
            description.setNatureIds(new String[] { PhabProjectNature.NATURE_ID });
            project.setDescription(description, null);
            for (ICommand command : project.getDescription().getBuildSpec()) {
                System.out.println("builder: " + command.getBuilderName());
            }
            project.build(IncrementalProjectBuilder.FULL_BUILD, null);
            PhabVariant variant = new PhabVariant(project, project.getLocation(), null);
            System.out.println("project type: " + variant.getQNXProjectType());
            new BufferedReader(variant.getInternalBlock2()).lines().forEach(System.out::println);
        } finally {
            shutdown();
        }
    }

    /**
     * The null check runs under the class lock, so concurrent callers boot only one framework.
     */
    public static synchronized void boot() throws Exception {
        if (framework != null) {
            return;
        }
        // Atomos does not start content itself, because start below does it in order. Storage
        // under target/osgi is wiped only on first init, the registry cache is off, and the
        // workspace lives in target/workspace.
        Map<String, String> config = Map.of("atomos.content.start", "false",
                Constants.FRAMEWORK_STORAGE, "target/osgi",
                Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
                "eclipse.noRegistryCache", "true",
                "osgi.instance.area", "target/workspace");
        framework = Atomos.newAtomos(config).newFramework(config);
        framework.start();
        // Resolving first gives each bundle a BundleWiring, which start needs to follow required
        // wires; unresolved bundles have none and are skipped.
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
        Bundle[] bundles = framework.getBundleContext().getBundles();
        // false sorts before true, so only org.apache.felix.scr maps to false and goes first, e.g.
        // [a, scr, b] becomes [scr, a, b]; the sort is stable, so the rest keep their order.
        Arrays.sort(bundles, Comparator.comparing(b -> !"org.apache.felix.scr".equals(b.getSymbolicName())));
        // Job scheduling is held while bundles start and resumed once all of them have started.
        Job.getJobManager().suspend();
        Set<Bundle> seen = new HashSet<>();
        for (Bundle bundle : bundles) {
            start(bundle, seen);
        }
        Job.getJobManager().resume();
        // Covers exits that skip shutdown; after main's finally block, the null check makes the
        // hook's call a no-op.
        Runtime.getRuntime().addShutdownHook(new Thread(PhabHost::shutdown));
    }

    /** Starts the bundle after the bundles it is wired to; fragments and the framework are left. */
    private static void start(Bundle bundle, Set<Bundle> seen) throws BundleException {
        BundleWiring wiring = bundle.adapt(BundleWiring.class);
        // seen stops repeats and cycles, so each bundle starts at most once; id 0 is the system
        // bundle.
        if (!seen.add(bundle) || wiring == null || bundle.getBundleId() == 0
                || bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null) {
            return;
        }
        // Depth-first: if A requires B and B requires C, then C starts, then B, then A.
        for (BundleWire wire : wiring.getRequiredWires(null)) {
            start(wire.getProvider().getBundle(), seen);
        }
        bundle.start();
        started.add(bundle);
    }

    static synchronized void shutdown() {
        if (framework == null) {
            return;
        }
        try {
            // Saves while the workspace's bundles still run.
            ResourcesPlugin.getWorkspace().save(true, null);
            // Reverses in place, so requirers stop before their providers.
            Collections.reverse(started);
            for (Bundle bundle : started) {
                bundle.stop();
            }
            framework.stop();
            // Waits at most ten seconds.
            framework.waitForStop(10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after a failed step, so the next boot creates a new framework.
        framework = null;
    }
}
