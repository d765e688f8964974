/*
 * Renders rules, atoms, variables and OR terms as HTML by handing each object to a function
 * registered for its class. The factory methods build writers whose functions call back into
 * getHTML for subterms, so nested terms render recursively through the same writer.
 */
package logic.program.reasoners;

import com.yucasolutions.utils.collections.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import logic.core.FTerm;
import logic.core.Rule;
import logic.core.Term;
import logic.core.Variable;
import logic.core.VariableStatusTag;
import logic.core.structures.OrSpecialTerm;

public class HtmlWriter {

	private static final String BOT_HTML = "<font color=\"red\"><b>[]</b></font>";
	/**
	 * Maps a class to its rendering function; lookups use isInstance, so one function also serves
	 * subclasses of its key.
	 */
	private HashMap<Class<?>,Function<?,String>> writters = new HashMap<>();

	
	public <T> HtmlWriter addWritter(Class<T> aClass, Function<T, String> writter){
		writters.put(aClass,writter);
		return this;
	}
	
	public <T> String getHTMLWithTags(T obj){
		return "<html><body>"+getHTML(obj)+"</body></html>";
	}
	@SuppressWarnings("unchecked")
	public <T> String getHTML(T obj){
		
		// HashMap iteration order is unspecified, so when an object matches several registered
		// classes, which function wins is not fixed; an object matching none renders as an empty
		// string.
		for (Class<?> wr : writters.keySet()) {
			if(wr.isInstance(obj)){
				Function<T, String> function = (Function<T, String>) writters.get(wr);
				return function.apply(obj);
			}
		}
		
		return "";
	}
	
	
	public static HtmlWriter rulesWritter(){
		HtmlWriter res = new HtmlWriter();
		
		res.addWritter(Rule.class, r -> {
			Iterable<FTerm> head = r.getHead();
			List<String> h = ListUtils.transform(head, t -> res.getHTML(t));
			Iterable<FTerm> body = r.getBody();
			List<String> b = ListUtils.transform(body, t -> res.getHTML(t));
			
			// A rule with no head atoms shows the red bracket symbol in place of its head.
			String headS = BOT_HTML;
			if(head.iterator().hasNext()) headS = ListUtils.listToString(h, ", ");
			
			return headS+"<b> :- </b>"+ListUtils.listToString(b, ", ");
		});
		
		res.addWritter(FTerm.class, t -> {
			Iterable<Term> sub = t.getSubTerms();
			List<String> ss = ListUtils.transform(sub, s -> res.getHTML(s));
			
			String shtml = t.getSymbol();
			// Atoms not marked original are shown gray and italic, and zero-arity atoms print
			// their symbol without parentheses.
			if(!t.isOriginal())
				shtml = "<font color=\"gray\"><i>"+shtml+"</i></font>";
			
			if(t.getArity()==0) return shtml;
			return shtml+ListUtils.toParenthesisString(ss);
		});
		
		res.addWritter(Variable.class, v ->{
			VariableStatusTag tag = v.getRuleMark();
			// Existential variables show in red bold and frontier ones in green bold; untagged or
			// other variables print plain.
			if(tag!=null && tag.isExistencial()){
				return "<font color=\"red\"><b>"+v.toString()+"</b></font>";
			}
			else if(tag!=null && tag.isFrontier()){
				return "<font color=\"green\"><b>"+v.toString()+"</b></font>";
			} 
			else 
				return v.toString();
		});
		
		
		return res;
	}
	
	/**
	 * This writer registers no Rule function, so a Rule passed to it renders as an empty string.
	 */
	public static HtmlWriter bagWritter(){
		HtmlWriter res = new HtmlWriter();
		
		res.addWritter(FTerm.class, t -> {
			Iterable<Term> sub = t.getSubTerms();
			List<String> ss = ListUtils.transform(sub, s -> res.getHTML(s));
			String shtml = t.getSymbol();
			if(!t.isOriginal())
				shtml = "<font color=\"gray\"><i>"+shtml+"</i></font>";
			if(t.getArity()==0) return shtml;
			else return shtml+ListUtils.toParenthesisString(ss);
		});
		
		res.addWritter(OrSpecialTerm.class, r -> {
			List<String> h = ListUtils.transform(r.getSubTerms(), t -> res.getHTML(t));
			return "<b>{</b> "+ListUtils.listToString(h, ", ")+" <b>}</b>";
		});
		
		res.addWritter(Variable.class, v ->{
			VariableStatusTag tag = v.getRuleMark();
			if(tag!=null && tag.isExistencial()){
				return "<font color=\"red\"><b>"+v.toString()+"</b></font>";
			}
			else if(tag!=null && tag.isFrontier()){
				return "<font color=\"green\"><b>"+v.toString()+"</b></font>";
			} 
			else 
				return v.toString();
		});
		
		return res;
	}
	
}
