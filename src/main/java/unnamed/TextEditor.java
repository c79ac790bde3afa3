/*
 * Multi-line variant of the text field that wraps its text to the box width, tracks the caret as a
 * line and column, and hands real editing to a native TextBox. paint rewraps the text into lines
 * only when textChanged is set, then calls locateCaret to turn caretPosition into lineIndex and
 * charOffset. It scrolls so the caret line shows and draws the visible lines inside a clip.
 * handleKey moves the caret up or down a line by pixel position, and commandAction copies the
 * TextBox result back when it is confirmed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextEditor extends VietTextField implements CommandListener {

    /**
     * Wrapped display lines. Their lengths add up to offsets in the text, because each newline is
     * replaced by a space of the same length and wrapping drops no characters.
     */
    private ObjectList lines = new ObjectList();
    private int lineIndex = 0, charOffset = 0 /* char offset in line index */;
    private Command okCommand;
    private Command cancelCommand;
    private String originalText = "";
    /**
     * Height of all wrapped lines, used to decide whether scrolling is needed.
     */
    private int contentHeight;

    public TextEditor(String limit, TlvSet spec) {
        super(spec);
        singleLine = false;
    }

    public final void openEditor() {
        // The box is made with a capacity of 1000 and then limited to maxLength by setMaxSize.
        textBox = new TextBox(label, textBuffer.toString(), 1000, inputMode);
        textBox.setCommandListener(this);
        textBox.setMaxSize(maxLength);
        // Command types 4 and 3 are the MIDP OK and CANCEL types.
        okCommand = new Command("Xong", 4, 0);
        cancelCommand = new Command("Hủy", 3, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        originalText = textBuffer.toString();
        // Replaces the current display with the native box until commandAction returns to the
        // full-screen canvas.
        GameEngine.gameEngineImpl.setDisplayable(textBox);
    }

    public final boolean handleKey(int key) {
        if (super.handleKey(key)) {
            return true;
        }
        // Code -1 moves up and -6 moves down; on the first or last line the key is reported as
        // unhandled.
        if (key == -1) {
            if (lineIndex == 0) {
                return false;
            }
            moveCaretByLines(-1);
        } else if (key == -6) {
            if (lineIndex == lines.getSize() - 1) {
                return false;
            }
            moveCaretByLines(1);
        } else {
            return false;
        }
        return true;
    }

    // moves the caret by 'delta' lines, keeping it near the same horizontal position
    private void moveCaretByLines(int delta) {
        // Pixel width of the text before the caret on the old line, used to keep the caret at
        // about the same x on the new line.
        int prevWidth = ImageResources.normalFont.getTextWidth(new StringBuffer().append("")
                .append(new StringBuffer().append("").append((String) lines.get(lineIndex)).toString().substring(0, charOffset))
                .toString());
        lineIndex += delta;
        caretPosition = 0;
        // caretPosition becomes the sum of the lengths of the lines above, and the column found
        // below is then added.
        for (int p = 0; p < lineIndex; p++) {
            caretPosition += ((String) lines.get(p)).length();
        }
        String line = new StringBuffer().append("").append((String) lines.get(lineIndex)).toString();
        charOffset = 0;
        // The new column is the first index whose prefix is at least prevWidth minus 4 pixels
        // wide. Example: 6-pixel characters and prevWidth 20 stop at index 3, width 18. If no
        // prefix is wide enough the column is the line's last index, and an empty line gives 0.
        for (int p = 0; p < line.length(); p++) {
            charOffset = p;
            if (ImageResources.normalFont.getTextWidth(new StringBuffer().append("").append(line.substring(0, charOffset)).toString()) >= prevWidth
                    - 4) {
                break;
            }
        }
        caretPosition += charOffset;
    }

    public final int getMeasuredHeight(int width) {
        // The height is fixed at a third of baseSize, whatever the width.
        return SoftKeyScreen.baseSize / 3;
    }

    public final void setCaretPosition(int caretPosition) {
        // lineIndex and charOffset are derived from this only by locateCaret, which paint runs
        // when textChanged is set.
        this.caretPosition = caretPosition;
    }

    public final void paint(Graphics graphics) {
        if (focused) {
            graphics.setColor(16776960);
        } else {
            graphics.setColor(16589057);
        }
        // Each paint shrinks the slide offset toward 0 by a quarter, with integer division: 40,
        // 30, 22, 16 and so on.
        slideOffset = slideOffset * 3 / 4;
        int left = slideOffset + x;
        int top = y;
        int boxWidth = width - Tokenizer.rightOf(computeInsets());
        int boxHeight = height - Tokenizer.bottomOf(computeInsets());
        graphics.fillRoundRect(left, top, boxWidth, boxHeight, 4, 4);
        if (focused) {
            graphics.setColor(16777215);
        } else {
            graphics.setColor(16777110);
        }
        graphics.fillRoundRect(left + gap, top + gap, boxWidth - (gap << 1) - 1, boxHeight - (gap << 1) - 1, 4, 4);
        graphics.setColor(0);
        graphics.drawRoundRect(left + gap, top + gap, boxWidth - (gap << 1) - 1, boxHeight - (gap << 1) - 1, 4, 4);
        // The text width leaves two gaps on each side plus the inset.
        int wrapWidth = boxWidth - (gap << 2) - inset;
        if (this.textChanged) {
            // split the text into wrapped lines
            if (this.getLabel().length() > 0) {
                String text = this.getLabel();
                StringBuffer buffer = new StringBuffer();
                int start = 0;
                this.lines = new ObjectList();
                ObjectList paragraphs = new ObjectList(5);

                int newline;
                do {
                    String paragraph;
                    // Character 10 is '\n'. A paragraph that ends in a newline gets a trailing
                    // space in its place, so lengths stay aligned with the text. The loop ends
                    // when no newline is left, since start then becomes -1.
                    if ((newline = text.indexOf(10, start)) == -1) {
                        paragraph = new StringBuffer().append("").append(text.substring(start)).toString();
                    } else {
                        paragraph = new StringBuffer().append(text.substring(start, newline++)).append(" ").toString();
                    }

                    paragraphs.add(paragraph);
                } while ((start = newline) > 0);

                for (int p = 0; p < paragraphs.getSize(); p++) {
                    String paragraph = (String) paragraphs.get(p);
                    int lineWidth = 0;
                    int wordStart = 0;
                    if (paragraph.length() == 0) {
                        this.lines.add("");
                    } else {
                        int space;
                        do {
                            String word;
                            // Each word keeps its trailing space because space is moved past it.
                            // The last word has none and ends the loop when indexOf gives -1.
                            if ((space = paragraph.indexOf(32, wordStart)) == -1) {
                                word = paragraph.substring(wordStart);
                            } else {
                                word = paragraph.substring(wordStart, ++space);
                            }

                            wordStart = space;
                            int wordWidth = ImageResources.normalFont.getTextWidth(word);
                            // A word that would overflow a non-empty line flushes the buffer as a
                            // finished line and starts the next line with this word.
                            if (lineWidth > 0 && lineWidth + wordWidth > wrapWidth) {
                                this.lines.add(buffer.toString());
                                lineWidth = wordWidth;
                                buffer.setLength(0);
                            } else {
                                lineWidth += wordWidth;
                            }

                            // A word wider than the whole area is cut at findWrapIndex with 5
                            // pixels of slack; each piece but the last becomes its own line.
                            while (ImageResources.normalFont.getTextWidth(word) > wrapWidth) {
                                int cut;
                                this.lines.add(word.substring(0, cut = findWrapIndex(word, wrapWidth - 5)));
                                word = word.substring(cut);
                                lineWidth = ImageResources.normalFont.getTextWidth(word);
                            }

                            if (word.length() > 0) {
                                buffer.append(word);
                            }
                        } while (space > 0);

                        if (buffer.length() > 0) {
                            this.lines.add(buffer.toString());
                        }

                        buffer.setLength(0);
                    }
                }
            } else {
                this.lines = new ObjectList();
                this.lines.add("");
            }

            // The caret is relocated only here, after a rewrap, because lineIndex and charOffset
            // index into the new lines.
            this.locateCaret();
            this.contentHeight = this.lines.getSize() * ImageResources.normalFont.getHeight();
            this.textChanged = false;
        }

        updateCursorBlink();
        String currentLine = (String) lines.get(lineIndex);
        int caretX = ImageResources.normalFont.getTextWidth(new StringBuffer().append("").append(currentLine.substring(0, charOffset)).toString());
        int caretY = lineIndex * ImageResources.normalFont.getHeight();
        if (contentHeight >= boxHeight - (gap << 2)) {
            if (scrollOffset > caretY) {
                scrollOffset = caretY;
            } else if (scrollOffset < caretY + ImageResources.normalFont.getHeight() - boxHeight + (gap << 2)) {
                scrollOffset = caretY + ImageResources.normalFont.getHeight() - boxHeight + (gap << 2);
            }
        } else {
            scrollOffset = 0;
        }

        // Lines, caret and hint are clipped to the inner box, and the popClip below must match
        // this push.
        SoftKeyScreen.pushClip(graphics, left + (gap << 1), top + gap, boxWidth - (gap << 2), boxHeight - (gap << 1));
        graphics.setColor(0);
        int lineY = top - scrollOffset + (gap << 1);

        for (int p = 0; p < lines.getSize(); p++) {
            // Lines wholly above the box are skipped, and drawing stops at the first line below
            // its bottom.
            if (lineY + ImageResources.normalFont.getHeight() < top) {
                lineY += ImageResources.normalFont.getHeight();
            } else {
                if (lineY > top + boxHeight) {
                    break;
                }

                String line = (String) lines.get(p);
                ImageResources.normalFont.drawText(line, left + (gap << 1) + inset, lineY, 20, graphics);
                lineY += ImageResources.normalFont.getHeight();
            }
        }

        if (cursorVisible && focused) {
            graphics.drawLine(left + (gap << 1) + inset + caretX, top + (gap << 1) - scrollOffset + ImageResources.normalFont.getHeight() * lineIndex, left + (gap << 1) + inset + caretX, top + gap + ImageResources.normalFont.getHeight() - scrollOffset + ImageResources.normalFont.getHeight() * lineIndex);
        }

        drawHint(left, top + (gap << 1), graphics);
        SoftKeyScreen.popClip(graphics);

        left += 2;
        // The mode label and preview are drawn after the clip is popped, so the box clip does not
        // cut them.
        drawModeLabel(left, top, boxWidth - gap, ImageResources.normalFont.getHeight() << 1, graphics);
        drawPreview(left, top - 4, graphics);
    }

    // finds the line and column of the caret
    private void locateCaret() {
        lineIndex = 0;
        int consumed = charOffset = 0;
        if (caretPosition == 0) {
            return;
        }

        for (int p = 0; p < lines.getSize(); p++) {
            int length;
            if (consumed + (length = ((String) lines.get(p)).length()) < caretPosition) {
                ++lineIndex;
                consumed += length;
            } else {
                charOffset = caretPosition - consumed;
                if (textBuffer.charAt(caretPosition - 1) == '\n') {
                    ++lineIndex;
                    charOffset = 0;
                    return;
                }
                break;
            }
        }
    }

    private static int findWrapIndex(String text, int maxWidth) {
        // Returns the first index whose prefix is at least maxWidth pixels wide, or the full
        // length when the whole text is narrower.
        for (int p = 0; p < text.length(); p++) {
            if (ImageResources.normalFont.getTextWidth(text.substring(0, p)) >= maxWidth) {
                return p;
            }
        }
        return text.length();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Only the OK command copies the text and caret back; cancel just returns to the
        // full-screen canvas and leaves the field unchanged.
        if (command == okCommand) {
            setText(textBox.getString());
            caretPosition = textBox.getCaretPosition();
            originalText.equals(textBox.getString());
        }
        GameEngine.gameEngineImpl.showFullScreen();
    }
}
