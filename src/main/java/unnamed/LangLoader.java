package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LangLoader {

	private static final int[] sines =
	{	0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588,	2756, 2924, 3090, 3256,
	3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446,	5592, 5736, 5878, 6018,
	6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,	7880, 7986, 8090, 8192,
	8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336,	9397, 9455, 9511, 9563,
	9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,	9976, 9986, 9994, 9998,
	10000 };
	
	/**
	 * Loads through this class, so a path without a leading slash resolves against its package.
	 * String's class would find nothing on a Java 9 or newer host, whose java.base module holds
	 * only its own resources. Returns null if the stream cannot be wrapped.
	 */
	public static DataInputStream openResource(String str) {
		try {
			return new DataInputStream(LangLoader.class.getResourceAsStream(str));
		} 
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * A string that fails to read stays null in the result and reading goes on, so the array
	 * always has count slots.
	 */
	public static final String[] readStrings(DataInputStream is, int count) {

		String[] strs = new String[count];

		for (int i = 0; i < count; i++)
			try {
				strs[i] = replace(is.readUTF(), "\u00ac", "\n");
				System.out.println("lang["+i+"]--->"+strs[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}

		return strs;
	}

	private static String replace(String _text, String _searchString, String _replacementString ) {
		if ( _text.length() == 0 ) return _text;
		if ( _searchString.length() == 0 ) return _text;
		StringBuffer _resultBuffer = new StringBuffer();
		int _pos = 0;
		// Consumes _text from the left; each match copies the text before it, then the
		// replacement, then the search restarts after the match.
		while((_pos = _text.indexOf(_searchString)) != -1) {
			if ( _pos == 0 ) // at begin
				_resultBuffer.append(_replacementString);
			else {
				String _leftPart = _text.substring(0, _pos);
				_resultBuffer.append(_leftPart + _replacementString);
			}
			_text = _text.substring(_pos + _searchString.length());
		}
		_resultBuffer.append(_text);
		return _resultBuffer.toString();
	}

}
