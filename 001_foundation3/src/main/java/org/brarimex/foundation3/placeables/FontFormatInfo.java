package org.brarimex.foundation3.placeables;

/**
 * Mutable formatting record. A new instance holds only zeros, empty names and false flags, so
 * isDefault() is true until a setter changes something.
 */
public class FontFormatInfo {

	/**
	 * A size of 0 means no size was given.
	 */
	public static final double DEFAULT_SIZE = 0d;
	/**
	 * 0 means no colour was given. A channel genuinely set to 0 cannot be told apart from an unset
	 * one.
	 */
	public static final int NO_COLOR = 0;

	private String _biName = "";
	private int _fontAlpha = NO_COLOR;
	private int _fontBlue = NO_COLOR;
	private int _fontGreen = NO_COLOR;
	private String _fontName = "";
	private int _fontRed = NO_COLOR;
	private double _fontSize = DEFAULT_SIZE;
	private boolean _hidden = false;
	private boolean _isBidi = false;

	private int _backgroundRed = NO_COLOR;
	private int _backgroundGreen = NO_COLOR;
	private int _backgroundBlue = NO_COLOR;
	private int _backgroundAlpha = NO_COLOR;

	private int _highlightRed = NO_COLOR;
	private int _highlightGreen = NO_COLOR;
	private int _highlightBlue = NO_COLOR;
	private int _highlightAlpha = NO_COLOR;

	private int _foregroundRed = NO_COLOR;
	private int _foregroundGreen = NO_COLOR;
	private int _foregroundBlue = NO_COLOR;
	private int _foregroundAlpha = NO_COLOR;

	/**
	 * Compares every colour channel, size, hidden flag and both names, but not the bidi flag.
	 * Instances differing only in bidirectionality are therefore equal. A null argument fails the
	 * instanceof test and returns false. This instance's names must not be null, or the equals
	 * calls throw.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof FontFormatInfo)) {
			return false;
		}

		FontFormatInfo info = (FontFormatInfo) obj;
		int fontRed = info.getFontRed();
		int fontGreen = info.getFontGreen();
		int fontBlue = info.getFontBlue();
		int fontAlpha = info.getFontAlpha();

		int backgroundRed = info.getBackgroundRed();
		int backgroundGreen = info.getBackgroundGreen();
		int backgroundBlue = info.getBackgroundBlue();
		int backgroundAlfa = info.getBackgroundAlpha();

		double fontSize = info.getFontSize();

		int foregroundRed = info.getForegroundRed();
		int foregroundGreen = info.getForegroundGreen();
		int foregroundBlue = info.getForegroundBlue();
		int foregroundAlpha = info.getForegroundAlpha();

		int highlightRed = info.getHighlightRed();
		int highlightGreen = info.getHighlightGreen();
		int highlightBlue = info.getHighlightBlue();
		int highlightAlpha = info.getHighlightAlpha();

		String fontName = info.getFontName();
		String biName = info.getBiName();

		boolean isHidden = info.isHidden();

		return _fontRed == fontRed && _fontGreen == fontGreen && _fontBlue == fontBlue && _fontAlpha == fontAlpha
				&& _backgroundRed == backgroundRed && _backgroundGreen == backgroundGreen
				&& _backgroundBlue == backgroundBlue && _backgroundAlpha == backgroundAlfa
				&& _fontSize == fontSize && _foregroundRed == foregroundRed && _foregroundGreen == foregroundGreen
				&& _foregroundBlue == foregroundBlue && _foregroundAlpha == foregroundAlpha
				&& _highlightRed == highlightRed && _highlightGreen == highlightGreen
				&& _highlightBlue == highlightBlue && _hidden == isHidden && _highlightAlpha == highlightAlpha
				&& _fontName.equals(fontName) && _biName.equals(biName);

	}

	/**
	 * @return the backgroundAlpha
	 */
	public int getBackgroundAlpha() {
		return _backgroundAlpha;
	}

