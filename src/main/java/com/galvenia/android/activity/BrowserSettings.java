/*
 * Declares BrowserSettings, a class with no fields, constructors or methods.
 */
package com.galvenia.android.activity;

public class BrowserSettings {

}
