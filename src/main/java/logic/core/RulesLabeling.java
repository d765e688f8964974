/*
 * Builds one line per rule: its text, " : ", and the list of classes its checks report, for
 * example "r : [frontier-guarded, frontier-one]", or "[]" when none holds. Each rule is first
 * marked with its position 0, 1, 2, and so on in iteration order.
 */
package logic.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Names the classes each rule falls in: frontier-guarded, frontier-one, domain-restricted and
 * disconnected.
 */
public class RulesLabeling {

	public List<String> label(Collection<Rule> rules) {
		List<String> res = new ArrayList<String>();
		int i = 0;
		for (Rule r : rules) {
			r.mark(i++, true);
			List<String> classes = new ArrayList<String>();
			if (r.isFrontierGuarded())
				classes.add("frontier-guarded");
			if (r.isFrontierOne())
				classes.add("frontier-one");
			if (r.isDomainRestricted())
				classes.add("domain-restricted");
			if (r.isDisc())
				classes.add("disconnected");
			res.add(r + " : " + classes);
		}
		return res;
	}
}
