/*
 * Checks that PhabVariant's make block equals AddVariant's block for the same project with five
 * Phab lines inserted after its first line. For AddVariant's three-line block, the expected list
 * is the PROJECT_ROOT line, the five lines, then the NAME line and the all goal.
 */
package com.alrarix.tools.ide.phab.internal.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alrarix.tools.ide.phab.core.PhabHost;
import com.alrarix.tools.ide.qde.core.internal.AddVariant;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

class PhabVariantTest {

    @Test
    void blockPutsThePhabLinesAfterTheFirstInheritedLine() throws Exception {
        PhabHost.boot();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("variant");
        List<String> inherited = lines(new AddVariant(project, project.getLocation(), null).getInternalBlock2());
        // Expected is built from the inherited lines, so the test follows AddVariant's block.
        List<String> expected = new ArrayList<>(inherited.subList(0, 1));
        expected.addAll(List.of("include $(PROJECT_ROOT)/src/abWfiles",
                "include $(PROJECT_ROOT)/src/abLfiles",
                "LIBS += $(subst -l, ,$(ABLIB))",
                "PHAB_MODULES = $(foreach mod,$(ABMOD),$(PROJECT_ROOT)/wgt/$(mod))",
                "EXTRA_DEPS += $(PHAB_MODULES)"));
        expected.addAll(inherited.subList(1, inherited.size()));
        assertEquals(expected, lines(new PhabVariant(project, project.getLocation(), null).getInternalBlock2()));
    }

    /**
     * Splits on line breaks; a trailing newline yields no empty last element.
     */
    private static List<String> lines(Reader block) {
        return new BufferedReader(block).lines().toList();
    }
}
