/*
 * Holds a list of clauses; the constructor seeds one clause from a key, operator and value, and
 * toString joins the clause texts with single spaces.
 */
package com.pv.d.context;

import java.util.Iterator;
import java.util.LinkedList;

public final class Query {
	
	private LinkedList terms = new LinkedList();
	
	public Query(String key, String operator, String value) {
		terms.add(new QueryClause(new QueryTerm(key, operator, value)));
	}
	
	@Override
	public final String toString() {
		String result = new String();
		Iterator tit = terms.iterator(); 
		while(tit.hasNext()) {
			if(result.length() > 0)
				result += " ";
			result += ((QueryClause)tit.next()).toString();
		}
		return result;
	}
}
