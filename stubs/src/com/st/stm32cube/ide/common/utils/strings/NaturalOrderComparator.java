// Stand-in for the IDE's natural order string comparator.
package com.st.stm32cube.ide.common.utils.strings;

import java.util.Comparator;

/**
 * Compares strings with runs of digits taken by their value: "f2" before "f10"
 */
public class NaturalOrderComparator implements Comparator<String> {

	private static final NaturalOrderComparator fInstance = new NaturalOrderComparator();

	/**
	 * @return the shared instance
	 */
	public static NaturalOrderComparator getInstance() {
		return fInstance;
	}

	@Override
	public int compare(String s1, String s2) {
		int i = 0;
		int j = 0;
		while (i < s1.length() && j < s2.length()) {
			if (Character.isDigit(s1.charAt(i)) && Character.isDigit(s2.charAt(j))) {
				int end1 = digitsEnd(s1, i);
				int end2 = digitsEnd(s2, j);
				// Without leading zeros, a longer run is a larger number.
				String n1 = s1.substring(i, end1).replaceFirst("^0+", ""); //$NON-NLS-1$ //$NON-NLS-2$
				String n2 = s2.substring(j, end2).replaceFirst("^0+", ""); //$NON-NLS-1$ //$NON-NLS-2$
				int rc = n1.length() != n2.length() ? n1.length() - n2.length() : n1.compareTo(n2);
				if (rc != 0) {
					return rc;
				}
				i = end1;
				j = end2;
			} else {
				int rc = Character.compare(s1.charAt(i), s2.charAt(j));
				if (rc != 0) {
					return rc;
				}
				i++;
				j++;
			}
		}
		return (s1.length() - i) - (s2.length() - j);
	}

	private static int digitsEnd(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}
}
