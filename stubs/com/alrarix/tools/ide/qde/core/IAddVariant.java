// Stand-in for the qde core plug-in, which no registry serves: only what PhabVariant uses.
package com.alrarix.tools.ide.qde.core;

public interface IAddVariant {

	enum QNX_PROJECT_TYPE {
		PHAB_QNX_PROJECT
	}
}
