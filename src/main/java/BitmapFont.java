public final class BitmapFont {

	private byte[] advances;
	private short[] offsets;
	private byte paletteIndex;
	private char[] glyphs;
	private short texture;
	private int spacing;

	public BitmapFont(short texture, byte[] advances, byte paletteIndex,
			char[] glyphs) {
		this.texture = texture;
		this.advances = advances;
		this.paletteIndex = paletteIndex;
		this.glyphs = glyphs;
		this.offsets = new short[advances.length];
		for (int i = 1; i < advances.length; i++)
			this.offsets[i] += this.offsets[i - 1] + advances[i - 1];
	}

	public final void drawString(Painter g, int xpos, int ypos, String text) {
		drawChars(g, xpos, ypos, text.toCharArray(), 0, text.length());
	}

	public final void drawChars(Painter g, int xpos, int ypos, char[] text,
			int from, int to) {
		int _xpos = 0;
		for (int i = from; i < to; i++) {
			int glyphIndex;
			if ((glyphIndex = indexOf(text[i])) == -1)
				continue;
			g.setClip(xpos + _xpos, ypos, (int) advances[glyphIndex],
					(int) paletteIndex);
			g.drawImage(texture, xpos + _xpos - (int) offsets[glyphIndex], ypos);
			_xpos += advances[glyphIndex] - spacing;
		}
		g.setClip(0, 0, 240, 240);
	}

	public final void drawStringAligned(Painter g, int xpos, int ypos,
			String text, byte alignmentMode) {
		drawCharsAligned(g, xpos, ypos, text.toCharArray(), 0, text.length(),
				alignmentMode);
	}

	public final void drawCharsAligned(Painter g, int xpos, int ypos,
			char[] text, int from, int to, byte alignmentMode) {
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
			return (int) advances[glyphIndex];
		return -1;
	}

	public final int measureWidth(char[] text) {
		return measureRange(text, 0, text.length);
	}

	public final int measureRange(char[] text, int from, int to) {
		int _width = 0;
		int charWidth;
		for (int i = from; i < to; i++)
			if ((charWidth = getCharWidth(text[i])) != -1)
				_width += charWidth;
		if (to > from)
			_width -= (to - from - 1) * spacing;
		return _width;
	}

	public final int measureWidth(String text) {
		return measureWidth(text.toCharArray());
	}

	public final int getLineHeight() {
		return (int) paletteIndex;
	}

	public final String[] wrapLines(char[] text, int maxWidth) {
		int[] _ypos = new int[text.length];
		int lineCount = 0;
		int lastbreak = 0;
		for (int i = 0; i < text.length; i = lastbreak) {
			int advance = 0;
			int breakAt = 0;
			int j = i;
			while (j < text.length) {
				if (text[j] == '\n') {
					text[j] = ' ';
					_ypos[(lineCount++)] = (j + 1);
					lastbreak = j + 1;
					break;
				}
				if ((advance += getCharWidth(text[j]) - spacing) <= maxWidth) {
					if (text[j] == ' ')
						breakAt = j;
					j++;
				} else {
					if (breakAt > lastbreak) {
						_ypos[(lineCount++)] = (breakAt + 1);
						lastbreak = breakAt + 1;
					} else {
						if (j == i)
							j++;
						_ypos[(lineCount++)] = j;
						lastbreak = j;
					}
					break;
				}
			}
			if (j == text.length) {
				break;
			}
		}
		if (lastbreak != text.length)
			_ypos[(lineCount++)] = text.length;
		String[] output = new String[lineCount];
		int to = 0;
		int from = 0;
		for (int i = 0; i < lineCount; i++) {
			to = _ypos[i];
			output[i] = new String(text, from, to - from);
			from = to;
		}
		return output;
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}
}
