// Stand-in for the unavailable DL-Lite rewriting engine, written for this project with only the
// members that RapidOntologyDealer calls.
package edu.ntua.isci.qa.utils;

import java.io.PrintStream;
import java.util.List;

/** Printing helpers. */
public class Utils {

	/** Prints the title, then each element on its own line, numbered from 1. */
	public static void printObjectArrayList(PrintStream out, String title, List<?> list) {
		out.println("=====" + title + "=====");
		for (int i = 0; i < list.size(); i++) {
			out.println((i + 1) + ". " + list.get(i));
		}
	}
}
