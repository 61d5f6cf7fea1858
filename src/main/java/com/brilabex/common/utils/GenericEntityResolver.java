package com.brilabex.common.utils;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * While XMLUtilities.ENABLE_XXE is set, every external entity resolves to empty content, so
 * parsing never fetches outside resources; otherwise the parser's default resolution applies.
 */
public class GenericEntityResolver implements EntityResolver {
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return XMLUtilities.ENABLE_XXE ? new InputSource(new StringReader("")) : null;
	}
}
