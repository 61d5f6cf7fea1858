/*
 * Empty type with no fields or methods.
 */
package com.obravia.tandablue.bean;

public class NoticeClass {
}
