package com.brilabex.types;

import com.brilabex.types.collections.AspectCollection;

/**
 * An object that carries an AspectCollection.
 */
public interface IAspectContainer {
	AspectCollection getAspects();
	void setAspects(AspectCollection value);
}
