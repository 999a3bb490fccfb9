package edu.bu.signstream.common.db.ss3;

import edu.bu.signstream.common.db.ss4.SS4Util;

import java.util.Comparator;
import java.util.Optional;

import org.w3c.dom.Element;

/**
 * Base for Validator and Converter: each instance owns one result container, and every helper
 * below appends to it.
 */
public abstract class ValidatorConverter {

	SS3ValidatorConverterReturns returns;
	private String sysadminMsg1;
	private String sysadminMsg2;
	
	public ValidatorConverter() {
		returns = new SS3ValidatorConverterReturns();
		sysadminMsg1 = "The following error has been detected in your collection file: [";
		sysadminMsg2 = "] For assistance, please refer to the online documentation.";
	}
	
	boolean isBlank(String val) {
		return (val == null || val.isBlank());
	}
	
	boolean isNotBlank(String val) {
		return !isBlank(val);
	}
	
	// boolean expect(boolean) for assertions flagged as Public
  
	boolean expect(boolean cond, int errorCode, String msgError, String msgPublicError) {
		if (!cond) {
			// Whether or not msgPublicError is provided, msgError is the invariant part.
			Tuple tupleError = new Tuple(errorCode, msgError, true);
			returns.errors.add(tupleError);
			
			// TODO consider whether empty msgPublicError is the appropriate condtion for substituting a generic message, or should
			// some defined subsets of errorCodes be flagged as needing to be treated generically in any case?
			if (isBlank(msgPublicError))
				msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
			
			// TODO make contingent on whether the error is supposed to be publicly revealed, and then un-overload method
			Tuple tuplePublicError = new Tuple(errorCode, msgPublicError, true);
			returns.publicErrors.add(tuplePublicError);
		}
		return cond;
	}
	
	// boolean expect(boolean) for configurable Public assertions
	boolean expect(boolean cond, int errorCode, String msgError, String msgPublicError, boolean makePublic) {
		if (!cond) {
			// Whether or not msgPublicError is provided, msgError is the invariant part.
			Tuple tupleError = new Tuple(errorCode, msgError, makePublic);
			returns.errors.add(tupleError);
			
			// TODO consider whether empty msgPublicError is the appropriate condtion for substituting a generic message, or should
			// some defined subsets of errorCodes be flagged as needing to be treated generically in any case?
			if (isBlank(msgPublicError))
				msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
			
			// Private errors go only to errors; the public fallback message above is built but
			// unused in that case.
			if (makePublic) {
				Tuple tuplePublicError = new Tuple(errorCode, msgPublicError, makePublic);
				returns.publicErrors.add(tuplePublicError);
			}
		}
		return cond;
	}
	
	<T> boolean expect(Optional<T> opt, int errorCode, String msgError, String msgPublicError) {
		if (opt.isEmpty()) {
			// Whether or not msgPublicError is provided, msgError is the invariant part.
			Tuple tupleError = new Tuple(errorCode, msgError, true);
			returns.errors.add(tupleError);
			
			// TODO consider whether empty msgPublicError is the appropriate condtion for substituting a generic message, or should
			// some defined subsets of errorCodes be flagged as needing to be treated generically in any case?
			if (isBlank(msgPublicError))
				msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
			
			Tuple tuplePublicError = new Tuple(errorCode, msgPublicError, true);
			returns.publicErrors.add(tuplePublicError);
		}
		// Returns true exactly when no error was recorded.
		return opt.isPresent();
	}
	
	// loose analog of expect(), accepts method rather than expression
	boolean test(Testable test, int errorCode, String msgError, String msgPublicError) {
		// Any exception thrown by the test counts as failure; its own message is not recorded,
		// only msgError.
		try {
			test.test();
		} catch(Exception e) {
			// Whether or not msgPublicError is provided, msgError is the invariant part.
			Tuple tupleError = new Tuple(errorCode, msgError);
			returns.errors.add(tupleError);
			
			// TODO consider whether empty msgPublicError is the appropriate condtion for substituting a generic message, or should
			// some defined subsets of errorCodes be flagged as needing to be treated generically in any case?
			if (isBlank(msgPublicError))
				msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
			
			Tuple tuplePublicError = new Tuple(errorCode, msgPublicError);
			returns.publicErrors.add(tuplePublicError);
			
			return false;
		}
		return true;
	}
	