	/**
	 * @return the backgroundBlue
	 */
	public int getBackgroundBlue() {
		return _backgroundBlue;
	}

	/**
	 * @return the backgroundGreen
	 */
	public int getBackgroundGreen() {
		return _backgroundGreen;
	}

	/**
	 * @return the backgroundRed
	 */
	public int getBackgroundRed() {
		return _backgroundRed;
	}

	/**
	 * @return the biName
	 */
	public String getBiName() {
		return _biName;
	}

	/**
	 * @return the alpha
	 */
	public int getFontAlpha() {
		return _fontAlpha;
	}

	/**
	 * @return the blue
	 */
	public int getFontBlue() {
		return _fontBlue;
	}

	/**
	 * @return the green
	 */
	public int getFontGreen() {
		return _fontGreen;
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return _fontName;
	}

	/**
	 * @return the red
	 */
	public int getFontRed() {
		return _fontRed;
	}

	/**
	 * @return the fontSize
	 */
	public double getFontSize() {
		return _fontSize;
	}

	/**
	 * @return the foregroundAlpha
	 */
	public int getForegroundAlpha() {
		return _foregroundAlpha;
	}

	/**
	 * @return the foregroundBlue
	 */
	public int getForegroundBlue() {
		return _foregroundBlue;
	}

	/**
	 * @return the foregroundGreen
	 */
	public int getForegroundGreen() {
		return _foregroundGreen;
	}

	/**
	 * @return the foregroundRed
	 */
	public int getForegroundRed() {
		return _foregroundRed;
	}

	/**
	 * @return the highlightAlpha
	 */
	public int getHighlightAlpha() {
		return _highlightAlpha;
	}

	/**
	 * @return the highlightBlue
	 */
	public int getHighlightBlue() {
		return _highlightBlue;
	}

	/**
	 * @return the highlightGreen
	 */
	public int getHighlightGreen() {
		return _highlightGreen;
	}

	/**
	 * @return the highlightRed
	 */
	public int getHighlightRed() {
		return _highlightRed;
	}

	/**
	 * Uses only fields that equals compares, so equal objects get equal hashes. The product is
	 * zero whenever all background channels or all foreground channels are 0. Example: font all 0
	 * gives 10, highlight all 0 gives 10, background red 255 gives 255, and foreground blue 255
	 * gives 255. Then 10*10*255*255 = 6,502,500, divided by 5 is 1,300,500, which is multiplied by
	 * the font name's hash. The result wraps on int overflow, and the font name must not be null.
	 */
	@Override
	public int hashCode() {
		return (10 + _fontRed + _fontGreen + _fontBlue + _fontAlpha)
				* (10 + _highlightRed + _highlightGreen + _highlightBlue + _highlightAlpha)
				* (_backgroundRed + _backgroundGreen + _backgroundBlue + _backgroundAlpha)
				* (_foregroundRed + _foregroundGreen + _foregroundBlue + _foregroundAlpha) / 5
				* _fontName.hashCode();
	}

	/**
	 * Returns true if the text is in a bidirectional language, e.g. Arabic or
	 * Hebrew; otherwise false.
	 * 
	 * @return true if bidirectional.
	 */
	public boolean isBidirectional() {
		return _isBidi;
	}

	/**
	 * Checks every field compared by equals. The bidi flag is not checked, so a bidirectional
	 * instance can still be default. Uses "".equals, so a null name makes this false instead of
	 * throwing.
	 */
	public boolean isDefault() {
		return _fontRed == NO_COLOR
				&& _fontGreen == NO_COLOR
				&& _fontBlue == NO_COLOR
				&& _fontAlpha == NO_COLOR
				&& _highlightRed == NO_COLOR
				&& _highlightGreen == NO_COLOR
				&& _highlightBlue == NO_COLOR
				&& _highlightAlpha == NO_COLOR
				&& _fontSize == DEFAULT_SIZE
				&& !_hidden
				&& _backgroundRed == NO_COLOR
				&& _backgroundGreen == NO_COLOR
				&& _backgroundBlue == NO_COLOR
				&& _backgroundAlpha == NO_COLOR
				&& _foregroundRed == NO_COLOR
				&& _foregroundGreen == NO_COLOR
				&& _foregroundBlue == NO_COLOR
				&& _foregroundAlpha == NO_COLOR
				&& "".equals(_fontName)
				&& "".equals(_biName);
	}

