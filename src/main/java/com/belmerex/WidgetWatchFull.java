/*
 * Adds nothing to WidgetWatch, so it draws the same face and shares all of its static state.
 */
package com.belmerex;

public class WidgetWatchFull extends WidgetWatch {
}
