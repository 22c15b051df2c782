package unnamed;

import java.util.Vector;

public final class TextBlock extends Menu3 {
    
    public Vector lines = null;
    public int firstLine = 0;
    public int charCount = 0;
    public int visibleLines = 0;
    
    public int lastLine = 0;
    public boolean wordWrap = false;
    public int font = 0;
    private int lineHeight;
    private int charTick;
    public boolean lineDone = false;
    public boolean allShown = false;
    
    // Rewinds the line cursors unless all text is already shown
    public final void reset() {
        if (false == allShown) {
            lastLine = 0;
            firstLine = 0;
            charCount = 0;
        }
        charTick = 0;
        lineDone = false;
    }
    
    // Wraps the pending text into lines and works out how many lines fit
    public final void layout(boolean reload) {
        // Wraps only once; text is cleared afterwards so a reload keeps the existing lines.
        if (lines == null) {
            if (text != null) {
                lines = wrapLines(text);
                text = null;
            }
            lineHeight = Graphics2.getFontHeight(font);
            // Two pixels of spacing per line; for a 14 high font in a 64 high block, visibleLines is
            // 4.
            lineHeight += 2;
            visibleLines = height / lineHeight;
        }
    }
    
    // Draws the visible lines; the last one only up to charCount unless all text is shown
    public final void paint(Graphics2 g) {
        try {
            if (lines == null) {
                return;
            }
            g.setFont(font);
            int firstLine = this.firstLine;
            int lastLine = this.lastLine;
            for (int i = firstLine; i <= lastLine; i++) {
                if (i == lastLine) {
                    int anchor = 0;
                    // When wrapping with more than one visible line, the last line is indented by
                    // 18 once it reaches the bottom row.
                    if (this.visibleLines != 1 && wordWrap && i >= this.visibleLines - 1) {
                        anchor = 18;
                    }
                    if (allShown) {
                        g.drawString((String)lines.elementAt(i), anchor, (i - firstLine) * lineHeight, 20);
                    } else {
                        g.drawSubstring((String)lines.elementAt(i), 0, charCount, anchor, (i - firstLine) * lineHeight, 20);
                    }
                } else {
                    g.drawString((String)lines.elementAt(i), 0, (i - firstLine) * lineHeight, 20);
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
    
    // Drops the wrapped lines before the base release
    public final void dispose() {
        if (lines != null) {
            lines.removeAllElements();
        }
        lines = null;
        super.dispose();
    }
    
    // Jumps to the last line and marks all text as shown
    public final void skipToEnd() {
        // Needs loaded lines; a null list throws here.
        lastLine = lines.size() - 1;
        if (lastLine > visibleLines - 1) firstLine = lastLine - visibleLines + 1;
        allShown = true;
    }
    
    // Moves to the next line, scrolling once lastLine passes maxLines; true when the text has ended
    public final boolean advanceLine() {
        lastLine++;
        // Once lastLine reaches past the visible rows the window scrolls down by one.
        if (lastLine > visibleLines - 1) {
            firstLine++;
        }
        // Past the end the cursor steps back and the final line is shown in full.
        if (lastLine == lines.size()) {
            lastLine--;
            if (firstLine > 0) {
                firstLine--;
            }
            charCount = ((String)lines.elementAt(lastLine)).length();
            return true;
        }
        return false;
    }
    
    // Reveals characters at 20 per second and moves on when a line is complete
    public final void typeChars(int deltaMs, int timeMs) {
        try {
            if (lines == null || lines.size() == 0) {
                return;
            }
            int i;
            // Small frame times are accumulated so slow frames still reveal text; for example 16
            // ms frames reveal one character after about 50 ms.
            if ((i = 20 * deltaMs / 1000) == 0) {
                charTick += deltaMs;
                i = 20 * charTick / 1000;
            }
            int j = 0;
            while (j < i) {
                charTick = 0;
                charCount++;
                // charCount may equal the line length to show it whole before moving on to the
                // next line.
                if (charCount > ((String)lines.elementAt(lastLine)).length()) {
                    charCount = 0;
                    lineDone = advanceLine();
                    if (lineDone) {
                        return;
                    }
                }
                j++;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
    
    // Splits the text at spaces and newlines into lines no wider than the block
    private Vector wrapLines(String text) {
        Vector lines = new Vector();
        int i = text.length();
        int justify = 0;
        int j = 0;
        for (int k = 0; k < i; k++) {
            int l = 0;
            char c;
            String line;
            if ((c = text.charAt(k)) == ' ') {
                if ((l = Graphics2.getStringWidth(4, text.substring(j, k))) > width) {
                    lines.addElement(text.substring(j, justify));
                    j = justify + 1;
                    justify = k;
                } else {
                    justify = k;
                }
            }
            if (c == '\n') {
                if ((l = Graphics2.getStringWidth(4, line = text.substring(j, k))) <= width) {
                    lines.addElement(line);
                } else {
                    lines.addElement(text.substring(j, justify));
                    lines.addElement(text.substring(justify + 1, k));
                }
                j = k + 1;
                justify = k + 1;
            }
        }
        // Handles text after the last newline, splitting it once at the last space if too wide.
        if (j < i) {
            int l = 0;
            String line;
            if ((l = Graphics2.getStringWidth(4, line = text.substring(j, i))) <= width) {
                lines.addElement(line);
            } else {
                lines.addElement(text.substring(j, justify));
                lines.addElement(text.substring(justify + 1, i));
            }
        }
        return lines;
    }
}
