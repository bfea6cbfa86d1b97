/*
 * Declares an empty final class with no fields or methods.
 */
package org.solbetro.flashlight;

public final class Placeholder { }
