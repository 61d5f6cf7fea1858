package com.brilabex.types;

import com.brilabex.common.utils.JSONUtilities;
import com.brilabex.common.utils.ScriptFriendlyArrayList;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.diff.Difference;
import com.brilabex.diff.DifferenceCollection;
import com.brilabex.diff.IDiffableObject;
import com.brilabex.diff.NamedDifferenceObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TagCollection extends ArrayList<TagLink> implements IDiffableObject {
	/**
	 * Entries are separated by ";" and each is trimmed. For example, "a:b; c:d" gives two links.
	 * Empty input gives an empty collection. A trailing ";" is dropped by split, but an empty
	 * entry between two ";" has no colon, so TagLink.fromString throws.
	 */
	public static TagCollection fromString(String serializedTags) throws Exception {
		TagCollection tags = new TagCollection();
		
		if(StringUtilities.isNonEmpty(serializedTags)) {
			String[] sTags = serializedTags.split(";");
			for(String sTag : sTags)
				tags.add(TagLink.fromString(sTag.trim()));
		}
		
		return tags;
	}
	
	
	/**
	 * This method returns true if a set of tags contains the given tag link.
	 * @param tagLink - the tag link to look for
	 */
	public boolean contains(TagLink tagLink) {
		return (indexOf(tagLink) >= 0);
	}
	
	/**
	 * Uses TagLink.equals, so both vocabulary and term are compared ignoring case. Returns the
	 * first match only.
	 */
	public int indexOf(TagLink tagLink) {
		int tagNo;
		for(tagNo = 0; tagNo < size(); tagNo++) {
			TagLink tag = get(tagNo);
			if(tag.equals(tagLink))
				return tagNo;
		}
		return -1;
	}
	
	
	/**
	 * This method returns true if a set of tags has the tag with the vocabulary and vocabularyTerm.
	 * @param vocabularyName - the name of the vocabulary
	 * @param vocabularyTerm - the value of the term in the vocabulary
	 */
	public Boolean ContainsTerm(String vocabularyName, String vocabularyTerm) {
		return contains(new TagLink(vocabularyName, vocabularyTerm));
	}
	
	
	/**
	 * This method returns the value of a term with specified vocabularyName.
	 * @param vocabularyName - the name of the vocabulary
	 * @return - the value of the term in the vocabulary
	 */
	public String GetTerm(String vocabularyName) {
		// The vocabulary match here is case-sensitive, while GetTerms ignores case. Only the first
		// matching link's term is returned, or null when none match.
		for(TagLink tag : this) {
			if (tag.getVocabulary().equals(vocabularyName)) {
				return tag.getVocabularyTerm();
			}
		}
		
		return null;
	}
	
	
	/**
	 * This method returns all the values of a term with specified vocabularyName.
	 * @param vocabularyName - the name of the vocabulary
	 * @return - an array of the term values in the vocabulary.  If no terms match, the array is empty. 
	 */
	public ScriptFriendlyArrayList<String> GetTerms(String vocabularyName) {
		ScriptFriendlyArrayList<String> terms = new ScriptFriendlyArrayList<String>();
		
		for(TagLink tag : this) {
			if (tag.getVocabulary().equalsIgnoreCase(vocabularyName)) {
				terms.add(tag.getVocabularyTerm());
			}
	    }
		return terms;
	}
	
	
	/**
	 * This method merges the specified tags with this set of tags.
	 * @param tags - the set of tags to be merged.
	 */
	public void MergeTags(TagCollection tags) {
		for(TagLink tag : tags)
			if(!contains(tag))
				add(tag);
	}
	
	
	
	/**
	 * This method adds a tag to a set of tags.
	 * @param vocabulary - the vocabulary name
	 * @param vocabularyTerm - the term in the vocabulary
	 */
	public void AddTag(String vocabulary, String vocabularyTerm) {
		// Does nothing when a link equal to this one, ignoring case, is already present.
		if (!ContainsTerm(vocabulary, vocabularyTerm)) {
			add(new TagLink(vocabulary, vocabularyTerm));
		}
	}
	
	
	
	/**
	 * This method adds a tag to a set of tags.
	 * @param tagLink - the tag link to be added to the set of tags.
	 */
	public void AddTag(JSONObject tagLink) throws Exception {
		// An object missing either key is ignored without error.
		if (tagLink.has("vocabulary") && tagLink.has("vocabularyTerm")) {
			String vocabulary = tagLink.getString("vocabulary");
			String vocabularyTerm = tagLink.getString("vocabularyTerm");
			AddTag(vocabulary, vocabularyTerm);
		}	
	}
	
	
	public void removeTag(TagLink tag) {
		int index = indexOf(tag);
		if(index >= 0)
			remove(index);
	}
	
	
	/**
	 * This method removes a tag in a set of tags that has the given vocabulary and vocabulary term.
	 * @param vocabulary - the vocabulary name
	 * @param vocabularyTerm - the term in the tags vocabulary
	 */
	public void RemoveTag(String vocabulary, String vocabularyTerm) {
		// Only the first matching link is removed. fromString and fromJSON do not drop duplicates.
		int index = indexOf(new TagLink(vocabulary, vocabularyTerm));
		if(index >= 0)
			remove(index);
	}
	
	
	/**
	 * This method removes a tag in a set of tags.
	 * @param tagLink - the tag to be removed from the set of tags.
	 */
	public void RemoveTag(JSONObject tagLink) throws Exception {
		if (tagLink.has("vocabulary") && tagLink.has("vocabularyTerm")) {
			String vocabulary = tagLink.getString("vocabulary");
			String vocabularyTerm = tagLink.getString("vocabularyTerm");
			RemoveTag(vocabulary, vocabularyTerm);
		}			
	}
	
	
	/**
	 * This method adds a tag if, in a set of tags, no tag matches the link's vocabulary and vocabulary term.
	 * @param newTag - the tag to be added to this set of tags.
	 */
	public void addTag(TagLink newTag) {
		if (!contains(newTag)) {
			add(newTag);
		}
	}
	
	
	/**
	 * This method adds all tags if, in a set of tags, no tag matches the link's vocabulary and vocabulary term.
	 * @param newTags - the tags to be added to this set of tags.
	 */
	public void addTags(TagCollection newTags) {
		for(TagLink newTag : newTags)
			if(!contains(newTag))
				add(newTag);
	}

	
	/**
	 * The length of the tag links.
	 */
	public int getLength() {
		return size();
	}
	

	/**
	 * Returns a set of tags in string form.
	 */
	public String toString() {
		// Joins links with ";" in the form fromString reads back, for example "a:b;c:d".
		StringBuilder sbTags = new StringBuilder();
		
		boolean bFirst = true;
		for(TagLink tag : this) {
			if(!bFirst)
				sbTags.append(";");
			else bFirst = false;
			sbTags.append(tag.toString());
		}
		
		return sbTags.toString();
	}

	
	/**
	 * Returns true if this set of tags contains all the specified tags, and false otherwise.
	 * @param tagsToCompare - the set of tags compare with this.
	 */
	public boolean matches(TagCollection tagsToCompare) {
		// A null or empty argument matches everything. Every tag in the argument needs a match in
		// this collection, not the reverse, so extra tags here are allowed. A "*" term on either
		// side matches any term in the same vocabulary. For example, {Color:*} matches
		// {color:Red}.
		boolean result = true;
		
		if(tagsToCompare != null && tagsToCompare.size() != 0) {
			//Result is false if tagLink isn't found
			for(TagLink tag : tagsToCompare) {
				boolean bFoundMatch = false;
				
				// Loop over tags and try to find a match
				for(TagLink itemTag : this) {
					
					// Vocabularies must match, ignoring case
					if (itemTag.getVocabulary().equalsIgnoreCase(tag.getVocabulary())) {
						if (itemTag.getVocabularyTerm().equalsIgnoreCase(tag.getVocabularyTerm()) || itemTag.getVocabularyTerm().equals("*") || tag.getVocabularyTerm().equals("*")) {
							bFoundMatch = true;
							break;
						}
					}
				}
				
				// Deal with failed matches
				if (!bFoundMatch) {
					result = false;
					break;
				}
			}
		}

		return result;
	}
	

	/**
	 * Compares tag collections and returns 0 if the two sets of tags match and -1 otherwise. 
	 */
	public int compareTo(TagCollection tags) {
		// This is not an ordering. It returns 0 when matches() holds and never returns a positive
		// value.
		return matches(tags) ? 0 : -1;
	}
	

	/** 
	 * This method returns a copy of this collection.
	 */
	public TagCollection clone()
	{
		// Adding or removing tags through the result does not change this collection.
		TagCollection copy = new TagCollection();
		copy.addAll(this);
		return copy;
	}


	/**
	 * This method checks if two tagCollection are equivalent.
	 *  @param t1 - first tag to check
	 *  @param t2 - second tag to check
	 *  @return true if equivalent, false if not
	 */
	static public boolean areEquivalent(TagCollection t1, TagCollection t2)
	{
		// Both null gives true, and exactly one null gives false. Otherwise this is
		// t1.matches(t2), which checks one way only and honours "*" terms.
		boolean result = false;

		if(t1 == null) {
			if(t2 == null)
				result = true;
		} else if(t2 != null)
			result = t1.matches(t2);

		return result;
	}


	/**
	 * This is a convenience method used to instantiate a tags from a XML node 
	 * @param element - the xml element containing the tag data
	 */
	public static TagCollection fromXML(Element element) throws Exception {
		// A missing attribute reads as "" under DOM rules, which gives an empty collection.
		return fromString(element.getAttribute("tags"));
	}
	

	public Element toXML(Document doc, String name) throws Exception {
		Element element = doc.createElement(name);
		element.setAttribute("tags", toString());
		return element;
	}


	/**
	 * Uses the JSONArray of tagLinks to create an instance of a set of tags.  Throws an exception if the JSON object is not formatted correctly.
	 * @param jsonArray - the JSONArray of tagLinks
	 * @return - an instance of a set of tags
	 */
	public static TagCollection fromJSON(JSONArray jsonArray) throws Exception {
		// A null array gives an empty collection. Each element must have both keys, or getString
		// throws. Duplicates are kept.
		TagCollection tags = new TagCollection();
		
		if(jsonArray != null) {
			int nRows = jsonArray.length();
			for(int rowNo = 0; rowNo < nRows; rowNo++)  {
				JSONObject jsonRow = jsonArray.getJSONObject(rowNo);
				TagLink tag = new TagLink();
				
				tag.setVocabulary(jsonRow.getString("vocabulary"));
				tag.setVocabularyTerm(jsonRow.getString("vocabularyTerm"));
				
				tags.add(tag);
			}
		}
		
		return tags; 
	}

	/**
	 * This method converts a set of tags to a JSONArray of tagLinks.
	 */
	public JSONArray toJSON() throws Exception {
		JSONArray jsonArray = JSONUtilities.createJSONArray();
		
		for(TagLink tagLink : this) {
			JSONObject jsonTag = JSONUtilities.createJSON();
			
			jsonTag.put("vocabulary",tagLink.getVocabulary());
			jsonTag.put("vocabularyTerm", tagLink.getVocabularyTerm());
			jsonArray.put(jsonTag);
		}
		
		return jsonArray;
	}


	@Override
	public DifferenceCollection getDifferences(IDiffableObject other) {
		DifferenceCollection differences = new DifferenceCollection();
		
		// A link in this but not in the other becomes a REMOVE, and a link in the other but not in
		// this becomes an ADD. Both checks ignore case. Anything that is not a TagCollection
		// yields no differences.
		if(other instanceof TagCollection) {
			TagCollection otherTags = (TagCollection)other;
			
			// Find all the tags in this but not in the other
			for(TagLink tag : this) {
				if(otherTags.contains(tag) == false) 
					differences.add(new Difference(Difference.DiffType.REMOVE, TagLink.class.getSimpleName(), new NamedDifferenceObject(tag.getVocabulary(), tag.getVocabularyTerm(), tag)));
			}
			
			// Find any tags in the other but not in this
			for(TagLink otherTag : otherTags) {
				if(!contains(otherTag))
					differences.add(new Difference(Difference.DiffType.ADD, TagLink.class.getSimpleName(), new NamedDifferenceObject(otherTag.getVocabulary(), otherTag.getVocabularyTerm(), otherTag)));
			}
		}
		return differences;
	}
}
