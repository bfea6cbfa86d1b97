// Stand-in for the maker's com.devuni.morse.MorseCodec library class, written from this app's calls.
package com.devuni.morse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * International Morse code: A-Z, 0-9 and . , ? / (40 symbols). Each symbol maps to its elements,
 * true for a dash. Timing in units: dot 1, dash 3, gap inside a letter 1, between letters 3,
 * between words 7.
 */
public final class MorseCodec
{
	private static final String[] CODES = {
		"A.-", "B-...", "C-.-.", "D-..", "E.", "F..-.", "G--.", "H....", "I..", "J.---",
		"K-.-", "L.-..", "M--", "N-.", "O---", "P.--.", "Q--.-", "R.-.", "S...", "T-",
		"U..-", "V...-", "W.--", "X-..-", "Y-.--", "Z--..",
		"0-----", "1.----", "2..---", "3...--", "4....-", "5.....", "6-....", "7--...", "8---..", "9----.",
		"..-.-.-", ",--..--", "?..--..", "/-..-."
	};

	private final HashMap<Character, boolean[]> table;

	public MorseCodec()
	{
		table = new HashMap<Character, boolean[]>(CODES.length);
		for (String code : CODES)
		{
			boolean[] elements = new boolean[code.length() - 1];
			for (int i = 1; i < code.length(); i++)
				elements[i - 1] = code.charAt(i) == '-';
			table.put(Character.valueOf(code.charAt(0)), elements);
		}
	}

	/**
	 * Symbol to elements, true for a dash.
	 */
	public HashMap<Character, boolean[]> getTable()
	{
		return table;
	}

	/**
	 * True when every character but spaces is in the table (the text upper-cased).
	 */
	public boolean isValid(CharSequence text)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c != ' ' && !table.containsKey(Character.valueOf(c)))
				return false;
		}
		return true;
	}

	/**
	 * The text as durations in ms, alternately on and off, starting and ending with on. unit is the
	 * length of a dot.
	 */
	public ArrayList<Integer> toSignals(CharSequence text, int unit)
	{
		ArrayList<Integer> signals = new ArrayList<Integer>();
		int gap = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == ' ')
			{
				if (!signals.isEmpty())
					gap = 7;
				continue;
			}

			boolean[] elements = table.get(Character.valueOf(c));
			if (elements == null)
				continue;
			for (boolean dash : elements)
			{
				if (!signals.isEmpty())
					signals.add(Integer.valueOf(gap * unit));
				signals.add(Integer.valueOf((dash ? 3 : 1) * unit));
				gap = 1;
			}
			gap = 3;
		}
		return signals;
	}
}
