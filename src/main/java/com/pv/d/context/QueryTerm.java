/*
 * Formats one property, operator and value condition as query text.
 */
package com.pv.d.context;

final class QueryTerm {
	
	private String property;
	private String operator;
	private String value;
	
	public QueryTerm(String property, String operator, String value) {
		this.property = property;
		this.operator = operator;
		this.value = value;
	}
	
	@Override
	public final String toString() {
		String result = new String();
		if(property != null) {
			result += property;
			// A property without both operator and value is emitted alone; a null property gives
			// an empty string.
			if((operator != null) && (value != null)) {
				result += " " + operator;
				// Quotes the value for contains, doesNotContain and derivedfrom, and for = or !=
				// unless the value is true or false; e.g. Title, contains, abc gives Title
				// contains "abc", while Live, =, true stays Live = true.
				if((operator.equals("contains")) || (operator.equals("doesNotContain")) || (operator.equals("derivedfrom")) ||
						((operator.equals("=")) || (operator.equals("!="))) &&
						!((value.equals("true")) || (value.equals("false")))) {
					result += " " + "\"" + value + "\"";
				} else
					result += " " + value;					
			}
		}		
		return result;
	}
}
