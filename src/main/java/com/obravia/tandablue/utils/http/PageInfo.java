/*
 * Declares an empty type with no fields or methods.
 */
package com.obravia.tandablue.utils.http;

public class PageInfo {
}
