/*
 * Turns key presses into Vietnamese text for a single-line or multi-line entry item, in one of two
 * ways. On keypad devices, digit keys cycle through multitap letter sets and key 1 cycles tone
 * marks on the vowel before the caret. On touch or full-screen devices, typed ASCII letters are
 * rewritten Telex-style into toned and modified vowels. handleKey edits textBuffer and
 * caretPosition through insertChar and deleteChar, and records lastKey and lastKeyTime so that a
 * repeat within multitapTimeout continues the same cycle. paint calls updateCursorBlink, which
 * commits a pending character once that timeout passes, then draws the box, scrolled text, caret,
 * preview and mode label, all driven by static tables that must stay aligned index for index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class VietTextField extends MenuItem {
   /**
    * Indexed as [caseMode][digit][tap]. Only caseMode 0 to 3 reach this table, because caseMode 4
    * is digit mode and handleKey deals with it before any lookup.
    */
   private static char[][][] multitapTable;
   /**
    * Indexed by caseMode 0 to 4 and drawn by drawModeLabel.
    */
   private static String[] modeLabels;
   /**
    * Time of the previous key. handleKey compares it with now to decide whether a repeated key
    * continues a multitap cycle.
    */
   private long lastKeyTime;
   private long now;
   /**
    * Starts at Integer.MIN_VALUE so that no real key code matches it, and the first press always
    * starts a new cycle.
    */
   private int lastKey = Integer.MIN_VALUE;
   protected int scrollOffset = 0;
   /**
    * Milliseconds within which pressing the same key again replaces the pending character instead
    * of adding a new one.
    */
   private int multitapTimeout = 700;
   protected int inputMode;
   protected int caretPosition;
   private int tapIndex;
   /**
    * 0 and 2 are the plain lower and upper key sets, 1 and 3 the sets with extra letters used when
    * predictive, and 4 is digits only.
    */
   private int caseMode = 1;
   protected StringBuffer textBuffer = new StringBuffer();
   protected boolean cursorVisible = true;
   private long blinkInterval = 500L;
   private long lastBlinkTime = 0L;
   /**
    * When true in predictive mode, the next key may rewrite the character before the caret (tone,
    * doubled letter or w) instead of only inserting.
    */
   private boolean replaceNext = true;
   /**
    * True when no multitap character is pending, so the next tap inserts rather than replacing the
    * last character. It also decides whether the caret or the preview is drawn.
    */
   private boolean newEntry = true;
   /**
    * The three fields from here track fast repeated deletes, which clear the whole field.
    */
   private long lastEventTime = 0L;
   private long rapidTime;
   private long rapidCount;
   /**
    * Reused while the same key repeats, so the preview string is rebuilt only when the key
    * changes.
    */
   private String lastPreview;
   /**
    * Number of paint calls left for showing the mode label. drawModeLabel counts it down.
    */
   private int labelTimer = 0;
   private static boolean touchDevice;
   private static String alphabet;
   private static String toneKeys;
   private static String accentedChars;
   private static String plainChars;
   private static String vowelsToneA;
   private static String vowelsToneB;
   private static String toneMapFrom;
   private static String toneMapTo;
   /**
    * Set by currentWord to the index just before the word at the caret, or -1 when the word starts
    * the text. The field is static and shared by all instances, so it must be read straight after
    * currentWord.
    */
   private static int wordStart;
   /**
    * The string paint draws. It is refreshed after each edit and whenever a pending multitap
    * character is committed.
    */
   private String displayText = "";
   // "~~~" marks that the screen's soft key label has not been saved yet
   private String savedMarker = "~~~";
   private boolean predictive = true;
   /**
    * Preview string laid out as a space followed by each choice and another space, so choice i
    * sits at index 2i+1.
    */
   private String pendingChars;
   protected boolean singleLine = true;
   /**
    * When set, key -22 also deletes, and the screen's right soft key label is swapped while the
    * focused field has text before the caret.
    */
   public static boolean rightKeyDeletes;
   protected TextBox textBox;
   /**
    * Horizontal offset added to every drawn position. paint shrinks it on each frame.
    */
   public int slideOffset = 0;
   protected int gap = 2;
   private String hint;
   int maxLength = 250;
   /**
    * When true, key 35 ('#') cannot toggle predictive mode.
    */
   private boolean locked = false;
   boolean textChanged = true;
   protected int inset = 4;

   public void setCaretPosition(int n) {
      this.caretPosition = n;
   }

   /**
    * The test uses strict comparisons, so points exactly on the edge are outside. Width and height
    * are reduced by the values Tokenizer extracts from computeInsets.
    */
   public final boolean contains(int px, int py) {
      int left = this.slideOffset + super.x;
      int top = super.y;
      int width = super.width - Tokenizer.rightOf(this.computeInsets());
      int height = super.height - Tokenizer.bottomOf(this.computeInsets());
      return px > left && px < left + width && py > top && py < top + height;
   }

   public final void setMaxLength(int n) {
      this.maxLength = n;
   }

   public final void setFocused(boolean b) {
      super.setFocused(b);
      this.updateRightLabel();
   }

   public VietTextField(TlvSet owner) {
      super((MessageBox)null, owner);
      super.anchor = 33;
      if (GameClient.region == 0) {
         this.predictive = true;
      } else {
         this.predictive = false;
      }

      this.setPredictive(this.predictive);
   }

   private void setPredictive(boolean predictive) {
      this.predictive = predictive;
      if (this.caseMode != 4) {
         if (predictive) {
            this.caseMode = 1;
         } else {
            this.caseMode = 0;
         }
      }

   }

   /**
    * The size is recomputed only when isChanged reports a new width. Width goes in the upper 16
    * bits and height in the lower. Example: font height 14, top inset 3 and bottom 2 give a height
    * of 14 + 12 + 3 + 2 = 31.
    */
   protected final int measure(int width) {
      if (this.isChanged(width)) {
         int padding = this.computeInsets();
         this.setCacheKey(width);
         int height = ImageResources.normalFont.getHeight() + 12 + (padding >>> 24) + Tokenizer.bottomOf(padding);
         super.measuredSize = width << 16 | height;
      }

      return super.measuredSize;
   }

   public final String getText() {
      return this.textBuffer.toString();
   }

   /**
    * A field's label is the text typed into it.
    */
   public String getLabel() {
      return this.getText();
   }

   public final int getCaretPosition() {
      return this.caretPosition;
   }

   public void paint(Graphics g) {
      // Each frame keeps three quarters of the slide, so 40 becomes 30, 22, 16 and so on until
      // integer division reaches 0.
      this.slideOffset = this.slideOffset * 3 / 4;
      // padding holds the top inset in its high byte and the left inset in its low byte.
      int padding = this.computeInsets();
      int left = super.x + this.slideOffset + (padding & 255);
      int top = super.y + (padding >>> 24);
      int width = super.width - (padding & 255);
      int height = super.height - (padding >>> 24);
      int color = 16589057;
      if (super.focused) {
         color = 16776960;
      }

      g.setColor(color);
      g.fillRoundRect(left, top, width, height, 4, 4);
      // The inner box is drawn 2 px in and 5 px smaller, leaving the outer colour as a border.
      color = 16777215;
      left += 2;
      top += 2;
      width -= 5;
      height -= 5;
      if (!super.focused) {
         color = 16777110;
      }

      g.setColor(color);
      g.fillRoundRect(left, top, width, height, 4, 4);
      g.setColor(0);
      g.drawRoundRect(left, top, width, height, 4, 4);
      this.updateCursorBlink();
      // Measures the displayed form, which is masked in password mode, up to the caret. This gives
      // the caret's x and drives scrolling.
      int textWidth = ImageResources.normalFont.getTextWidth(this.toString().substring(0, this.caretPosition));
      // Keeps the caret inside the box, inset from its right edge, past the text's 5 px shift.
      // Example: 300 px of text before the caret in a 200 px box with inset 4 gives an offset of 110.
      this.scrollOffset = Math.max(textWidth + 5 - (width - 1 - this.inset), 0);
      SoftKeyScreen.pushClip(g, left, top, width, height);
      g.setColor(0);
      left += 5;
      ImageResources.normalFont.drawText(this.displayText, left - this.scrollOffset, top + (height >> 1), 6, g);
      int caretX = left + textWidth - this.scrollOffset;
      // The caret is hidden while a multitap character is pending, because the preview shows the
      // choice instead.
      if (this.cursorVisible && super.focused && this.newEntry) {
         g.fillRect(caretX, top + 3, 1, height - 4);
      }

      this.drawHint(left, top + (height >> 1), g);
      SoftKeyScreen.popClip(g);
      if (super.label != null) {
         g.setColor(16777215);
         // When the item has a top content inset, the label sits above the box; otherwise it sits
         // to the left, centred vertically.
         if (super.contentInset >>> 24 > 0) {
            ImageResources.normalFont.drawText(super.label, super.x + this.slideOffset + 5, super.y, 20, g);
         } else {
            ImageResources.normalFont.drawText(super.label, super.x + this.slideOffset, super.y + (super.height >> 1), 6, g);
         }
      }

      this.drawModeLabel(left, top, width, height, g);
      // The preview is drawn just above the box's top edge.
      this.drawPreview(left + 2, top - 5, g);
   }

   public final void updateCursorBlink() {
      // Once the multitap timeout has passed since the last key, the pending character counts as
      // final. The next tap then starts a new character, and on keypad devices tone rewriting
      // stops.
      if (GameEngine.getLastFrameTime() - this.lastKeyTime > (long)this.multitapTimeout) {
         this.displayText = this.toString();
         if (!touchDevice) {
            this.replaceNext = false;
         }

         this.newEntry = true;
      }

      long time = GameEngine.getLastFrameTime();
      // Toggles the caret every blinkInterval, which is 500 ms.
      if (this.lastBlinkTime + this.blinkInterval < time) {
         this.cursorVisible = !this.cursorVisible;
         this.lastBlinkTime = time;
      }

   }

   public final void drawHint(int x, int y, Graphics g) {
      if (this.displayText.length() == 0 && this.hint != null) {
         g.setColor(10526841);
         ImageResources.normalFont.drawText(this.hint, x, y, 6, g);
      }

   }

   public final void drawPreview(int x, int y, Graphics g) {
      // Drawn only while a character is pending and a preview string was built for this key.
      if (!this.newEntry && this.pendingChars != null) {
         g.setColor(0);
         g.fillRect(x - 2, y - ImageResources.normalFont.getHeight(), ImageResources.normalFont.getTextWidth(this.pendingChars) + 4, ImageResources.normalFont.getHeight() + 3);
         g.setColor(16711680);
         // mark is the index of the current choice. Example: tapIndex 2 gives mark 5, so the
         // highlight covers characters 4 to 6, that is the choice and the spaces on either side of
         // it.
         int mark = (this.tapIndex << 1) + 1;
         g.fillRoundRect(x + ImageResources.normalFont.getTextWidth(this.pendingChars.substring(0, mark - 1)), y - ImageResources.normalFont.getHeight() + 1, ImageResources.normalFont.getTextWidth(this.pendingChars.substring(mark - 1, mark + 2)), ImageResources.normalFont.getHeight() + 1, 4, 4);
         g.setColor(16777215);
         ImageResources.normalFont.drawText(this.pendingChars.toString(), x, y - (ImageResources.normalFont.getHeight() >> 1), 6, g);
         g.setColor(16776960);
         g.drawRect(x - 3, y - ImageResources.normalFont.getHeight() - 1, ImageResources.normalFont.getTextWidth(this.pendingChars) + 5, ImageResources.normalFont.getHeight() + 4);
      }

   }

   public final void drawModeLabel(int x, int y, int width, int height, Graphics g) {
      // Counts down once per paint, so setting the timer to 20 shows the label for 20 frames.
      if (this.labelTimer > 0) {
         --this.labelTimer;
         g.setColor(0);
         int labelWidth = ImageResources.normalFont.getTextWidth(modeLabels[this.caseMode]) + 4;
         g.fillRoundRect(x + width - labelWidth - this.gap * 3, y + this.gap + 2, labelWidth, height - (this.gap << 2), 4, 4);
         g.setColor(16777215);
         ImageResources.normalFont.drawText(modeLabels[this.caseMode], x + width - (labelWidth >> 1) - this.gap * 3, y + (height >> 1), 3, g);
      }

   }

   private void updateRightLabel() {
      if (rightKeyDeletes) {
         // Saves the screen's own right label once, while savedMarker still holds the sentinel, so
         // it can be put back later.
         if (this.savedMarker.equals("~~~") && GameEngine.gameEngineImpl.getCurrentScreen().rightLabel != null) {
            this.savedMarker = GameEngine.gameEngineImpl.getCurrentScreen().rightLabel;
         }

         // Shows the fixed delete text only while the field is focused and has something before
         // the caret; otherwise it writes savedMarker back.
         if (this.caretPosition > 0 && super.focused) {
            GameEngine.gameEngineImpl.getCurrentScreen().rightLabel = "X\u00f3a";
         } else {
            GameEngine.gameEngineImpl.getCurrentScreen().rightLabel = this.savedMarker;
         }
      }

   }

   public boolean handleKey(int key) {
      boolean unhandled = false;
      // A key code above 127 switches predictive mode off.
      if (key > 127) {
         this.setPredictive(false);
      }

      // Key 35 ('#') toggles predictive mode and shows the mode label for 20 frames.
      if (key == 35 && !this.locked) {
         this.setPredictive(!this.predictive);
         this.labelTimer = 20;
      } else {
         this.now = GameEngine.getLastFrameTime();
         // Clears the preview on every key; only the multitap branches build it again.
         this.pendingChars = null;
         boolean handled;
         boolean deleteKey = key == -20 || rightKeyDeletes && key == -22;
         if (key == -19) {
            // In single-line mode, this key behaves like -8, which dispatches the item's action.
            if (this.singleLine) {
               handled = this.handleKey(-8);
            } else {
               this.insertChar(10);
               this.replaceNext = false;
               this.newEntry = true;
               handled = true;
            }
         } else if (deleteKey && this.caretPosition > 0) {
            // several fast deletes in a row clear the whole field
            if (this.now - this.lastEventTime < 200L) {
               this.rapidTime += this.now - this.lastEventTime;
               ++this.rapidCount;
               // Example: five deletes 150 ms apart give rapidCount 5 and rapidTime 750 on the
               // fifth, which clears the field. The deleteChar that follows then does nothing,
               // because caretPosition is 0.
               if (this.rapidCount > 4L && this.rapidTime < 1000L) {
                  this.clear();
               }
            } else {
               this.rapidTime = 0L;
               this.rapidCount = 0L;
            }

            this.deleteChar();
            this.lastEventTime = this.now;
            handled = true;
         } else if (rightKeyDeletes && key == -22 && this.caretPosition == 0) {
            // Within 600 ms of the last delete, a press on an empty field is swallowed. Later
            // presses fall through as unhandled, so the screen receives them.
            handled = this.now - this.lastEventTime <= 600L;
         } else if (key == -2) {
            // Left and right caret moves report unhandled at the ends of the text, so the caller
            // can move focus instead.
            if (this.caretPosition != 0) {
               this.caretPosition = Math.max(this.caretPosition - 1, 0);
               handled = true;
            } else {
               handled = false;
            }
         } else if (key == -5) {
            if (this.caretPosition != this.textBuffer.length()) {
               this.caretPosition = Math.min(this.caretPosition + 1, this.textBuffer.length());
               handled = true;
            } else {
               handled = false;
            }
         } else {
            // On keypad devices, key 42 ('*') cycles caseMode: 0, 2, 4 without prediction and 1,
            // 3, 4 with it. Input mode 1 keeps its case unchanged.
            if (!touchDevice && key == 42) {
               int caseMode = this.caseMode;
               if (this.inputMode == 0 || this.inputMode == 2) {
                  if (!this.predictive) {
                     if (caseMode == 0) {
                        caseMode = 2;
                     } else if (caseMode == 2) {
                        caseMode = 4;
                     } else if (caseMode == 4) {
                        caseMode = 0;
                     } else {
                        caseMode = 0;
                     }
                  } else if (caseMode == 1) {
                     caseMode = 3;
                  } else if (caseMode == 3) {
                     caseMode = 4;
                  } else {
                     caseMode = 1;
                  }
               }

               this.caseMode = caseMode;
               this.labelTimer = 20;
               this.newEntry = true;
            }

            // The same key within the timeout advances tapIndex. Digit mode never cycles, since
            // each key inserts its digit once.
            if (this.now - this.lastKeyTime <= (long)this.multitapTimeout && key == this.lastKey && !this.isDigitMode()) {
               ++this.tapIndex;
            } else {
               this.newEntry = true;
               this.tapIndex = 0;
            }

            // In digit mode only the keys 0 to 9 insert; any other key is unhandled.
            if (this.isDigitMode()) {
               if (isDigit(key)) {
                  this.insertChar(key);
                  handled = true;
               } else {
                  handled = false;
               }
            } else if (key >= 32) {
               // At maxLength, a key may still act if it would replace a pending character rather
               // than add one.
               if (this.textBuffer.length() < this.maxLength || this.replaceNext || !this.newEntry) {
                  if (!touchDevice) {
                     if (isDigit(key)) {
                        char[] chars = multitapTable[this.caseMode][key - 48];
                        // Wraps the tap count. Example: a key with 6 choices pressed 7 times in a
                        // row gives tapIndex 6 % 6 = 0, the first choice again.
                        this.tapIndex %= chars.length;
                        if (key != 49) {
                           // A vowel from the tone tables chosen in predictive mode arms key 1, so
                           // the next press of key 1 tones it.
                           if (this.predictive && toBaseChar(chars[this.tapIndex]) != -1) {
                              this.replaceNext = true;
                           }
                        } else if (this.newEntry) {
                           // Forces key != lastKey further down, so a fresh tone preview is built.
                           // handleKey still sets lastKey to 49 at its end.
                           this.lastKey = -1;
                        }

                        // key 1 cycles the tone marks of the vowel before the caret
                        if (this.predictive && this.replaceNext && key == 49) {
                           // tapIndex wraps over the 6 choices of key 1. applyToneChar maps 0 to 4
                           // to toned forms and 5 to the plain vowel, so repeated presses cycle
                           // tones.
                           int before = this.charBeforeCaret();
                           int base = toBaseChar(before);
                           if (before != -1 && base != -1) {
                              this.deleteChar();
                              this.insertChar(applyToneChar(base, this.tapIndex));
                           } else {
                              if (!this.newEntry) {
                                 this.deleteChar();
                              }

                              this.insertChar(chars[this.tapIndex]);
                           }

                           this.newEntry = false;
                           if (base != -1) {
                              if (key != this.lastKey) {
                                 int index = accentedChars.indexOf(base);
                                 // The 11 characters ending at the plain vowel hold the five toned
                                 // pairs. Stepping by 2 picks the 6 forms that share the vowel's
                                 // case, which lines up with tapIndex for the highlight.
                                 String s = accentedChars.substring(index - 10, index + 1);
                                 char[] variants = s.toCharArray();
                                 StringBuffer sb = new StringBuffer();
                                 sb.append(' ');
                                 int length = variants.length;

                                 for(int i = 0; i < length; i += 2) {
                                    sb.append(variants[i % length]);
                                    sb.append(' ');
                                 }

                                 this.pendingChars = this.lastPreview = sb.toString();
                              } else {
                                 this.pendingChars = this.lastPreview;
                              }
                           }

                           handled = true;
                        } else {
                           // When the cycle continues, the previous choice is removed before the
                           // next one is inserted.
                           if (!this.newEntry) {
                              this.deleteChar();
                           }

                           // Key 0 gets no preview.
                           if (key != 48) {
                              if (key != this.lastKey) {
                                 StringBuffer sb = new StringBuffer();
                                 sb.append(' ');

                                 for(int i = 0; i < chars.length; ++i) {
                                    sb.append(chars[i]);
                                    sb.append(' ');
                                 }

                                 this.pendingChars = this.lastPreview = sb.toString();
                              } else {
                                 this.pendingChars = this.lastPreview;
                              }
                           }

                           this.newEntry = false;
                           this.insertChar(chars[this.tapIndex]);
                           handled = true;
                        }
                     } else {
                        // Non-digit keys are not typed on keypad devices. They end rewriting and
                        // fall through as unhandled.
                        this.replaceNext = false;
                        handled = false;
                     }
                  } else if (this.textBuffer.length() == this.maxLength && key != this.lastKey && (accentedChars.indexOf(this.charBeforeCaret()) == -1 || toneKeys.indexOf((char)key) == -1)) {
                     this.replaceNext = false;
                     this.newEntry = true;
                     handled = true;
                  } else if (key >= 32) {
                     this.newEntry = false;
                     // The first letter is inserted plainly and arms replaceNext. Later letters
                     // may rewrite what came before them.
                     if (this.predictive && this.replaceNext) {
                        int before = this.charBeforeCaret();
                        if (before != -1) {
                           // Telex input: f s r x j z set the tone of the current word
                           int tone = toneKeys.indexOf((char)key);
                           // Tone keys rewrite the whole word at the caret. With no word before
                           // the caret, the key is typed as a letter.
                           if (tone != -1) {
                              String word = this.currentWord();
                              if (word != null && word.length() > 0) {
                                 word = applyTone(word, tone, key);
                                 // Relies on wordStart having just been set by currentWord.
                                 this.textBuffer.delete(wordStart + 1, this.caretPosition);
                                 this.textBuffer.insert(wordStart + 1, word);
                                 this.caretPosition = wordStart + 1 + word.length();
                                 this.displayText = this.toString();
                              } else {
                                 this.insertChar(key);
                              }
                           } else if (key != 119 && key != 87) {
                              if (vowelsToneA.indexOf(key) != -1) {
                                 this.replaceVowel(key, before);
                              } else {
                                 this.insertChar(key);
                              }
                           } else {
                              this.replaceToneChar(before, key);
                           }
                        } else if (key != 119 && key != 87) {
                           this.insertChar(key);
                        } else {
                           this.replaceToneChar(before, key);
                        }
                     } else {
                        this.replaceNext = true;
                        this.insertChar(key);
                     }

                     handled = true;
                  } else {
                     this.replaceNext = false;
                     this.newEntry = true;
                     handled = false;
                  }
               } else {
                  handled = false;
               }
            } else {
               handled = false;
            }
         }

         // Each handled key refreshes the soft key label and marks the text as changed.
         if (handled) {
            if (super.focused) {
               this.updateRightLabel();
            }

            this.textChanged = true;
         } else if (key == -8) {
            if (!this.singleLine && this.textBuffer.length() == 0) {
               this.openEditor();
            } else {
               super.action.component = this;
               GameEngine.gameEngineImpl.dispatchEvent(super.action);
            }
         } else {
            unhandled = true;
         }
      }

      // Recorded for every key, handled or not, so the next press can be tested for a multitap
      // repeat.
      this.lastKey = key;
      this.lastKeyTime = this.now;
      return !unhandled;
   }

   /**
    * Finds the start of the base vowel's group of 12 and steps two per tone. Example: a lowercase
    * plain vowel at group index 10 has start 0, so tone 3 gives group index 6 and tone 5 gives the
    * vowel itself. An uppercase vowel at index 11 gives odd offsets instead.
    */
   private static char applyToneChar(int base, int tone) {
      int start = accentedChars.indexOf(base) - 10;
      int offset = start + (tone << 1);
      char c = accentedChars.charAt(offset);
      return c;
   }

   /**
    * Returns the plain vowel for a toned character, the character itself for a plain or modified
    * vowel at group index 10 or 11, and -1 for anything outside the table.
    */
   private static int toBaseChar(int ch) {
      int n = accentedChars.indexOf(ch);
      if (n == -1) {
         return -1;
      } else {
         return n % 12 < 10 ? plainChars.charAt(n) : ch;
      }
   }

   public final int getInputMode() {
      return this.inputMode;
   }

   /**
    * Mode 1 forces digit mode. Every other mode starts in caseMode 1.
    */
   public final void setInputMode(int inputMode) {
      this.inputMode = inputMode;
      if (this.inputMode == 1) {
         this.caseMode = 4;
      } else {
         this.caseMode = 1;
      }

   }

   private boolean isDigitMode() {
      return this.caseMode == 4;
   }

   private static boolean isDigit(int key) {
      return key >= 48 && key <= 57;
   }

   /**
    * The argument is the character before the caret. If it is in toneMapFrom, it is swapped for
    * its toneMapTo form with no w typed. A toneMapTo form is swapped back and a w is typed, so a
    * second w undoes the first. Any other character just gets the w.
    */
   private void replaceToneChar(int base, int fallback) {
      int n2 = toneMapFrom.indexOf(base);
      if (n2 != -1) {
         this.deleteChar();
         this.insertChar(toneMapTo.charAt(n2));
      } else {
         n2 = toneMapTo.indexOf(base);
         if (n2 != -1) {
            this.deleteChar();
            this.insertChar(toneMapFrom.charAt(n2));
         }

         this.insertChar(fallback);
      }

   }

   /**
    * Groups of 12 decide which letters may combine. The key's group must match the character
    * before the caret. A modified form reverts and the key is typed; a plain form becomes the
    * modified form at the same index, keeping its tone and case. Entries 36 and 37 make d a group
    * of its own.
    */
   private void replaceVowel(int key, int before) {
      int group = vowelsToneA.indexOf(key) / 12;
      int index = vowelsToneB.indexOf(before);
      if (index != -1 && index / 12 == group) {
         this.deleteChar();
         this.insertChar(vowelsToneA.charAt(index));
         this.insertChar(key);
      } else {
         index = vowelsToneA.indexOf(before);
         if (index != -1 && index / 12 == group) {
            this.deleteChar();
            this.insertChar(vowelsToneB.charAt(index));
         } else {
            this.insertChar(key);
         }
      }

   }

   /**
    * Strips every tone into sb, keeping the last tone found in curToneIndex and a target position
    * in toneIndex. tone % 6 maps the 12 tone keys to 0 to 5, and 5 means plain.
    */
   private static String applyTone(String word, int tone, int origKey) {
      StringBuffer sb = new StringBuffer(word.length());
      int len = word.length();
      int toneIndex = -1;
      int curToneIndex = -1;

      for(int i = 0; i < len; ++i) {
         char ch = word.charAt(i);
         int base = accentedChars.indexOf(ch);
         if (base != -1) {
            if (base % 12 < 10) {
               curToneIndex = base % 12 / 2;
               ch = plainChars.charAt(base);
            }

            // The target moves to a vowel that is non-ASCII after stripping, or not last in the
            // word. Example: in "hoa", the o at index 1 is kept and the final a is not taken, so
            // the tone lands on o.
            if (toneIndex == -1 || ch > 127 || i < len - 1) {
               toneIndex = i;
            }
         }

         sb.append(ch);
      }

      // A z key on a word with no tone has nothing to remove, so it is typed as a letter.
      if (curToneIndex == -1 && (origKey == 122 || origKey == 90)) {
         return (new StringBuffer()).append(word).append((char)origKey).toString();
      } else if (toneIndex != -1 && (curToneIndex == -1 || curToneIndex != tone % 6)) {
         // For three-letter words starting with qu or gi and ending in a vowel, the tone moves to
         // the last letter. Example: in "qua", toneIndex 1 becomes 2.
         if (toneIndex != -1 && toneIndex < 2 && word.length() == 3 && accentedChars.indexOf(word.charAt(2)) != -1) {
            if (word.startsWith("qu") || word.startsWith("gi") || word.startsWith("Qu") || word.startsWith("Gi") || word.startsWith("QU") || word.startsWith("GI") || word.startsWith("qU") || word.startsWith("gI")) {
               toneIndex = 2;
            }
         }

         sb.setCharAt(toneIndex, applyToneChar(sb.charAt(toneIndex), tone % 6));
         return sb.toString();
      } else {
         // The same tone again, or a word with no vowel: the stripped word is returned with the
         // key letter appended. Example: pressing s on a word already toned by s removes the tone
         // and types s.
         return sb.append(toneKeys.charAt(tone)).toString();
      }
   }

   public void openEditor() {
      KeyboardScreen.open(this, "Ok", KeyboardScreen.backAction, null, null);
   }

   /**
    * Only event type 21 inside the bounds opens the editor.
    */
   public final boolean handleTouch(byte type, int px, int py) {
      if (this.contains(px, py)) {
         if (type == 21) {
            this.openEditor();
            return true;
         }
      }

      return false;
   }

   /**
    * Returns -1 when the caret is at the start.
    */
   private int charBeforeCaret() {
      return this.caretPosition > 0 ? this.textBuffer.charAt(this.caretPosition - 1) : -1;
   }

   /**
    * Does nothing when the caret is at the start. On touch devices each delete re-arms
    * replaceNext, so the next letter may rewrite the one now before the caret.
    */
   private void deleteChar() {
      if (this.caretPosition > 0) {
         --this.caretPosition;
         this.textBuffer.deleteCharAt(this.caretPosition);
         if (touchDevice) {
            this.replaceNext = true;
         }

         this.displayText = this.toString();
      }

   }

   /**
    * At maxLength nothing is inserted and the multitap cycle ends. The multitap path deletes the
    * old choice first, so replacing a choice still works at the limit.
    */
   private void insertChar(int key) {
      if (this.textBuffer.length() >= this.maxLength) {
         this.replaceNext = false;
         this.newEntry = true;
      } else {
         this.textBuffer.insert(this.caretPosition, (char)key);
         this.caretPosition++;
         this.displayText = this.toString();
      }

   }

   /**
    * Password mode (inputMode 2) shows only the pending character unmasked. Example: "abc" with
    * the caret at 3 and a character pending gives "**c".
    */
   public String toString() {
      if (this.inputMode == 2) {
         StringBuffer masked = new StringBuffer();

         for(int i = 0; i < this.textBuffer.length(); ++i) {
            if (this.newEntry || this.caretPosition <= 0 || i != this.caretPosition - 1) {
               masked.append("*");
            } else {
               masked.append(this.textBuffer.charAt(this.caretPosition - 1));
            }
         }

         return masked.toString();
      } else {
         return this.textBuffer.toString();
      }
   }

   /**
    * Resetting lastKey stops the next tap from continuing an old cycle.
    */
   public final void clear() {
      this.newEntry = true;
      this.textBuffer = new StringBuffer();
      this.caretPosition = 0;
      this.tapIndex = 0;
      this.lastKey = Integer.MIN_VALUE;
      if (super.focused) {
         this.updateRightLabel();
      }

      this.displayText = "";
   }

   /**
    * Inserts at the caret only as much as fits. Example: maxLength 10 with 8 characters used turns
    * "hello" into "he"; with no room, nothing changes.
    */
   public final void insertText(String text) {
      int count;
      if ((count = Math.min(text.length(), this.maxLength - this.textBuffer.length())) < text.length()) {
         if (count == 0) {
            return;
         }

         text = text.substring(0, count);
      }

      this.textBuffer.insert(this.caretPosition, text);
      this.caretPosition += text.length();
      this.textChanged = true;
      if (super.focused) {
         this.updateRightLabel();
      }

      this.displayText = this.toString();
   }

   /**
    * Replaces the text, truncating it to maxLength, and puts the caret at the end. null empties
    * the field.
    */
   public final void setText(String value) {
      this.textChanged = true;
      this.textBuffer.setLength(0);
      if (value != null) {
         if (value.length() > this.maxLength) {
            value = value.substring(0, this.maxLength);
         }

         this.textBuffer.insert(0, value);
         this.caretPosition = value.length();
      } else {
         this.caretPosition = 0;
      }

      this.displayText = this.toString();
   }

   /**
    * Returns null unless the character before the caret is an ASCII letter or a table vowel.
    * Otherwise it walks back over such characters and returns the run that ends at the caret.
    */
   private String currentWord() {
      int charBefore = this.charBeforeCaret();
      String text = this.textBuffer.toString();
      if (alphabet.indexOf(charBefore) == -1 && accentedChars.indexOf(charBefore) == -1) {
         return null;
      }

      wordStart = this.caretPosition - 1;

      while(wordStart >= 0) {
         char ch = text.charAt(wordStart);
         if (alphabet.indexOf(ch) == -1 && accentedChars.indexOf(ch) == -1) {
            break;
         }

         --wordStart;
      }

      return text.substring(wordStart + 1, this.caretPosition);
   }

   static {
      // The four multitap sets follow caseMode order 0 to 3.
      multitapTable = new char[][][]{{{' ', '0'}, {'.', ',', ':', '_', '@', '1'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}}, {{' ', '0'}, {'.', ',', ':', '_', '@', '1'}, {'a', 'ă', 'â', 'b', 'c', '2'}, {'d', 'đ', 'e', 'ê', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', 'ô', 'ơ', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'ư', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}}, {{' ', '0'}, {'.', ',', ':', '_', '@', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}}, {{' ', '0'}, {'.', ',', ':', '_', '@', '1'}, {'A', 'Ă', 'Â', 'B', 'C', '2'}, {'D', 'Đ', 'E', 'Ê', 'F', '3'}, {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', 'Ô', 'Ơ', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'Ư', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}}};
      modeLabels = new String[]{"abc", "a\u0103\u00e2", "ABC", "A\u0102\u00c2", "123"};
      // Decided once at class load and shared by all fields.
      touchDevice = GameEngine.isFullScreenEnabled() || GameEngine.isPointerSupported();
      alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
      // The first six are lowercase tone keys and the last six uppercase, so index % 6 gives the
      // same tone for either case.
      toneKeys = "fsrxjzFSRXJZ";
      // groups of 12: five toned forms (lower/upper) followed by the untoned vowel
      accentedChars = "\u00e0\u00c0\u00e1\u00c1\u1ea3\u1ea2\u00e3\u00c3\u1ea1\u1ea0aA\u1eb1\u1eb0\u1eaf\u1eae\u1eb3\u1eb2\u1eb5\u1eb4\u1eb7\u1eb6\u0103\u0102\u1ea7\u1ea6\u1ea5\u1ea4\u1ea9\u1ea8\u1eab\u1eaa\u1ead\u1eac\u00e2\u00c2\u00e8\u00c8\u00e9\u00c9\u1ebb\u1eba\u1ebd\u1ebc\u1eb9\u1eb8eE\u1ec1\u1ec0\u1ebf\u1ebe\u1ec3\u1ec2\u1ec5\u1ec4\u1ec7\u1ec6\u00ea\u00ca\u00ec\u00cc\u00ed\u00cd\u1ec9\u1ec8\u0129\u0128\u1ecb\u1ecaiI\u00f2\u00d2\u00f3\u00d3\u1ecf\u1ece\u00f5\u00d5\u1ecd\u1eccoO\u1ed3\u1ed2\u1ed1\u1ed0\u1ed5\u1ed4\u1ed7\u1ed6\u1ed9\u1ed8\u00f4\u00d4\u1edd\u1edc\u1edb\u1eda\u1edf\u1ede\u1ee1\u1ee0\u1ee3\u1ee2\u01a1\u01a0\u00f9\u00d9\u00fa\u00da\u1ee7\u1ee6\u0169\u0168\u1ee5\u1ee4uU\u1eeb\u1eea\u1ee9\u1ee8\u1eed\u1eec\u1eef\u1eee\u1ef1\u1ef0\u01b0\u01af\u1ef3\u1ef2\u00fd\u00dd\u1ef7\u1ef6\u1ef9\u1ef8\u1ef5\u1ef4yY";
      plainChars = "aAaAaAaAaAaA\u0103\u0102\u0103\u0102\u0103\u0102\u0103\u0102\u0103\u0102aA\u00e2\u00c2\u00e2\u00c2\u00e2\u00c2\u00e2\u00c2\u00e2\u00c2aAeEeEeEeEeEeE\u00ea\u00ca\u00ea\u00ca\u00ea\u00ca\u00ea\u00ca\u00ea\u00caeEiIiIiIiIiIiIoOoOoOoOoOoO\u00f4\u00d4\u00f4\u00d4\u00f4\u00d4\u00f4\u00d4\u00f4\u00d4oO\u01a1\u01a0\u01a1\u01a0\u01a1\u01a0\u01a1\u01a0\u01a1\u01a0oOuUuUuUuUuUuU\u01b0\u01af\u01b0\u01af\u01b0\u01af\u01b0\u01af\u01b0\u01afuUyYyYyYyYyYyY";
      // The two vowel strings line up index for index, each a plain form next to its modified
      // form.
      vowelsToneA = "\u00e0\u00c0\u00e1\u00c1\u1ea3\u1ea2\u00e3\u00c3\u1ea1\u1ea0aA\u00e8\u00c8\u00e9\u00c9\u1ebb\u1eba\u1ebd\u1ebc\u1eb9\u1eb8eE\u00f2\u00d2\u00f3\u00d3\u1ecf\u1ece\u00f5\u00d5\u1ecd\u1eccoOdD";
      vowelsToneB = "\u1ea7\u1ea6\u1ea5\u1ea4\u1ea9\u1ea8\u1eab\u1eaa\u1ead\u1eac\u00e2\u00c2\u1ec1\u1ec0\u1ebf\u1ebe\u1ec3\u1ec2\u1ec5\u1ec4\u1ec7\u1ec6\u00ea\u00ca\u1ed3\u1ed2\u1ed1\u1ed0\u1ed5\u1ed4\u1ed7\u1ed6\u1ed9\u1ed8\u00f4\u00d4\u0111\u0110";
      // The two tone-map strings line up index for index for the w rewrite.
      toneMapFrom = "\u00e0\u00c0\u00e1\u00c1\u1ea3\u1ea2\u00e3\u00c3\u1ea1\u1ea0aA\u00f9\u00d9\u00fa\u00da\u1ee7\u1ee6\u0169\u0168\u1ee5\u1ee4uU\u00f2\u00d2\u00f3\u00d3\u1ecf\u1ece\u00f5\u00d5\u1ecd\u1eccoO";
      toneMapTo = "\u1eb1\u1eb0\u1eaf\u1eae\u1eb3\u1eb2\u1eb5\u1eb4\u1eb7\u1eb6\u0103\u0102\u1eeb\u1eea\u1ee9\u1ee8\u1eed\u1eec\u1eef\u1eee\u1ef1\u1ef0\u01b0\u01af\u1edd\u1edc\u1edb\u1eda\u1edf\u1ede\u1ee1\u1ee0\u1ee3\u1ee2\u01a1\u01a0";
   }

   /**
    * Starts in inputMode 2, so the text is masked.
    */
   public VietTextField(TlvSet owner, String hint, int style) {
      this(owner);
      this.hint = hint;
      this.setInputMode(2);
   }

   public VietTextField(String label, TlvSet owner, int style, int maxLength) {
      this(label, owner, style);
      this.maxLength = maxLength;
      this.setPredictive(false);
   }

   public VietTextField(String label, TlvSet owner, int style) {
      this(owner);
      if (label != null) {
         // Narrow screens reserve a top inset of font height plus 5; paint detects it through
         // contentInset's high byte and draws the label above the box.
         if (SoftKeyScreen.screenWidth > 240) {
            this.setContentInset(0, 0, 0, style);
         } else {
            this.setContentInset(ImageResources.normalFont.getHeight() + 5, 0, 0, 0);
         }

         super.label = label;
      }

   }

   /**
    * Locks the field, so '#' cannot switch prediction back on.
    */
   public VietTextField(String label, String hint, TlvSet owner, int inputMode, int maxLength, int slideOffset, boolean flag, int style) {
      this(label, owner, style);
      this.setInputMode(inputMode);
      this.setPredictive(false);
      this.maxLength = maxLength;
      this.slideOffset = slideOffset;
      this.hint = hint;
      this.locked = true;
   }
}
