/**
 * Draws and measures text from one horizontal strip of glyphs in a single texture. The constructor
 * turns per-glyph advances into start offsets, and drawChars clips to one glyph cell at a time
 * while drawing the whole texture shifted so only that cell shows. The glyphs array maps a
 * character to the shared index into advances and offsets, and characters not in it are skipped.
 * The aligning, measuring and wrapping methods all use the same advance-minus-spacing arithmetic
 * that setSpacing changes.
 */
public final class BitmapFont {

	private byte[] advances;
	private short[] offsets;
	private byte lineHeight;
	private char[] glyphs;
	private short texture;
	private int spacing;

	public BitmapFont(short texture, byte[] advances, byte lineHeight,
			char[] glyphs) {
		this.texture = texture;
		this.advances = advances;
		this.lineHeight = lineHeight;
		this.glyphs = glyphs;
		// offsets[i] becomes the sum of advances[0..i-1], the x where glyph i starts in the
		// texture, so advances {5,3,4} give offsets {0,5,8}; offsets[0] keeps its default 0, which
		// is why the loop starts at 1.
		this.offsets = new short[advances.length];
		for (int i = 1; i < advances.length; i++)
			this.offsets[i] += this.offsets[i - 1] + advances[i - 1];
	}

	public final void drawString(Painter g, int xpos, int ypos, String text) {
		drawChars(g, xpos, ypos, text.toCharArray(), 0, text.length());
	}

	public final void drawChars(Painter g, int xpos, int ypos, char[] text,
			int from, int to) {
		int x = 0;
		for (int i = from; i < to; i++) {
			int glyphIndex;
			if ((glyphIndex = indexOf(text[i])) == -1)
				continue;
			// Clipping to the glyph's advance and the line height, then drawing the full texture
			// moved left by the glyph's start, leaves only that glyph visible.
			g.setClip(xpos + x, ypos, advances[glyphIndex],
					lineHeight);
			g.drawImage(texture, xpos + x - offsets[glyphIndex], ypos);
			x += advances[glyphIndex] - spacing;
		}
		// Restores the full 240 by 240 clip so later drawing is not confined to the last glyph
		// cell.
		g.setClip(0, 0, 240, 240);
	}

	public final void drawStringAligned(Painter g, int xpos, int ypos,
			String text, byte alignmentMode) {
		drawCharsAligned(g, xpos, ypos, text.toCharArray(), 0, text.length(),
				alignmentMode);
	}

	public final void drawCharsAligned(Painter g, int xpos, int ypos,
			char[] text, int from, int to, byte alignmentMode) {
		// Mode 1 centres the text on xpos and mode 2 ends it at xpos, so a 30-pixel run starts at
		// xpos-15 or xpos-30; any other mode draws from xpos.
		switch (alignmentMode) {
		case 1:
			xpos -= measureRange(text, from, to) / 2;
			break;
		case 2:
			xpos -= measureRange(text, from, to);
			break;
		}
		drawChars(g, xpos, ypos, text, from, to);
	}

	private final int indexOf(char _char) {
		for (int i = 0; i < glyphs.length; i++)
			if (glyphs[i] == _char)
				return i;
		return -1;
	}

	public final int getCharWidth(char _char) {
		int glyphIndex;
		if ((glyphIndex = indexOf(_char)) != -1)
			return advances[glyphIndex];
		return -1;
	}

	public final int measureWidth(char[] text) {
		return measureRange(text, 0, text.length);
	}

	public final int measureRange(char[] text, int from, int to) {
		int width = 0;
		int charWidth;
		for (int i = from; i < to; i++)
			if ((charWidth = getCharWidth(text[i])) != -1)
				width += charWidth;
		// Spacing is taken once between each pair of neighbours, so n characters in the range lose
		// (n-1)*spacing.
		if (to > from)
			width -= (to - from - 1) * spacing;
		return width;
	}

	public final int measureWidth(String text) {
		return measureWidth(text.toCharArray());
	}

	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Breaks after the last space that still fits, keeping that space on the line; a newline
	 * always ends a line and is overwritten with a space in the caller's array. With every advance
	 * 6, spacing 0 and maxWidth 20, "ab cd" overflows at 'c' (24) and returns "ab " and "cd";
	 * empty text returns an empty array.
	 */
	public final String[] wrapLines(char[] text, int maxWidth) {
		// Each pass records one end and moves lastbreak forward by at least one, so text.length
		// slots are enough.
		int[] lineEnds = new int[text.length];
		int lineCount = 0;
		int lastbreak = 0;
		for (int i = 0; i < text.length; i = lastbreak) {
			int advance = 0;
			int breakAt = 0;
			int j = i;
			while (j < text.length) {
				if (text[j] == '\n') {
					text[j] = ' ';
					lineEnds[(lineCount++)] = (j + 1);
					lastbreak = j + 1;
					break;
				}
				if ((advance += getCharWidth(text[j]) - spacing) <= maxWidth) {
					if (text[j] == ' ')
						breakAt = j;
					j++;
				} else {
					if (breakAt > lastbreak) {
						lineEnds[(lineCount++)] = (breakAt + 1);
						lastbreak = breakAt + 1;
					} else {
						// When no space fits, the line is cut before the overflowing character,
						// and if that is the line's first character it is taken alone so the loop
						// still advances.
						if (j == i)
							j++;
						lineEnds[(lineCount++)] = j;
						lastbreak = j;
					}
					break;
				}
			}
			if (j == text.length) {
				break;
			}
		}
		// Appends the remaining text unless the last break already fell at the very end, as after
		// a trailing newline.
		if (lastbreak != text.length)
			lineEnds[(lineCount++)] = text.length;
		String[] output = new String[lineCount];
		int to = 0;
		int from = 0;
		for (int i = 0; i < lineCount; i++) {
			to = lineEnds[i];
			output[i] = new String(text, from, to - from);
			from = to;
		}
		return output;
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
