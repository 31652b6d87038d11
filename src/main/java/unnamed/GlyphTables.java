package unnamed;

public interface GlyphTables {

	/**
	 * Fifty-five entries, the same count as bigAdvances and advances.
	 */
	public static final int[] fontChars = new int[55];

	/**
	 * bigAdvances and advances are parallel tables of equal length, one entry per glyph.
	 */
	public static final int[] bigAdvances 
		= { 7, 7, 7, 7, 10, 7, 10, 7, 8, 7, 8, 8, 9, 10, 7, 7,	7, 7, 8, 7, 10, 7, 8, 7, 10, 11, 9, 10, 8, 10, 7, 8,	5, 7, 7, 7, 7, 7, 7, 7, 7, 7,	4, 4, 4, 7, 5, 4, 6, 6,	8, 10, 6, 6, 4 };


	public static final int[] advances 
		= { 6, 6, 6, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 7, 6, 6, 6, 6, 7, 6, 7, 6, 7, 6, 7, 8, 7, 8, 6, 7, 6, 7, 3, 6, 
	 6, 6, 6, 6, 5, 6, 6, 6, 4, 3, 3, 5, 4, 3, 5, 5, 7, 7, 4, 4, 4 };

	/**
	 * Character codes for "0" to "9", ":" and space; digitAdvances and bigDigitAdvances are
	 * parallel to it.
	 */
	public static final int[] digitChars = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 32 };

	public static final int[] digitAdvances = { 7, 4, 7, 7, 8, 7, 7, 7, 7, 7, 3, 7 };
	
	public static final int[] bigDigitAdvances = { 11, 7, 11, 11, 11, 11, 11, 11, 11, 10, 4, 3 };

	public static final String[] defaultNames = new String[ 10 ];

	/**
	 * Ten values, decreasing from 11500 to 8500.
	 */
	public static final short[] defaultScores = { 11500, 11300, 11100, 10900, 10500, 10300, 10100, 10000, 9000,
		8500 };
}