	/**
	 * Returns true if the text is hidden, otherwise false.
	 * 
	 * @return true if hidden.
	 */
	public boolean isHidden() {
		return _hidden;
	}

	/**
	 * @param arb the backgroundAlpha to set
	 */
	public void setBackgroundAlpha(final int arb) {
		_backgroundAlpha = arb;
	}

	/**
	 * @param brb the backgroundBlue to set
	 */
	public void setBackgroundBlue(final int brb) {
		_backgroundBlue = brb;
	}

	/**
	 * @param grb the backgroundGreen to set
	 */
	public void setBackgroundGreen(final int grb) {
		_backgroundGreen = grb;
	}

	/**
	 * @param rrb the backgroundRed to set
	 */
	public void setBackgroundRed(final int rrb) {
		_backgroundRed = rrb;
	}

	public void setBidirectional(final boolean isBidi) {
		_isBidi = isBidi;
	}

	/**
	 * @param biName
	 *            the biName to set
	 */
	public void setBiName(final String biName) {
		_biName = biName;
	}

	/**
	 * @param alpha the alpha to set
	 */
	public void setFontAlpha(final int alpha) {
		_fontAlpha = alpha;
	}

	/**
	 * @param blue
	 *            the blue to set
	 */
	public void setFontBlue(final int blue) {
		_fontBlue = blue;
	}

	/**
	 * @param green
	 *            the green to set
	 */
	public void setFontGreen(final int green) {
		_fontGreen = green;
	}

	/**
	 * @param fontName
	 *            the fontName to set
	 */
	public void setFontName(final String fontName) {
		_fontName = fontName;
	}

	/**
	 * @param red the red to set
	 */
	public void setFontRed(final int red) {
		_fontRed = red;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(final double fontSize) {
		_fontSize = fontSize;
	}

	/**
	 * @param foregroundAlpha
	 *            the foregroundAlpha to set
	 */
	public void setForegroundAlpha(final int foregroundAlpha) {
		_foregroundAlpha = foregroundAlpha;
	}

	/**
	 * @param foregroundBlue
	 *            the foregroundBlue to set
	 */
	public void setForegroundBlue(final int foregroundBlue) {
		_foregroundBlue = foregroundBlue;
	}

	/**
	 * @param foregroundGreen
	 *            the foregroundGreen to set
	 */
	public void setForegroundGreen(final int foregroundGreen) {
		_foregroundGreen = foregroundGreen;
	}

	/**
	 * @param foregroundRed
	 *            the foregroundRed to set
	 */
	public void setForegroundRed(final int foregroundRed) {
		_foregroundRed = foregroundRed;
	}

	public void setHidden(final boolean hidden) {
		_hidden = hidden;
	}

	/**
	 * @param highlightAlpha
	 *            the highlightAlpha to set
	 */
	public void setHighlightAlpha(final int highlightAlpha) {
		_highlightAlpha = highlightAlpha;
	}

	/**
	 * @param highlightBlue
	 *            the highlightBlue to set
	 */
	public void setHighlightBlue(final int highlightBlue) {
		_highlightBlue = highlightBlue;
	}

	/**
	 * @param highlightGreen
	 *            the highlightGreen to set
	 */
	public void setHighlightGreen(final int highlightGreen) {
		_highlightGreen = highlightGreen;
	}

	/**
	 * @param highlightRed
	 *            the highlightRed to set
	 */
	public void setHighlightRed(final int highlightRed) {
		_highlightRed = highlightRed;
	}

}
