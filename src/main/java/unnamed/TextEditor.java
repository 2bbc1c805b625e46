/*
 * Implements a one-line multi-tap text editor drawn above the bottom bar of a chat screen, with a
 * symbol panel for punctuation. Key presses reach handleKey, which uses the key map loaded from
 * keychars.txt to turn phone keys into a pending character; commitPendingChar then inserts that
 * character at the cursor. tick, run by a BlinkTask that show schedules, blinks the cursor and
 * commits a pending character after 700 ms with no key press. updateScroll keeps the cursor
 * visible by shifting scrollX, and paint draws the field and, outside text mode, the panel. The
 * font, field size, key map and recent-symbol row are static and shared by every editor instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

public final class TextEditor {
  
  /**
   * Static state is filled only by the first editor, and later instances keep it. The text, cursor
   * and modes start fresh for each instance.
   */
  public TextEditor(ChatScreen chatScreen) {
    symbolChars = new char[] {
      '.', ',', '\'', '?', '!', '"', '-', '(', ')', '@', '/', ':', '_', ';',
      '+', '&', '%', '*', '=', '<', '>', '\243', '\u20AC', '$', '\245', '\244',
      '[', ']', '{', '}', '\\', '~', '^', '\277', '\247', '#', '|', '\n', '`'
    };
    cursorVisible = true;
    blinkTime = 0;
    lastKeyCode = 0;
    shifted = false;
    inputMode = 1;
    multiTapIndex = 0;
    charIndex = 0;
    textMode = true;
    pendingChar = '\0';
    cursorPos = 0;
    scrollX = 0;
    textWidth = 0;
    screen = chatScreen;
    loadKeyChars();
    
    // The recent row starts as the first six symbols and then keeps the user's choices for the
    // rest of the program's run.
    if (recentChars == null){
      recentChars = new char[6];
      for (int i = 0; i < recentChars.length; i++) {
        recentChars[i] = symbolChars[i];
      }
    }
    
    if (font == null) {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      lineHeight = font.getHeight();
    }
    
    text = new StringBuffer();
    lastKeyTime = System.currentTimeMillis();
    
    // The field size is read from Shading only once, while both values are still zero.
    if (fieldWidth == 0 && fieldY == 0) {
      fieldWidth = Shading.getWidth();
      fieldY = Shading.getHeight();
    }
    
    // The panel is six cells wide and seven rows high, plus 4 pixels of border. Seven rows hold
    // the 39 symbols at six per row: six full rows and one row of three.
    if (panelHeight == 0 && panelWidth == 0) {
      panelWidth = lineHeight * 6 + 4;
      panelHeight = (lineHeight * 7) + 4;
    }
  }
  
  /**
   * Builds keyMap only once. The map is created before the resource is opened, so a missing file
   * leaves it empty and no later instance tries again. Each line that is not a comment holds
   * digits, '=', then one or two character lists, or it is an option line that contains 'C'.
   */
  private void loadKeyChars() {
    if (keyMap != null) {
      return;
    }
    keyMap = new Hashtable();
    InputStream stream = getClass().getResourceAsStream("/keychars.txt");
    if (stream == null) {
      return;
    }
    try {
      DataInputStream dataStream = new DataInputStream(stream);
      byte[] data = new byte[dataStream.available()];
      dataStream.read(data);
      String content = TextCodec.decode(
        data,
        TextCodec.detectEncoding(data)).trim();
      String lines[] = TextCodec.split(TextCodec.normalizeText(content), '\n');
      int lineCount = lines.length;
      for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
        String entry = lines[lineIndex];
        // Lines whose trimmed text starts with "//" and blank lines are skipped.
        if (entry.trim().startsWith("//") || entry.trim().length() == 0) {
          continue;
        }
        // 0: key code, 1: character lists, 2: "C" option
        int state = 0;
        int line = 0;
        int keyCode = 0;
        int length = entry.length();
        int start = 0;
        int slashCount = 0;
        String firstChars = null;
        for (int pos = 0; pos < length; pos++) {
          char c = entry.charAt(pos);
          switch (state) {
          // Only digits may come before '='; any other character, including '-' or a space,
          // throws. A code that fails to parse, or parses to zero, is also rejected. A 'C' before
          // '=' turns the line into an option line.
          case 0:
            if (c == '=') {
              try {
                keyCode = Integer.parseInt(entry.substring(start, pos).trim());
              } catch (Exception ignored) {
              }
              if (keyCode == 0) {
                throw new Exception(
                  "Syntax error (keychars.txt)");
              }
              start = pos + 1;
              state = 1;
            } else if (c == 'C') {
              state = 2;
            } else if (c == ' ' || c < '0' || c > '9') {
              throw new Exception(
                "Syntax error (keychars.txt)");
            }
            break;
          case 1:
            // A space ends a list, so two spaces in a row give an empty list and throw. "SPACE"
            // inside a list stands for a space character. Example: "50=abc2 ABC2 " maps code 50 to
            // {"abc2", "ABC2"}. A list is stored only when a space follows it, or when two slashes
            // follow the first list.
            if (c == ' ') {
              if (start == pos) {
                throw new Exception(
                  "Syntax error (keychars.txt)");
              }
              switch (line) {
              case 0:
                firstChars = CharUtils.replaceAll(
                  entry.substring(start, pos).trim(),
                  "SPACE",
                  " ");
                start = pos + 1;
                line = 1;
                break;
              case 1:
                if (firstChars == null) {
                  throw new Exception(
                    "Syntax error (keychars.txt)");
                }
                String secondChars = CharUtils.replaceAll(
                  entry.substring(start, pos).trim(), "SPACE",
                  " ");
                keyMap.put(new Integer(keyCode),
                  new Object[] { firstChars, secondChars });
                pos = length;
                break;
              }
            } else if (c == '/' && ++slashCount > 1) {
              if (firstChars == null) {
                throw new Exception(
                  "Syntax error (keychars.txt)");
              }
              keyMap.put(new Integer(keyCode),
                new Object[] { firstChars });
              pos = length;
            }
            break;
          // On an option line, a '0' turns symbolsAllowed off for all editors, and a second slash
          // ends the line.
          case 2:
            if (c == '0') {
              symbolsAllowed = false;
              pos = length;
            } else if (c == '/') {
              if (++slashCount > 1) {
                pos = length;
              }
            }
            break;
          }
        }
      }
      dataStream.close();
    } catch (Exception exception) {
      System.out.println(exception.getMessage());
    }
    try {
      stream.close();
    } catch (Exception ignored) {
    }
    System.out.println("Ok!");
  }
  
  public final void setScreen(ChatScreen chatScreen) {
    screen = chatScreen;
  }
  
  /**
   * The timer runs every 250 ms, while tick toggles the cursor only every 500 ms. When feature 131
   * is enabled the editor opens in capitalize-next-letter mode. The screen loses one editor row of
   * height, lineHeight + 4.
   */
  public final void show() {
    screen.updateCommands(false, symbolsAllowed);
    blinkTask = new BlinkTask(this);
    Jimm.getTimer().schedule(blinkTask, 0L, 250L);
    updateScroll();
    if (FeatureCheck.isEnabled(131)) {
      inputMode = 2;
    }
    screen.setSize(
      -1,
      Shading.getHeight() - screen.getBottomBarHeight() -
      (lineHeight + 4));
  }
  
  /**
   * With the symbol panel open, hiding only returns to text mode. Otherwise it leaves list mode
   * and stops the blink timer. In both cases the typing flag is cleared and the current text goes
   * to the screen through setPendingText.
   */
  public final void hide() {
    if (textMode) {
      screen.listMode = false;
      screen.setContact(screen.getContact());
      if (blinkTask != null) {
        blinkTask.cancel();
      }
      blinkTask = null;
    } else {
      textMode = true;
      screen.updateCommands(false, symbolsAllowed);
    }
    screen.handleBack();
    if (screen.getContact().typing) {
      screen.getContact().setTyping(false);
    }
    screen.setPendingText(text.toString());
    screen.setSize(
      -1,
      Shading.getHeight() - screen.getBottomBarHeight() -
      (lineHeight + 4));
  }
  
  public static int getRowHeight() {
    return lineHeight + 4;
  }
  
  /**
   * The 700 ms commit delay equals the repeat window in handleKey. A letter is therefore fixed
   * once another press could no longer cycle it.
   */
  public final void tick() {
    long now = System.currentTimeMillis();
    if (blinkTime + 500L < now) {
      cursorVisible = !cursorVisible;
      blinkTime = now;
    }
    if (pendingChar != '\0' && now - lastKeyTime > 700L) {
      multiTapIndex = 0;
      commitPendingChar();
    }
  }
  
  /**
   * textWidth measures the text before the cursor plus any pending character, so it is the
   * cursor's x before scrolling; scrollX is zero or negative. If the cursor falls left of the
   * field, scrollX moves right in whole field widths and is capped at zero. If it reaches the
   * right edge, the cursor is put on the last column. Example with fieldWidth 100: textWidth 150
   * gives scrollX -51, so the cursor is at 99. Deleting back to textWidth 40 gives -11, so scrollX
   * becomes 49 and is capped at 0.
   */
  private void updateScroll() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(text.toString().substring(
      0, cursorPos));
    if (pendingChar != '\0') {
      buffer.append(pendingChar);
    }
    textWidth = font.stringWidth(buffer.toString());
    if (textWidth + scrollX <= 0) {
      if (scrollX < 0) {
        while (textWidth + scrollX <= 0) {
          scrollX += fieldWidth;
        }
        if (scrollX > 0) {
          scrollX = 0;
        }
      }
    } else if (textWidth + scrollX >= fieldWidth) {
      scrollX = fieldWidth - 1 - textWidth;
    }
  }
  
  // line breaks are kept as '\u206F' while editing
  public final void setText(String value) {
    // Any pending character is dropped, not committed, and the cursor moves to the end.
    text.setLength(0);
    text.append(value.replace('\n', '\u206F'));
    cursorPos = text.toString().length();
    multiTapIndex = 0;
    pendingChar = '\0';
    updateScroll();
  }
  
  public final String getText() {
    return text.toString().replace('\u206F', '\n');
  }
  
  /**
   * Mode 3 shows "123". Otherwise shifted picks the Latin labels and unshifted the Cyrillic ones.
   * Mode 1 shows lowercase, mode 0 uppercase, and mode 2 capitalizes only the first letter.
   */
  public final String getModeLabel() {
    if (inputMode == 3) {
      return "123";
    } else {
      StringBuffer buffer = new StringBuffer();
      if (shifted) {
        if (inputMode == 1) {
          buffer.append(" abc");
        } else if (inputMode == 0) {
          buffer.append(" ABC");
        } else if (inputMode == 2) {
          buffer.append(" Abc");
        }
      } else if (inputMode == 1) {
        buffer.append(' ').append('\u0430').append('\u0431').append(
          '\u0432');
      } else if (inputMode == 0) {
        buffer.append(' ').append(
          CharUtils.toUpperCase('\u0430')).append(
          CharUtils.toUpperCase('\u0431')).append(
          CharUtils.toUpperCase('\u0432'));
      } else if (inputMode == 2) {
        buffer.append(' ').append(
          CharUtils.toUpperCase('\u0430')).append(
          '\u0431').append('\u0432');
      }
      return buffer.toString();
    }
  }
  
  /**
   * The pending character is committed first so that it stays before the inserted text. replace
   * keeps the length, so cursorPos moves forward by value.length().
   */
  public final void insertText(String value) {
    if (pendingChar != '\0') {
      commitPendingChar();
    }
    if (value.length() > 0) {
      text.insert(cursorPos, value.replace('\n', '\u206f'));
      cursorPos += value.length();
    }
    updateScroll();
  }
  
  /**
   * The field is a row lineHeight + 4 pixels tall just above the bottom bar. Text is drawn shifted
   * by scrollX inside a clip of that row, and the caller's clip is restored afterward.
   */
  public final void paint(Graphics g) {
    int fieldTop = fieldY - screen.getBottomBarHeight() -
      lineHeight - 4;
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.setFont(font);
    g.setColor(0xffffff);
    g.fillRect(0, fieldTop, fieldWidth, lineHeight + 4);
    g.setColor(0);
    g.setClip(0, fieldTop, fieldWidth, lineHeight + 4);
    g.translate(scrollX, 0);
    if (text.length() > 0) {
      String beforeCursor = text.toString().substring(0,
        cursorPos);
      String afterCursor = text.toString().substring(cursorPos);
      if (afterCursor.length() > 0) {
        g.drawString(beforeCursor, 0, (fieldTop + 2) + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The text after the cursor starts at textWidth, which already includes the width of a
        // pending character. This leaves a gap where the pending character is drawn in blue,
        // right-aligned to textWidth.
        g.drawString(afterCursor, textWidth, (fieldTop + 2) + lineHeight,
          Graphics.BOTTOM | Graphics.LEFT);
      } else {
        g.drawString(beforeCursor, 0, (fieldTop + 2) + lineHeight, Graphics.BOTTOM | Graphics.LEFT);
      }
    }
    // The cursor bar is drawn only in the visible half of the blink, while the screen is in list
    // mode, and when no character is pending.
    if (cursorVisible && screen.listMode && pendingChar == '\0') {
      g.drawLine(cursorPos > 0 ? textWidth : 1, fieldTop + 2,
        cursorPos > 0 ? textWidth : 1,
        (fieldTop + 2) + lineHeight);
    }
    if (pendingChar != '\0') {
      g.setColor(255);
      g.drawString(new Character(pendingChar).toString(),
        textWidth, (fieldTop + 2) + lineHeight,
        Graphics.BOTTOM | Graphics.RIGHT);
    }
    g.translate(-scrollX, 0);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    if (!textMode) {
      // symbol panel: a row of recently used characters above the symbol grid
      int x = (fieldWidth - panelWidth) + 2;
      int y = ((fieldY - screen.getBottomBarHeight()) -
        panelHeight - lineHeight) + 2;
      g.setColor(0x646464);
      g.fillRect(x - 2, y - 2, panelWidth, panelHeight +
        lineHeight);
      g.setColor(0);
      g.drawRect(x - 2, y - 2, panelWidth, panelHeight +
        lineHeight);
      g.setColor(0xffffff);
      g.drawRect(x, y + lineHeight, panelWidth - 4,
        panelHeight - 4);
      // The recent row has six cells, charIndex 0 to 5. The loop stops at index 5, so no divider
      // follows the last cell.
      int index = 0;
      do {
        char ch = recentChars[index];
        if (index == charIndex) {
          g.setColor(0x303030);
          g.fillRect(x, y, lineHeight, lineHeight - 1);
          g.setColor(0xffffff);
        }
        drawChar(g, x, y, ch);
        if (index == 5) {
          break;
        }
        x += lineHeight;
        g.drawLine(x, y + lineHeight, x,
          (y + lineHeight) + panelHeight - 4);
        index++;
      } while (true);
      x = (fieldWidth - panelWidth) + 2;
      y += lineHeight;
      g.drawLine(x, y, fieldWidth - 3, y);
      // Symbol k is charIndex k + 6 and sits in row k / 6, column k % 6 of the grid. After every
      // sixth symbol, x returns to the left edge and a row divider is drawn. Example: symbol 38 is
      // charIndex 44, in row 6, column 2.
      for (int symbolIndex = 0; symbolIndex < symbolChars.length; symbolIndex++) {
        char ch = symbolChars[symbolIndex];
        if (symbolIndex == charIndex - 6) {
          g.setColor(0x303030);
          g.fillRect(x + 1, y + 1, lineHeight - 1,
            lineHeight - 1);
          g.setColor(0xffffff);
        }
        drawChar(g, x, y, ch);
        if ((symbolIndex + 1) % 6 == 0) {
          x = (fieldWidth - panelWidth) + 2;
          y += lineHeight;
          g.drawLine(x, y, fieldWidth - 3, y);
        } else {
          x += lineHeight;
        }
      }
    }
  }
  
  // a line break is drawn as an arrow symbol
  private static void drawChar(Graphics g, int x, int y, char c) {
    if (c == '\n') {
      g.drawLine(x + lineHeight - 2, y + 2, x + lineHeight -
        2, y + 7);
      g.drawLine(x + 2, y + 7, x + lineHeight - 2, y + 7);
      g.drawLine(x + 2, y + 7, (x + 2) + 3, (y + 7) + 2);
      g.drawLine(x + 2, y + 7, (x + 2) + 3, (y + 7) - 2);
    } else {
      g.drawString(new Character(c).toString(), x +
        (lineHeight >>> 1), y + lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }
  
  public final void refresh() {
    screen.handleBack();
  }
  
  private static boolean isDigit(int code) {
    return code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9;
  }
  
  /**
   * Only type 1 events go through the game codes and, in text mode, multi-tap. A key the map does
   * not handle, and every other event type, falls through to the fixed keys below. The method
   * always returns false and calls screen.handleBack first.
   */
  public final boolean handleKey(int keyCode, int type, int game) {
    // set when this key press committed the pending multi-tap character
    boolean committed = false;
    if (type == 1) {
      switch (game) {
      case 1048577: 
      case 1048576: 
        commitPendingChar();
        screen.invokeMenu(game);
        break;
      
      case 1048579: 
        commitPendingChar();
        hide();
        break;
      
      default:
        if (textMode) {
          // In digit mode a digit key is inserted at once. lastKeyCode is reset so that the next
          // press does not count as a repeat.
          if (inputMode == 3 && isDigit(keyCode)) {
            pendingChar = (char)keyCode;
            commitPendingChar();
            lastKeyTime = System.currentTimeMillis();
            lastKeyCode = 0;
            screen.handleBack();
            return false;
          }
          // The same key pressed again within 700 ms moves on through its list. Any other key
          // first commits the pending character. committed then stops a navigation key in this
          // same call from also moving the cursor.
          if (keyCode == lastKeyCode &&
            System.currentTimeMillis() - lastKeyTime < 700L) {
            multiTapIndex++;
          } else {
            multiTapIndex = 0;
            if (pendingChar != '\0') {
              commitPendingChar();
              committed = true;
            }
            updateScroll();
          }
          lastKeyCode = keyCode;
          boolean handled = true;
          lastKeyTime = System.currentTimeMillis();
          Object keyChars[] = (Object[])keyMap.get(new Integer(keyCode));
          // shifted picks the second list, or the first list when a key has only one.
          // multiTapIndex wraps to 0 past the end: with "abc2", five presses give a, b, c, 2, a.
          String chars = keyChars == null ? null :
            (String)keyChars[Math.min(!shifted ? 0 : 1,
              keyChars.length - 1)];
          // 0: unmapped key, 1: shift, 2: symbol panel, 4: character
          int action;
          if (chars == null) {
            action = 0;
          } else {
            if (multiTapIndex >= chars.length()) {
              multiTapIndex = 0;
            }
            // The words SYMBOLS and SHIFT in the key map are commands, not characters.
            if (chars.equals("SYMBOLS")) {
              action = 2;
            } else if (chars.equals("SHIFT")) {
              action = 1;
            } else {
              pendingChar = chars.charAt(multiTapIndex);
              if (inputMode == 0 ||
                inputMode == 2) {
                pendingChar = CharUtils
                  .toUpperCase(pendingChar);
              }
              updateScroll();
              action = 4;
            }
          }
          switch (action) {
          case 0: 
            handled = false;
            break;
          
          // Shift steps from lower to first-capital to upper, then switches alphabet. Unshifted
          // goes to shifted lowercase, shifted goes to digit mode and clears shifted, and digit
          // mode goes back to lowercase. The full cycle is 1, 2, 0, 1 shifted, 2, 0, 3, 1. Only
          // the alphabet switch commits the pending character.
          case 1: 
            if (inputMode == 1) {
              inputMode = 2;
              pendingChar = CharUtils
                .toUpperCase(pendingChar);
            } else if (inputMode == 2) {
              inputMode = 0;
            } else if (inputMode == 3) {
              inputMode = 1;
            } else {
              if (shifted) {
                inputMode = 3;
                shifted = false;
              } else {
                inputMode = 1;
                shifted = true;
              }
              commitPendingChar();
            }
            break;
          
          case 2: 
            // Further arrow and fire keys now move and choose within the symbol panel.
            textMode = false;
            screen.updateCommands(true, symbolsAllowed);
            break;
          }
          if (handled) {
            screen.handleBack();
            return false;
          }
        }
        break;
      }
    }
    // Key code -8 commits any pending character and then deletes the character before the cursor.
    // When feature 131 is enabled, deleting back to the start, or to just after '.', '!' or '?'
    // plus a space, switches to capitalize-next-letter unless digit mode is on.
    if (keyCode == -8) {
      multiTapIndex = 0;
      if (pendingChar != '\0') {
        commitPendingChar();
      }
      if (text.length() > 0 && cursorPos > 0) {
        text.deleteCharAt(cursorPos - 1);
        cursorPos--;
        if (FeatureCheck.isEnabled(131)) {
          boolean capitalize = cursorPos == 0;
          if (cursorPos > 1) {
            capitalize |= text.charAt(cursorPos - 1) ==
              ' ' &&
              isSentenceEnd(text.charAt(cursorPos -
                2));
          }
          if (capitalize && inputMode != 3) {
            inputMode = 2;
          }
        }
      }
      updateScroll();
    } else if (keyCode == -10) {
      OptionsMenu.show(this, screen);
    } else if (isDigit(keyCode) && textMode) {
      // a held digit key enters the digit itself
      if (lastKeyCode == keyCode &&
        System.currentTimeMillis() - lastKeyTime >= 500L) {
        pendingChar = (char)keyCode;
        commitPendingChar();
        lastKeyTime = System.currentTimeMillis();
        lastKeyCode = 0;
      }
    } else if (game == Canvas.LEFT) {
      // In the panel, LEFT and RIGHT step through all symbolChars.length + 6 cells, wrapping
      // between 0 and the last cell.
      if (!textMode) {
        charIndex--;
        if (charIndex < 0) {
          charIndex = (byte)(symbolChars.length + 5);
        }
      } else {
        if (cursorPos > 0 && !committed) {
          cursorPos--;
        }
        updateScroll();
      }
    } else if (game == Canvas.RIGHT) {
      if (!textMode) {
        charIndex++;
        if (charIndex >=
          symbolChars.length + 6) {
          charIndex = 0;
        }
      } else {
        if (cursorPos < text.length() && !committed) {
          cursorPos++;
        }
        updateScroll();
      }
    } else if (game == Canvas.FIRE) {
      if (type == 1) {
        if (textMode) {
          // A send error is shown, and the text and the editor stay.
          try {
            Storage.send(getText(),
              screen.getContact());
            setText(new String());
            hide();
          } catch (ProtocolException e) {
            ProtocolException.handle(e);
          }
        } else {
          // Indices above 5 choose from the grid, and 0 to 5 from the recent row.
          if (charIndex > 5) {
            pendingChar = symbolChars[charIndex - 6];
          } else {
            pendingChar = recentChars[charIndex];
          }
          // move the chosen character to the front of the recent row
          int found = recentChars.length - 1;
          // The downward scan leaves found at the lowest index that holds the character. A
          // character not in the row pushes out the last slot. Example: choosing the entry at
          // index 4 shifts indices 0 to 3 right by one and puts the choice first.
          for (int index = recentChars.length - 1; index >= 0; index--) {
            if (recentChars[index] == pendingChar) {
              found = index;
            }
          }
          for (int index = found; index > 0; index--) {
            recentChars[index] = recentChars[index - 1];
          }
          recentChars[0] = pendingChar;
          if (pendingChar == '\n') {
            pendingChar = '\u206F';
          }
          commitPendingChar();
          textMode = true;
          screen.updateCommands(false, symbolsAllowed);
          charIndex = 0;
        }
        updateScroll();
      }
    } else if (game == Canvas.UP) {
      // UP moves up one row in the same column. From the recent row it wraps to the bottom row by
      // adding 42, which is seven rows of six. Cells past the last symbol are clamped down:
      // charIndex 4 becomes 46, then 44.
      if (!textMode) {
        if (charIndex > 5) {
          charIndex -= 6;
        } else {
          charIndex += 42;
        }
        while (charIndex >= symbolChars.length + 6) {
          charIndex--;
        }
      } else {
        // In text mode, UP and DOWN jump to the start or the end of the text.
        cursorPos = 0;
        updateScroll();
      }
    } else if (game == Canvas.DOWN) {
      if (!textMode) {
        // DOWN mirrors UP. Indices from 42 upward wrap to the recent row by subtracting 42, so 44
        // returns to 2.
        if (charIndex < 42) {
          charIndex += 6;
        } else {
          charIndex -= 42;
        }
        while (charIndex >= symbolChars.length + 6) {
          charIndex--;
        }
      } else {
        cursorPos = text.length();
        updateScroll();
      }
    }
    screen.handleBack();
    return false;
  }
  
  private void commitPendingChar() {
    if (pendingChar == '\0') {
      return;
    }
    // Typing the first character into empty text sets the contact's typing flag, which hide
    // clears.
    if (text.length() == 0) {
      text.append(pendingChar);
      if (!screen.getContact().typing) {
        screen.getContact().setTyping(true);
      }
    } else {
      text.insert(cursorPos, pendingChar);
    }
    cursorPos++;
    if (inputMode == 2) {
      char lowered = CharUtils.toLowerCase(pendingChar);
      if (lowered >= 'a' &&
        lowered <= 'z' || lowered >= '\u0430' && lowered <= '\u0451') {
        inputMode = 1;
      }
    } else if (FeatureCheck.isEnabled(131) && cursorPos > 1) {
      boolean capitalize = isSentenceEnd(text
        .charAt(cursorPos - 2)) &&
        pendingChar == ' ' &&
        3 != inputMode;
      if (capitalize) {
        inputMode = 2;
      }
    }
    pendingChar = '\0';
    updateScroll();
  }
  
  private static boolean isSentenceEnd(char c) {
    return c == '.' || c == '!' || c == '?';
  }
  
  /**
   * Maps Integer key codes to Object arrays of one or two Strings. Each String is a character list
   * or the command word SHIFT or SYMBOLS.
   */
  private static Hashtable keyMap;
  /**
   * Cleared by an option line containing '0', and passed to every updateCommands call.
   */
  private static boolean symbolsAllowed = true;
  private final char symbolChars[];
  private StringBuffer text;
  private long lastKeyTime;
  private boolean cursorVisible;
  private long blinkTime;
  private int lastKeyCode;
  private boolean shifted;
  /**
   * 0 is uppercase, 1 lowercase, 2 a capital for the next letter only, and 3 digits.
   */
  private byte inputMode;
  /**
   * Position in the current key's character list; reset whenever a different key starts.
   */
  private byte multiTapIndex;
  /**
   * Selected panel cell: 0 to 5 for the recent row, and 6 upward for symbolChars[charIndex - 6].
   */
  private byte charIndex;
  /**
   * False while the symbol panel is shown and arrow keys move charIndex.
   */
  private boolean textMode;
  /**
   * '\0' means no character is pending.
   */
  private char pendingChar;
  /**
   * Insertion point, from 0 to text.length().
   */
  private int cursorPos;
  private static int fieldWidth;
  private static int fieldY;
  private int scrollX;
  private int textWidth;
  private static Font font;
  private static int lineHeight;
  private static int panelWidth;
  private static int panelHeight;
  private ChatScreen screen;
  private TimerTask blinkTask;
  /**
   * The six most recently chosen symbols, newest first, shared by all editors.
   */
  private static char recentChars[];
}
