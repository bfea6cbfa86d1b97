/*
 * Pairs a symbol string with its boolean element sequence; both fields are set once in the
 * constructor.
 */
package org.solbetro.flashlight.views;

final class MorsePattern {
	public final String symbol;
	public final boolean[] elements;
	
	public MorsePattern(String symbol, boolean[] elements) {
		this.symbol = symbol;
		this.elements = elements;
	}
}
