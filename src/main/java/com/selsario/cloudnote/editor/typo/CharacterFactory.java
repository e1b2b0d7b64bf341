/*
 * Keeps one Character per distinct char in a static map, creating it on the first request and
 * returning that same shared instance afterwards.
 */
package com.selsario.cloudnote.editor.typo;

import java.util.HashMap;

public class CharacterFactory {
	private static HashMap<java.lang.Character,Character> charMap = new HashMap<java.lang.Character, Character>();
	
	public static Character getCharacter(char ch){
		Character c;
		if (charMap.containsKey(ch)) {
			c = charMap.get(ch);
		} else {
			c = new Character(ch);
			charMap.put(ch, c);
		}
		
		return c;
	}
}