	interface Testable {  // like a Callable, but with no return value
		void test() throws Exception;
	}
	
	// Comparator taking Element args, for use with SS4Util.find*().
	//TODO See SS4Util.find*() functions
	class ElementComparator implements Comparator<Element> {
		// Return negative if o1 starts and ends no later than o2, zero if they have the same offsets or
		// one contains the other, and positive if o1 starts and ends no earlier than o2.  Elements having
		// coincident start or end but not both are compared by the non-coincident time coordinate.
		@Override
		public int compare(Element o1, Element o2) {
			
			// Each element must carry numeric S and E attributes; if one is missing the value is
			// null and compareTo throws NullPointerException.
			Long o1start = SS4Util.readLongOpt(o1, "S").orElse(null);
			Long o1end = SS4Util.readLongOpt(o1, "E").orElse(null);
			Long o2start = SS4Util.readLongOpt(o2, "S").orElse(null);
			Long o2end = SS4Util.readLongOpt(o2, "E").orElse(null);
			int startCompare = o1start.compareTo(o2start);
			int endCompare = o1end.compareTo(o2end);
					
			// Example: S=0,E=5 against S=2,E=9 gives -1 and -1, returning -1; S=0,E=9 against
			// S=2,E=5 gives -1 and 1, so one contains the other and the result is 0.
			if (startCompare == endCompare)
				return startCompare;
			if (startCompare == 0)
				return endCompare;
			if (endCompare == 0)
				return startCompare;
		
			// Because containment compares equal without being transitive, this comparator does
			// not give a consistent total order for sorting.
			return 0;
		}
	}
	
	ElementComparator comp = new ElementComparator();
	
	
	// builder function for strings describing element and args
	public String repr(Element el, String... attrs) {
		StringBuilder b = new StringBuilder();
		b.append("(");
		// With no attrs the result is "()"; an absent attribute appears as an empty quoted value.
		int n = attrs.length;
		for (int i = 0; i < n; i++) {
			b.append(attrs[i]); b.append("=\"");
			String str = el.getAttribute(attrs[i]);
			// Backslashes are escaped first so the backslashes added for quotes are not doubled.
			str = str.replace("\\", "\\\\").replace("\"", "\\\"");  // escape embedded literal backslashes and quotes
			b.append(str);
			if (i != n - 1) {
				b.append("\", ");
			} else b.append("\"");
		}
		b.append(")");
		return b.toString();  // return rather than void to allow aggregation
	}
	
	// function for a quoted, escaped representation of a string
	public String repr(String str) {
		StringBuilder b = new StringBuilder();
		b.append("\"");
		str = str.replace("\\", "\\\\").replace("\"", "\\\"");  // escape embedded literal backslashes and quotes
		b.append(str);
		b.append("\"");
		return b.toString();  // return rather than void to allow aggregation
	}
	
	public void addToErrors(int errorCode, String msgError, String msgPublicError, boolean makePublic) {
		Tuple tupleError = new Tuple(errorCode, msgError, makePublic);
		returns.errors.add(tupleError);
		
		if (isBlank(msgPublicError))
			msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
		
		if (makePublic) {
			Tuple tuplePublicError = new Tuple(errorCode, msgPublicError, makePublic);
			returns.publicErrors.add(tuplePublicError);
		}
	}
	
	public void addToErrors(int errorCode, String msgError, String msgPublicError) {
		Tuple tupleError = new Tuple(errorCode, msgError, true);
		returns.errors.add(tupleError);
		
		if (isBlank(msgPublicError))
			msgPublicError = sysadminMsg1 + msgError + sysadminMsg2;
		
		Tuple tuplePublicError = new Tuple(errorCode, msgPublicError, true);
		returns.publicErrors.add(tuplePublicError);
	}
	
	public void addToModifications(int modificationCode, String msgModification, String msgPublicModification) {
	// Semantic distinction of msgModification and msgPublicModification is slightly different from that of errors.
		boolean isPublic = false;
		if (isNotBlank(msgPublicModification)) {
			isPublic = true;
			Tuple tuplePublicModification = new Tuple(modificationCode, msgPublicModification, isPublic);
			returns.publicModifications.add(tuplePublicModification);
		}
		Tuple tupleModification = new Tuple(modificationCode, msgModification, isPublic);
		returns.modifications.add(tupleModification);
	}
	
}
