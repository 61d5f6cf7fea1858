/*
 * A plain ArrayList subclass that adds no behavior of its own.
 */
package com.brilabex.common.utils;

import java.util.ArrayList;

/**
 * ArrayList returned to scripts.
 */
@SuppressWarnings("serial")
public class ScriptFriendlyArrayList<E> extends ArrayList<E> {
	public ScriptFriendlyArrayList() {
		super();
	}
}
