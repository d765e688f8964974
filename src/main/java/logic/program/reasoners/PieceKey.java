/*
 * Map key that pairs an atom's symbol with its arity, so p/1 and p/2 fall under different keys.
 */
package logic.program.reasoners;

/**
 * The symbol and arity of an atom.
 */
public class PieceKey {
	private String symbol;
	private int arity;

	public PieceKey(String symbol, int arity) {
		this.symbol = symbol;
		this.arity = arity;
	}

	@Override
	public int hashCode() {
		// Equal keys share symbol and arity, so they get the same hash, as HashMap requires.
		return 31 * symbol.hashCode() + arity;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PieceKey))
			return false;
		PieceKey other = (PieceKey) obj;
		return arity == other.arity && symbol.equals(other.symbol);
	}

	@Override
	public String toString() {
		return symbol + "/" + arity;
	}
}
