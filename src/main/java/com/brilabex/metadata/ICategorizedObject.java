/*
 * Contract for objects that expose a readable and writable category string.
 */
package com.brilabex.metadata;

public interface ICategorizedObject {

	public void setCategory(String category);

	public String getCategory();
}
