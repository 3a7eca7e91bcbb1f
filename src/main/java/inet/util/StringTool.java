package inet.util;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

public class StringTool {

	/**
	 * Splits s at the delimiter: the parts trimmed, the empty ones skipped.
	 */
	public static Collection parseString(String s, String delimiter) {
		Collection result = new Vector();
		StringTokenizer st = new StringTokenizer(s, delimiter);
		while (st.hasMoreTokens()) {
			String part = st.nextToken().trim();
			if (!"".equals(part)) {
				result.add(part);
			}
		}
		return result;
	}
}
