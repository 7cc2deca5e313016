/*
 * Renders one clause: an optional prefix and a space, then the term's text, wrapped in parentheses
 * when the term is itself a Query.
 */
package com.pv.d.context;

final class QueryClause {
	
	private String prefix = null;
	private Object term;
	
	QueryClause(QueryTerm q) {
		term = q;
	}
	
	@Override
	public final String toString() {
		String result = new String();
		if(prefix != null)
			result += prefix + " ";
		if(term instanceof Query)
			result += "(";
		result += term.toString();
		if(term instanceof Query)
			result += ")";
		return result;
	}
}
