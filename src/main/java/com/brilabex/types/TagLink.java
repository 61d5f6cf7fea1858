package com.brilabex.types;

import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.primitives.StringPrimitive;

/**
 * This class that represents a tag link to a vocabulary.
 */
public final class TagLink {
	private String vocabulary;
	private String vocabularyTerm;
	
	public String getVocabulary() {
		return vocabulary;
	}
	
	public void setVocabulary(String vocabulary) {
		this.vocabulary = vocabulary;
	}
	
	public String getVocabularyTerm() {
		return vocabularyTerm;
	}
	
	public void setVocabularyTerm(String vocabularyTerm) {
		this.vocabularyTerm = vocabularyTerm;
	}

	/**
	 * Leaves both parts null. fromJSON fills them through the setters.
	 */
	public TagLink() {}
	
	
	/** 
	 * Constructs a tag link with the specified vocabulary and vocabulary term
	 * @param vocabulary - the vocabulary name
	 * @param term - the vocabulary term
	 */
	public TagLink(String vocabulary, String term) {
		this.vocabulary = vocabulary;
		vocabularyTerm = term;
	}
	
	
	/** 
	 * This method returns true if a tag link that has the same name and vocabulary as calling object, and false otherwise.
	 * @param object - the object to be compared to the calling object.  
	 */
	public boolean equals(Object object) {
		// Vocabulary and term are each compared ignoring case. A null part equals only a null
		// part.
		boolean result = false;
		
		if(object != null && object instanceof TagLink) {
			TagLink tag = (TagLink)object;
			
			if(tag.vocabulary == null) {
				if(vocabulary == null) {
					if(tag.vocabularyTerm == null) {
						if(vocabularyTerm == null)
							result = true;
					} else
						result = tag.vocabularyTerm.equalsIgnoreCase(vocabularyTerm);
				}
			} else if(vocabulary != null && tag.vocabulary.equalsIgnoreCase(vocabulary)) {
				if(tag.vocabularyTerm == null) {
					if(vocabularyTerm == null)
						result = true;
				} else
					result = tag.vocabularyTerm.equalsIgnoreCase(vocabularyTerm);
			}
		}
		
		return result;
	}

	
	public int hashCode() {
		return 31 * caseFoldHash(vocabulary) + caseFoldHash(vocabularyTerm);
	}

	private static int caseFoldHash(String value) {
		if(value == null)
			return 0;
		int hash = 0;
		for(int i = 0; i < value.length(); i++)
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
		return hash;
	}

	
	public boolean equals(String vocabularyName, String vocabularyTermName) {
		TagLink tag = new TagLink(vocabularyName, vocabularyTermName);
		return equals(tag);
	}

	
	/**
	 * This method returns a value collection of the tag link.
	 */
	public ValueCollection toValueCollection() {
		ValueCollection values = new ValueCollection();
		values.put("vocabulary", new StringPrimitive(vocabulary));
		values.put("vocabularyTerm", new StringPrimitive(vocabularyTerm));
		
		return values;
	}
	

	/**
	 * This method returns a string representation of the vocabulary and tag link.
	 */
	public String toString() {
		// The form is "vocabulary:term", for example "Color:Red".
		StringBuilder sbTag = new StringBuilder(String.valueOf(vocabulary));
		
		sbTag.append(":");
		
		sbTag.append(vocabularyTerm);
		
		return sbTag.toString();
	}

	
	/**
	 * Instantiates a tag link from a serialized string (the inverse of the toString method)
	 * @param tag - the serialized tag specified by a vocabulary and vocabulary term.
	 */
	public static TagLink fromString(String tag) throws Exception {
		// Splits at the first colon only, so "a:b:c" gives vocabulary "a" and term "b:c". Both
		// parts are trimmed, and "a:" gives an empty term. Text with no colon throws.
		String[] sParts = tag.split(":", 2);
		TagLink link;

		if(sParts.length == 1) {
			if(tag.contains(":"))
				link = new TagLink(sParts[0].trim(), "???");
			else throw new Exception("Invalid Tag Link");
		} else
			link = new TagLink(sParts[0].trim(), sParts[1].trim());
		
		return link;
	}
}
