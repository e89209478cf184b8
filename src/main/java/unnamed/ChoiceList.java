/*
 * A scrollable one-column list widget that draws plain, subtitled, radio-button or checkbox rows
 * inside a rectangle. It keeps a selected row and a window of visible rows, and scrolls the text
 * of the focused row as a marquee when it is too wide. Layout runs first: setBounds builds the
 * viewport, and setItems derives the row height, the text indent and how many rows fit, then
 * places a scrollbar when rows overflow. Key handling moves selectedIndex and firstVisible, and
 * paint picks a row painter by style; each painter walks the visible window with the shared rowY
 * cursor. A timer task moves the marquee positions, and paint draws the marquee over the rows.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The style codes pick the behaviour: 101 radio buttons, 102 checkboxes, 103 plain rows with a
 * title, 104 plain rows, 105 wrap-around key navigation and 107 rows with a title line and a
 * subtitle; setItems also gives 106 a plain indent.
 */
public final class ChoiceList extends Widget {

    /**
     * Index into items of the highlighted row; handlePointer and setSelected keep it inside the
     * window firstVisible to firstVisible + visibleCount - 1.
     */
    public int selectedIndex = 0;
    /**
     * Copy of items.length, taken in setItems and used as the limit in key handling.
     */
    private int itemCount;
    /**
     * Index of the topmost row drawn; every painter starts its loop here.
     */
    private int firstVisible = 0;
    private int visibleCount; // determines how many elements can be displayed at once

    /**
     * Row labels, one per row; every painter indexes them from firstVisible.
     */
    public String[] items;
    /**
     * Optional per-item images; when non-null, the plain and subtitled painters read icons[i] for
     * every visible row, and style 104 indents text by the width of icons[0].
     */
    private Image[] icons;
    /**
     * Per-item check state; setItems allocates it fresh (all false) for style 102, FIRE toggles
     * it, and paintCheckboxes reads it for each visible row.
     */
    public boolean[] checked = null;
    /**
     * Pixel pitch of one row, derived in setItems or setSpacing from font heights, spacing and
     * image heights.
     */
    public int rowHeight;


    /**
     * Rectangle of the selected row, rebuilt on each paint. It is reused through set() unless
     * wrapText is on, and startMarquee keeps it by reference as pendingRect, so later set() calls
     * also move the marquee area.
     */
    private Bounds rowRect;
    /**
     * Left x of the row text, placed past any radio, checkbox or icon image.
     */
    private int textX;
    /**
     * Y cursor that the painters advance row by row and that resetRowY returns to the top of the
     * viewport.
     */
    private int rowY;
    /**
     * One of the style codes listed on the class; it drives setItems, paint and handlePointer.
     */
    public int style;

    /**
     * Row whose radio image is drawn filled; setItems resets it to 0 and FIRE on a radio list sets
     * it to the selection.
     */
    public int markedIndex = 0;

    /**
     * When null, the plain and subtitled painters treat the selected text width as 0, so that text
     * is never handed to the marquee; the marquee width then comes from Layout.defaultFont.
     */
    public FontFactory fonts = null;

    private int indentX = 0; // horizontal indent for text
    private int iconOffsetX = 0; // optional: offset icon within cell
    /**
     * Added to the row pitch in setItems and subtracted in resetRowY; at its initial 0, both leave
     * rowY at viewport.y.
     */
    private int iconOffsetY = 0;

    /**
     * Set by setItems and setSpacing when not every item fits; paint then draws the scrollbar.
     */
    private boolean needsScrollbar = false;

    /**
     * Fills the selected row with backgroundColor while the list is focused.
     */
    public boolean showBackground = false;

    /**
     * Only value 0 lets the scrollbar be placed and painted.
     */
    private int scrollMode = 0;

    public String title = null;

    /**
     * Extra pixels added to the normal font height to make rowHeight when fonts is set; subtitled
     * rows also add it between rows.
     */
    private int spacing;

    //colors
    public int backgroundColor = 0xf97411;
    /**
     * Font id passed to FontFactory.getFont for unselected rows, subtitles and the row height.
     */
    public int normalFont = 4;
    /**
     * Font id for the selected row and for the marquee; paintSubtitled overwrites it with
     * titleFont when it starts a marquee.
     */
    public int selectedFont = 4;

    /**
     * Draws a ">" marker near the right edge of rows.
     */
    public boolean showMarkers = false;

    /**
     * One subtitle per item for style 107; setItems resets them all to empty strings.
     */
    private String[] subtitles;
    /**
     * Vertical pixels between a title line and its subtitle.
     */
    private int subtitleGap = 2;

    /**
     * Font id for the list title and for the title line of subtitled rows.
     */
    public int titleFont = 8;

    /**
     * Width limit used when wrapText is on; wider rows show only the first wrapped line.
     */
    private int wrapWidth;

    private boolean wrapText = false;

    /**
     * Colour of the selected text while the list is focused.
     */
    public int selectedColor = 0x000000;
    /**
     * Colour of unselected rows, and of the selected row when the list is not focused.
     */
    public int color = 0xffffff;

    /**
     * Area below the title where rows are laid out; setBounds creates or updates it, and setItems
     * reads it, so setBounds has to run first.
     */
    private Bounds viewport = null;
    // y of the selected row's text
    public int caretY;
    /**
     * Per-item marker flags, allocated only by setItems for style 103 and set through setMarked;
     * paintPlain reads them when showMarkers is on.
     */
    private boolean[] selectedMarks = null;

    /**
     * Pixels kept free at the right edge for the scrollbar; text wider than the row minus this
     * width goes to the marquee.
     */
    private int scrollbarWidth = 3;

    /**
     * Created on first use by updateScrollbar.
     */
    private ScrollBar scrollbar;
    /**
     * Text of the running marquee; while it is non-null, paint draws the marquee over the rows.
     * stopMarquee clears it.
     */
    private String pendingText;
    /**
     * Row rectangle that clips and positions the marquee text.
     */
    private Bounds pendingRect;

    /**
     * Background timer that drives the marquee; it is created lazily and thrown away by
     * stopMarquee.
     */
    private Timer marqueeTimer;

    /**
     * Repeating task that moves the marquee; while it is non-null, startMarquee does nothing.
     */
    private TimerTask marqueeTask;
    /**
     * Text the two marquee copies draw.
     */
    private String marqueeText = null;
    /**
     * X of the first marquee copy; it drops by marqueeSpeed on each tick.
     */
    private int marqueeLeadingX = 0;

    /**
     * X of the second copy, kept marqueeWidth + 10 px to the right of the first.
     */
    private int marqueeTrailingX = 0;

    /**
     * Pixel width of the marquee text in the selected font.
     */
    private int marqueeWidth = 0;

    /**
     * Time in milliseconds when the marquee last paused at its start.
     */
    private long marqueeTime ;

    /**
     * True while the marquee rests at its start position.
     */
    private boolean marqueePaused = false;

    /**
     * Pixels moved per 80 ms tick.
     */
    private int marqueeSpeed = 6;

    /**
     * Leaves bounds, viewport and items null, so setBounds and then setItems must run before paint
     * or key handling.
     */
    public ChoiceList() {
    }

    // Universal constructor
    public ChoiceList(String title, String[] items, int choiceType, Bounds bounds, FontFactory fonts, int normalFont, int selectedFont, int spacing, boolean pBackground, int backgroundColor, int selectedColor, int normalColor,int maxHeight) {

        // Fields that setBounds and setItems read (fonts, style, spacing) are set first. setBounds
        // runs while title is still null, so the viewport starts at the top of bounds; setTitle
        // then grows bounds and moves the viewport below the title, setItems computes the rows,
        // and fitToHeight caps the total height at maxHeight.
        this.fonts = fonts;
        this.normalFont = normalFont;
        this.selectedFont = selectedFont;

        this.style = choiceType;
        this.spacing = spacing;
        this.showBackground = pBackground;
        this.backgroundColor = backgroundColor;

        this.selectedColor = selectedColor;
        this.color = normalColor;

        this.setBounds(bounds);
        this.setTitle(title);
        this.setItems(items);
        fitToHeight(maxHeight);
    }


    /**
     * Handles key codes -1 (UP), -2 (DOWN), -3, -4 and -5 (FIRE) and returns true when the key is
     * consumed. Every call stops the marquee first, so the next paint starts it again for whatever
     * row is then selected.
     */
    public final boolean handlePointer(int keyCode, int gameAction) {
        stopMarquee();

        // An unfocused list consumes nothing and returns false.
        if (isFocused()) {
            switch (keyCode) {
                case -5: // FIRE
                    // A checkbox list flips the selected item and consumes FIRE.
                    if (style == 102) { // checkboxes
                        checked[selectedIndex] = !checked[selectedIndex];
                        return true;
                    }
                    // A radio list marks the selected row, then breaks to the shared block below,
                    // which for style 101 only returns true.
                    if (style == 101) { // radio buttons
                        markedIndex = selectedIndex;
                        break;
                    }
                    // FIRE is left unconsumed for the other styles.
                    return false;
                case -4:
                    // Only style 105 moves forward on -4, with wrap-around; other styles consume
                    // the key without change.
                    if (style == 105) {
                        // From the last item, both the selection and the window go back to the
                        // top.
                        if (selectedIndex >= itemCount - 1) {
                            // go to the first
                            selectedIndex = 0;
                            firstVisible = 0;
                            return true;

                        }
                        // When the selection sits on the bottom visible row, the window scrolls
                        // down with it.
                        if (selectedIndex - firstVisible >= visibleCount - 1) {
                            ++selectedIndex;
                            ++firstVisible;
                            return true;
                        }
                        ++selectedIndex;
                    }
                    return true;
                case -3:
                    break;
                case -2: // DOWN
                    // At the last item, DOWN is not consumed and nothing moves.
                    if (selectedIndex >= itemCount - 1) {
                        return false;
                    }
                    // Example: visibleCount 4, firstVisible 3, selectedIndex 6 gives 6 - 3 = 3 >=
                    // 3, so selectedIndex becomes 7 and firstVisible becomes 4, keeping the
                    // selection on the bottom row.
                    if (selectedIndex - firstVisible >= visibleCount - 1) {
                        ++selectedIndex;
                        ++firstVisible;
                    } else {
                        ++selectedIndex;
                    }
                    return true;
                case -1: // UP
                    // At the first item, UP is not consumed.
                    if (selectedIndex <= 0) {
                        return false;
                    }
                    // When the selection is the top visible row, the window scrolls up one row
                    // with it.
                    if (selectedIndex == firstVisible) {
                        --selectedIndex;
                        --firstVisible;
                    } else {
                        --selectedIndex;
                    }
                    return true;
                default:
                    return false;
            }
            // reached by key -3 and by FIRE on a radio list
            if (style == 105) {
                // Backward step with wrap-around. From the first item it jumps to the last and
                // shows the final visibleCount rows; with 10 items and 4 visible, that gives
                // selectedIndex 9 and firstVisible 6.
                if (selectedIndex <= 0) {
                    // go to last
                    selectedIndex = itemCount - 1;
                    firstVisible = itemCount - visibleCount;
                } else if (selectedIndex == firstVisible) {
                    --selectedIndex;
                    --firstVisible;
                } else {
                    --selectedIndex;
                }
            }
            return true;
        }
        return false;
    }

    // Draw plain list
    private void paintPlain(Graphics g) {
        // Vertical offset that centres the normal font in a row; rowHeight 20 with a 14 px font
        // gives 3.
        int textOffsetY = rowHeight / 2 - FontFactory.getFont(normalFont).getHeight() / 2;
        // Draws only the window of visibleCount rows, starting at firstVisible.
        for (int i = firstVisible; i < visibleCount + firstVisible; ++i) {
            if (i == selectedIndex) {
                int textSize = 0;

                // With wrapText on, the selected rectangle is as wide as wrapWidth; otherwise it
                // spans the viewport.
                if (wrapText) {
                    rowRect = new Bounds(textX, rowY, wrapWidth, rowHeight);
                } else {
                    if (rowRect == null) {
                        rowRect = new Bounds(textX, rowY, viewport.width, rowHeight);
                    } else {
                        rowRect.set(textX, rowY, viewport.width, rowHeight);
                    }
                }

                // Without fonts, textSize stays 0, so the text always counts as fitting.
                if (fonts != null) {
                    textSize = FontFactory.getFont(selectedFont).stringWidth(items[i]);
                }

                // The background and the marker appear only while the list has focus.
                if (isFocused()) {
                    if (showBackground) {
                        g.setColor(backgroundColor);
                        g.fillRect(viewport.x, rowY, viewport.width, rowHeight);
                    }

                    if (showMarkers) {
                        // The marker is right-aligned 5 px inside the right edge of the viewport.
                        if (selectedMarks[i]) {
                            g.setColor(selectedColor);
                            g.setFont(FontFactory.getFont(selectedFont));
                            String marker = ">";
                            g.drawString(marker, viewport.x + (viewport.width - 5) - FontFactory.getFont(normalFont).stringWidth(marker), rowRect.y, 0);
                        }
                    }
                }


                // Text fits when it leaves room for the scrollbar; otherwise the focused row hands
                // it to the marquee.
                if (textSize <= rowRect.width - scrollbarWidth) {
                    if (isFocused()) {
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(selectedFont));

                        g.drawString(items[i], rowRect.x, rowRect.y + textOffsetY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(selectedFont));

                        g.drawString(items[i], rowRect.x, rowRect.y + textOffsetY, Graphics.LEFT | Graphics.TOP);
                    }
                } else {// handle the truncated text
                    // The rect stays on the row: paint centres the marquee text in it.
                    if (isFocused()) {
                        // Start the marquee
                        startMarquee(items[i], rowRect);
                    } else {

                        // An unfocused, overlong selected row is drawn statically: the first
                        // wrapped line, or the full text, which the clip cuts off.
                        if (wrapText) {
                            int textWidthPixels = FontFactory.getFont(normalFont).stringWidth(items[i]);
                            if (textWidthPixels > wrapWidth) {
                                String[] lines = TextWrapper.wrapText(items[i], fonts, normalFont, wrapWidth);
                                g.setColor(selectedColor);
                                g.setFont(FontFactory.getFont(selectedFont));
                                g.drawString(lines[0], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                            } else {
                                // If the text fits, draw it normally
                                g.setColor(selectedColor);
                                g.setFont(FontFactory.getFont(selectedFont));

                                g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);
                            }

                        } else {
                            g.setColor(color);
                            g.setFont(FontFactory.getFont(selectedFont));

                            g.drawString(items[i], textX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);
                        }


                    }
                }
                // Records where the selected text starts vertically for outside readers of caretY.
                caretY = rowY + textOffsetY;
            } else {
                // Unselected rows use the normal font; with wrapText on, only the first wrapped
                // line is shown.
                if (wrapText) {
                    // Check the text width to see if it exceeds the wrapWidth limit
                    int textWidthPixels = FontFactory.getFont(normalFont).stringWidth(items[i]);

                    if (textWidthPixels > wrapWidth) {
                        // Wrap the text and draw only its first line
                        String[] lines = TextWrapper.wrapText(items[i], fonts, normalFont, wrapWidth);
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));
                        g.drawString(lines[0], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                    } else {
                        // If the text fits, draw it normally
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));
                        g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                        // Markers on unselected rows use the plain row colour.
                        if (showMarkers) {
                            if (selectedMarks[i]) {
                                g.setColor(color);
                                g.setFont(FontFactory.getFont(normalFont));
                                String marker = ">";
                                g.drawString(marker, viewport.x + (viewport.width - 5) - FontFactory.getFont(normalFont).stringWidth(marker), rowY + textOffsetY, 0);
                            }
                        }
                    }
                } else {
                    // If no wrapping is needed, draw the text directly with an indent

                    g.setColor(color);
                    g.setFont(FontFactory.getFont(normalFont));
                    g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);


                    if (showMarkers) {
                        if (selectedMarks[i]) {
                            g.setColor(color);
                            g.setFont(FontFactory.getFont(normalFont));
                            String marker = ">";
                            g.drawString(marker, viewport.x + (viewport.width - 5) - FontFactory.getFont(normalFont).stringWidth(marker), rowY + textOffsetY, 0);
                        }
                    }
                }
            }


            // Draw the icon, indented horizontally and centered vertically
            if (icons != null) {
                // The icon is centred in the row: a 20 px row with a 12 px image puts the image
                // top 4 px down.
                g.drawImage(
                        icons[i],
                        viewport.x + iconOffsetX,
                        rowY + iconOffsetY + (rowHeight - icons[i].getHeight()) / 2,
                        0
                );
            }


            // Move to next row
            rowY += rowHeight;
        }

        // reset rowY for next render
        resetRowY();
    }

    // Draw subtitle list
    private void paintSubtitled(Graphics g) {
        // Recomputes textX from bounds.x + 4 on every paint, so subtitled rows take no image
        // indent from setItems.
        resetTextX();

        int textOffsetY = 0; // if needs to adjust the distance between text

        // Rows here advance by rowHeight + spacing, so they stand further apart than in the other
        // painters.
        for (int i = firstVisible; i < visibleCount + firstVisible; ++i) {
            if (i == selectedIndex) {
                int textSize = 0;

                if (wrapText) {
                    rowRect = new Bounds(textX, rowY, wrapWidth, rowHeight);
                } else {
                    if (rowRect == null) {
                        rowRect = new Bounds(textX, rowY, viewport.width, rowHeight);
                    } else {
                        rowRect.set(textX, rowY, viewport.width, rowHeight);
                    }
                }

                if (fonts != null) {
                    textSize = FontFactory.getFont(selectedFont).stringWidth(items[i]);
                }

                if (isFocused()) {
                    if (showBackground) {
                        g.setColor(backgroundColor);
                        g.fillRect(bounds.x, rowY, viewport.width, rowHeight);
                    }

                    // For the selected row, the marker is drawn whenever showMarkers is on, placed
                    // from Layout.screenWidth rather than the viewport.
                    if (showMarkers) {
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(selectedFont));
                        String marker = ">";
                        g.drawString(marker, Layout.screenWidth - 12 - FontFactory.getFont(normalFont).stringWidth(marker), rowRect.y, 0);


                    }
                }


                // A fitting selected row draws the title line in titleFont and the subtitle under
                // it in normalFont.
                if (textSize <= rowRect.width - scrollbarWidth) {
                    if (fonts == null) {

                        // draw the title
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(titleFont));
                        g.drawString(items[i], rowRect.x, rowRect.y + textOffsetY, Graphics.LEFT | Graphics.TOP);

                        // draw the subtitle

                        g.setFont(FontFactory.getFont(normalFont));
                        // The subtitle sits one title-font height plus subtitleGap below the
                        // title; a 16 px title font and a gap of 2 put it 18 px lower.
                        g.drawString(subtitles[i], rowRect.x, rowRect.y + textOffsetY + FontFactory.getFont(titleFont).getHeight() + subtitleGap, 0);

                    } else {

                        // draw the title
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(titleFont));
                        g.drawString(items[i], rowRect.x, rowRect.y + textOffsetY, Graphics.LEFT | Graphics.TOP);

                        // draw the subtitle
                        g.setFont(FontFactory.getFont(normalFont));
                        g.drawString(subtitles[i], rowRect.x, rowRect.y + textOffsetY + FontFactory.getFont(titleFont).getHeight() + subtitleGap, 0);

                    }
                } else {// handle the truncated text
                    // Moves the shared rectangle to the text line before it is passed to the
                    // marquee.
                    rowRect.y = rowY + textOffsetY;
                    if (isFocused()) {
                        // Start the marquee
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(titleFont));
                        // Lasting change: from here on, width checks and the marquee width use the
                        // title font.
                        selectedFont = titleFont;
                        // Shifts up by half the spare height, because paint centres the marquee
                        // text in the row; when fonts is set, that centring adds the same amount
                        // back. Example: rowHeight 40 and a 16 px title font move it up 12 px, and
                        // paint adds 12 px, so the title lands at the top of the row.
                        rowRect.y -= (rowHeight - g.getFont().getHeight()) / 2;

                        startMarquee(items[i], rowRect);

                        g.setFont(FontFactory.getFont(normalFont));
                        // The marquee carries only the title line, so the subtitle is drawn here
                        // directly.
                        g.drawString(subtitles[i], textX, rowY + textOffsetY + FontFactory.getFont(titleFont).getHeight() + subtitleGap, 0);

                    } else {

                        if (wrapText) {
                            int textWidthPixels = FontFactory.getFont(normalFont).stringWidth(items[i]);
                            if (textWidthPixels > wrapWidth) {
                                String[] lines = TextWrapper.wrapText(items[i], fonts, normalFont, wrapWidth);
                                g.setColor(selectedColor);
                                g.setFont(FontFactory.getFont(selectedFont));
                                g.drawString(lines[0], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                            } else {
                                // If the text fits, draw it normally
                                g.setColor(selectedColor);
                                g.setFont(FontFactory.getFont(selectedFont));
                                g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);
                            }

                        } else {

                            // draw the title
                            g.setColor(color);
                            g.setFont(FontFactory.getFont(titleFont));
                            g.drawString(items[i], textX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                            // draw the subtitle

                            g.setFont(FontFactory.getFont(normalFont));
                            g.drawString(subtitles[i], textX, rowY + textOffsetY + FontFactory.getFont(titleFont).getHeight() + subtitleGap, 0);
                        }


                    }

                }
            } else {
                // Unselected subtitled rows with wrapText on show only the first wrapped title
                // line, with no subtitle.
                if (wrapText) {
                    // Check the text width to see if it exceeds the wrapWidth limit
                    int textWidthPixels = FontFactory.getFont(normalFont).stringWidth(items[i]);

                    if (textWidthPixels > wrapWidth) {
                        // Wrap the text and draw only its first line
                        String[] lines = TextWrapper.wrapText(items[i], fonts, normalFont, wrapWidth);
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));
                        g.drawString(lines[0], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);

                    } else {
                        // If the text fits, draw it normally
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));
                        g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);


                        // Markers on unselected rows do not check selectedMarks.
                        if (showMarkers) {
                            g.setColor(color);
                            g.setFont(FontFactory.getFont(normalFont));
                            String marker = ">";
                            g.drawString(marker, Layout.screenWidth - 12 - FontFactory.getFont(normalFont).stringWidth(marker), rowY + textOffsetY, 0);

                        }

                    }
                } else {
                    // If no wrapping is needed, draw the text directly with an indent

                    g.setColor(color);
                    // Unselected rows draw the title, then the subtitle one title-font height plus
                    // subtitleGap below it.
                    g.setFont(FontFactory.getFont(titleFont));
                    g.drawString(items[i], textX + indentX, rowY + textOffsetY, Graphics.LEFT | Graphics.TOP);
                    g.setFont(FontFactory.getFont(normalFont));
                    g.drawString(subtitles[i], textX + indentX, rowY + textOffsetY + FontFactory.getFont(titleFont).getHeight() + subtitleGap, 0);



                    if (showMarkers) {

                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));
                        String marker = ">";
                        g.drawString(marker, Layout.screenWidth - 12 - FontFactory.getFont(normalFont).stringWidth(marker), rowY + textOffsetY, 0);


                    }


                }

            }


            // Draw the icon, indented horizontally
            if (icons != null) {
                // Icons in subtitled rows are aligned to the top of the row, not centred.
                g.drawImage(
                        icons[i],
                        viewport.x + iconOffsetX,
                        rowY + iconOffsetY,
                        0
                );
            }


            // Move to next row
            rowY += rowHeight + spacing;
        }

        // reset rowY for next render
        resetRowY();
    }

    // Draw radio buttons
    private void paintRadio(Graphics g) {
        // Draws the visible window of radio rows; text starts at textX, past the radio image.
        for (int i = this.firstVisible; i < visibleCount + this.firstVisible; ++i) {
            if (i == selectedIndex) {
                if (rowRect == null) {
                    rowRect = new Bounds(textX, rowY, viewport.width, rowHeight);
                } else {
                    rowRect.set(textX, rowY, viewport.width, rowHeight);
                }

                // The width is always measured here, whether or not fonts is set, so overlong
                // selected text always goes to the marquee when focused.
                int textSize = FontFactory.getFont(selectedFont).stringWidth(items[i]);

                // The highlight colour is set on focus, but it only fills the row when
                // showBackground is on.
                if (isFocused()) {
                    // Draw a rectangle to highlight the focused row
                    g.setColor(backgroundColor);

                    if (showBackground) {
                        g.fillRect(viewport.x, rowY, viewport.width, rowHeight);
                    }

                }

                if (textSize <= rowRect.width - scrollbarWidth) {
                    if (isFocused()) {
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(selectedFont));


                    } else {
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));

                    }
                    // Centres the current font in the row: a 24 px row with a 14 px font gives a 5
                    // px offset.
                    int itemY = rowRect.y + (rowHeight - g.getFont().getHeight()) / 2;

                    g.drawString(items[i], rowRect.x, itemY, Graphics.LEFT | Graphics.TOP);

                } else {
                    if (isFocused()) {
                        // Start the marquee
                        startMarquee(items[i], rowRect);
                    } else {
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));

                        int itemY = rowRect.y + (rowHeight - g.getFont().getHeight()) / 2;

                        g.drawString(items[i], rowRect.x, itemY, Graphics.LEFT | Graphics.TOP);


                    }

                }
            } else {
                g.setFont(FontFactory.getFont(normalFont));
                g.setColor(color);
                int itemY = rowY + (rowHeight - g.getFont().getHeight()) / 2;

                g.drawString(items[i], textX, itemY, Graphics.LEFT | Graphics.TOP);


            }


            // Draw the radio button
            if (markedIndex == i) {
                // Image 3 is drawn for the marked row and image 4 for the others; both are centred
                // using the height of image 3.
                g.drawImage(UiResources.getImage(3), viewport.x, rowY + (rowHeight - UiResources.getImage(3).getHeight()) / 2, Graphics.LEFT | Graphics.TOP); // Filled radio button
            } else {
                g.drawImage(UiResources.getImage(4), viewport.x, rowY + (rowHeight - UiResources.getImage(3).getHeight()) / 2, Graphics.LEFT | Graphics.TOP); // Empty radio button
            }

            rowY += rowHeight;
        }

        resetRowY();
    }

    // Draw checkboxes

    private void paintCheckboxes(Graphics g) {
        // Same layout as paintRadio, with the checked array choosing the box image.
        for (int i = this.firstVisible; i < visibleCount + this.firstVisible; ++i) {
            if (i == selectedIndex) {
                if (rowRect == null) {
                    rowRect = new Bounds(textX, rowY, viewport.width, rowHeight);
                } else {
                    rowRect.set(textX, rowY, viewport.width, rowHeight);
                }

                // Measured in the selected font, whether or not fonts is set.
                int textSize = FontFactory.getFont(selectedFont).stringWidth(items[i]);

                if (isFocused()) {
                    // Draw a rectangle to highlight the focused row
                    g.setColor(backgroundColor);

                    if (showBackground) {
                        g.fillRect(viewport.x, rowY, viewport.width, rowHeight);
                    }

                }

                if (textSize <= rowRect.width - scrollbarWidth) {
                    if (isFocused()) {
                        g.setColor(selectedColor);
                        g.setFont(FontFactory.getFont(selectedFont));


                    } else {
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));

                    }
                    // Centres the chosen font in the row.
                    int itemY = rowRect.y + (rowHeight - g.getFont().getHeight()) / 2;

                    g.drawString(items[i], rowRect.x, itemY, Graphics.LEFT | Graphics.TOP);

                } else {
                    if (isFocused()) {
                        // Start the marquee
                        startMarquee(items[i], rowRect);
                    } else {
                        g.setColor(color);
                        g.setFont(FontFactory.getFont(normalFont));

                        int itemY = rowRect.y + (rowHeight - g.getFont().getHeight()) / 2;

                        g.drawString(items[i], rowRect.x, itemY, Graphics.LEFT | Graphics.TOP);


                    }

                }
            } else {
                g.setFont(FontFactory.getFont(normalFont));
                g.setColor(color);
                int itemY = rowY + (rowHeight - g.getFont().getHeight()) / 2;

                g.drawString(items[i], textX, itemY, Graphics.LEFT | Graphics.TOP);


            }


            // Draw the checkbox


            if (checked[i]) {
                // Image 1 is drawn for a checked row and image 2 for an unchecked one; both are
                // centred using the height of image 1.
                g.drawImage(UiResources.getImage(1), viewport.x, rowY + (rowHeight - UiResources.getImage(1).getHeight()) / 2, Graphics.LEFT | Graphics.TOP); // Checked box
            } else {
                g.drawImage(UiResources.getImage(2), viewport.x, rowY + (rowHeight - UiResources.getImage(1).getHeight()) / 2, Graphics.LEFT | Graphics.TOP); // Empty box
            }

            rowY += rowHeight;
        }

        resetRowY();
    }

    /**
     * Each painter calls this at the end so the next paint starts at the top of the viewport; the
     * null check covers a list after release.
     */
    private void resetRowY() {
        if (viewport != null) rowY = viewport.y - iconOffsetY;
    }

    /**
     * Text for subtitled rows starts 4 px inside the left edge of bounds.
     */
    private void resetTextX() {
        textX = bounds.x + 4;
    }


    /**
     * Saves the caller's clip, paints inside bounds, and restores the clip at the end.
     */
    public final void paint(Graphics g) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Limits all row drawing to the widget's bounds.
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        // Styles 101–103 draw a non-empty title in a fixed colour above the rows; 103 then falls
        // through to the plain painter of 104.
        switch (style) {
            case 101: // radio buttons
                if (title != null && !title.trim().equals("")) {
                    g.setColor(0x510e03);
                    g.setFont(FontFactory.getFont(titleFont));
                    g.drawString(title, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP); // Draw the title at the top
                }
                this.paintRadio(g);
                break;
            case 102: // checkboxes
                if (title != null && !title.trim().equals("")) {
                    g.setColor(0x510e03);
                    g.setFont(FontFactory.getFont(titleFont));
                    g.drawString(title, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP); // Draw the title at the top
                }
                this.paintCheckboxes(g);
                break;
            case 103:
                if (title != null && !title.trim().equals("")) {
                    g.setColor(0x510e03);
                    g.setFont(FontFactory.getFont(titleFont));
                    g.drawString(title, textX, bounds.y, Graphics.LEFT | Graphics.TOP); // Draw the title at the top
                }
            case 104:

                this.paintPlain(g);
                break;
            case 107: // list with subtitles
                this.paintSubtitled(g);
                break;
        }

        // A running marquee is drawn after the rows, over the selected row.
        if (pendingText != null) {

            // clipRect intersects with the bounds clip, so the moving text stays inside both the
            // row and the widget.
            g.clipRect(pendingRect.x, pendingRect.y, pendingRect.width, pendingRect.height);


            if (fonts != null) {
                g.setColor(selectedColor);
                g.setFont(FontFactory.getFont(selectedFont));
            } else {
                g.setColor(0xffffff);
            }

            // Two copies make a seamless loop: with text 120 px wide, the second copy trails the
            // first by 130 px, so it follows 10 px behind the end of the first.
            g.drawString(marqueeText, marqueeLeadingX, pendingRect.y + (rowHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            g.drawString(marqueeText, marqueeTrailingX, pendingRect.y + (rowHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);


        }
        if (needsScrollbar) {
            // setClip replaces the bounds clip with the scrollbar rectangle, one extra pixel each
            // way, so the bar can sit at the very edge.
            g.setClip(scrollbar.bounds.x, scrollbar.bounds.y, scrollbar.bounds.width + 1, scrollbar.bounds.height + 1);
            if (scrollMode == 0 && scrollbar != null) {
                scrollbar.paintScrollbar(g, visibleCount, itemCount, firstVisible);
            }
        }
        // Puts back the clip saved at the start of paint.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }


    /**
     * Changes the gap between rows and recounts how many rows fit. Example: a 14 px font and
     * spacing 4 give rowHeight 18; a viewport 100 px high then fits 100 / 18 = 5 rows. Requires
     * setBounds to have run, since it reads the viewport.
     */
    public final void setSpacing(int p_spacing) {
        spacing = p_spacing;
        // Row height follows the normal font plus the new spacing, as setItems computes it.
        rowHeight = FontFactory.getFont(normalFont).getHeight() + spacing;

        // compute how many rows fit in the viewport

        if (items != null) {
            int itemsLength = items.length;

            int maxHeightCount = Math.abs(viewport.height) / rowHeight;
            visibleCount = itemsLength > maxHeightCount ? maxHeightCount : itemsLength;

            if (visibleCount < itemsLength) {
                needsScrollbar = true;
                if (scrollMode == 0) {
                    updateScrollbar();
                }
            }

        }
    }

    /**
     * Replaces the items and recomputes the style-specific state (indent, marks, checks,
     * subtitles), the row height, the visible row count and the scrollbar. The viewport must
     * already exist.
     */
    public final void setItems(String[] pItems) {
        items = pItems;
        itemCount = pItems.length;

        switch (style) {
            case 101: // radio buttons
                // Radio text starts past a 4 px margin and the width of image 1.
                textX = viewport.x + 4 + UiResources.getImage(1).getWidth();
                markedIndex = 0;
                break;
            case 102: // checkboxes
                textX = viewport.x + 4 + UiResources.getImage(3).getWidth();
                // A new checkbox list starts with every item unchecked.
                checked = new boolean[pItems.length];
                break;
            case 103:
                selectedMarks = new boolean[pItems.length];
                textX = viewport.x + 4;
                break;
            case 104:
                // The first icon's width sets the indent for every row.
                if (icons != null) {
                    textX = viewport.x + 4 + icons[0].getWidth();// Default text position
                } else {
                    textX = viewport.x + 4; // Default text position
                }
                break;
            case 106:
                textX = viewport.x + 4;

                break;
            // Styles 105 and 107, and any other style not listed, start from the default font
            // height.
            default:
                textX = viewport.x + 4;
                rowHeight = Layout.defaultFont.getHeight();

                break;
        }

        // With a font factory, the row height becomes the normal font plus spacing, overriding the
        // value from the switch.
        if (fonts != null) {
            rowHeight = FontFactory.getFont(normalFont).getHeight() + spacing;
        }


        if (style == 107) {
            // A subtitled row holds a title line, the gap, a subtitle line and 3 more px; fonts of
            // 16 and 12 px with a gap of 2 give 33.
            rowHeight = FontFactory.getFont(titleFont).getHeight() + subtitleGap + FontFactory.getFont(normalFont).getHeight() + 3;// extra space
            // Subtitles start empty, one per item, whenever the items are replaced.
            subtitles = new String[pItems.length];
            for (int i = 0; i < pItems.length; i++) subtitles[i] = "";
        }
        // Radio and checkbox rows are at least as tall as image 3, so the images are not clipped.
        if (style == 101 || style == 102) {
            if (rowHeight < UiResources.getImage(3).getHeight()) {
                rowHeight = UiResources.getImage(3).getHeight();
            }
        }
        // compute how many rows fit in the viewport

        int maxHeightCount = Math.abs(viewport.height) / (rowHeight + iconOffsetY);
        // Shows all items or as many whole rows as fit. Example: a 100 px viewport with 18 px rows
        // and 8 items fits 5 rows, so visibleCount is 5.
        visibleCount = itemCount > maxHeightCount ? maxHeightCount : itemCount;

        // On overflow, the viewport and bounds shrink to the whole rows shown (5 × 18 = 90 px in
        // that example), and the scrollbar is placed.
        if (visibleCount < itemCount) {
            setContentHeight(visibleCount * (rowHeight + iconOffsetY));
            needsScrollbar = true;
            if (scrollMode == 0) {
                updateScrollbar();
            }
        }

        // Starts the row cursor at the top of the viewport for the first paint.
        rowY = viewport.y + iconOffsetY;


    }


    /**
     * Valid only after setItems has allocated checked, which it does for style 102.
     */
    public final void setChecked(int index, boolean value) {
        checked[index] = value;
    }

    /**
     * Replaces the bounds and rebuilds the viewport below any title line. The first call copies
     * the full height of bounds; later calls subtract the title line. If items exist, setItems
     * runs again so the row count and scrollbar follow the new size.
     */
    public final void setBounds(Bounds p_rect) {
        this.bounds = p_rect;


        int startY = 0;

        if (title != null && !title.trim().equals("")) {
            startY += FontFactory.getFont(titleFont).getHeight() + 2;
        }


        if (viewport == null) {
            viewport = new Bounds(this.bounds.x, this.bounds.y + startY, this.bounds.width, this.bounds.height);
        } else {
            viewport.x = this.bounds.x;
            viewport.y = this.bounds.y + startY;
            viewport.width = this.bounds.width;
            viewport.height = this.bounds.height - startY;
        }

        if (items != null) {
            setItems(items);
        }
    }


    /**
     * Selects a row and moves the window so the row is visible; it stops the marquee so the next
     * paint restarts it for this row.
     */
    public final void setSelected(int index) {
        stopMarquee();
        selectedIndex = index;

        // Jumps the window up to the index if it lies above the window; otherwise the window
        // restarts from 0 before the check below.
        firstVisible = firstVisible > index ? index : 0;
        // Example: visibleCount 4 and index 9 give firstVisible 9 - 4 + 1 = 6, so the row is at
        // the bottom of the window.
        if (firstVisible + visibleCount <= index) {
            firstVisible = index - visibleCount + 1;
        }
    }

    /**
     * Returns a placeholder for an empty list; otherwise the index must be inside the array.
     */
    public final String getItem(int index) {
        if (items.length == 0) {
            return "No Elements";
        } else {
            return items[index];
        }
    }

    /**
     * Called from the constructor after setBounds, so bounds and the viewport already exist.
     */
    private void setTitle(String title) {
        this.title = title;

        if (title != null && !title.trim().equals("")) {
            // Grows the bounds by one title line plus 2 pixels; this runs after setBounds, so the
            // viewport made there is shifted down below the title here.
            bounds.height += FontFactory.getFont(titleFont).getHeight() + 2;
            viewport.y += FontFactory.getFont(titleFont).getHeight() + 2;
        }
    }


    /**
     * Sizes the widget to show every row, then caps it at a height limit. Example: rowHeight 20,
     * 10 items and a 14 px title font give a 200 px viewport and 216 px bounds. With a limit of
     * 150, bounds become 145; setBounds leaves a 129 px viewport, setItems fits 6 rows, and
     * setContentHeight ends at 120 px of rows and 136 px of bounds.
     */
    public final void fitToHeight(int height) {
        viewport.height = rowHeight * items.length;
        bounds.height = title != null && !title.trim().equals("") ? viewport.height + FontFactory.getFont(titleFont).getHeight() + 2 : viewport.height;

        if (bounds.height > height) {
            bounds.height = height - 5;
            // Going through setBounds reruns setItems, so the row count and scrollbar follow the
            // capped height.
            setBounds(new Bounds(bounds.x, bounds.y, bounds.width, bounds.height));
        }


    }

    /**
     * Makes the viewport exactly the given height, and bounds that height plus the title line and
     * 2 px when there is a title.
     */
    private void setContentHeight(int height) {
        viewport.height = height;
        bounds.height = title != null && !title.trim().equals("") ? viewport.height + FontFactory.getFont(titleFont).getHeight() + 2 : viewport.height;

    }

    /**
     * Creates the scrollbar once, then places it along the right edge of the viewport,
     * scrollbarWidth wide and one pixel shorter than the viewport.
     */
    private void updateScrollbar() {
        if (scrollbar == null) {
            scrollbar = new ScrollBar();
        }

        Bounds scrollbarBounds = new Bounds(viewport.x + viewport.width - scrollbarWidth, viewport.y, scrollbarWidth, viewport.height - 1);

        scrollbar.bounds = scrollbarBounds;
    }


    /**
     * Starts scrolling text inside the given area. While a task is running, it returns without
     * change, so the text and area from the first call stay until stopMarquee.
     */
    private void startMarquee(String text, Bounds area) {

        // A Timer cancelled by stopMarquee cannot schedule again, so a new one is made after each
        // stop.
        if (marqueeTimer == null) {
            marqueeTimer = new Timer();
        }
        if (marqueeTask == null) {

            pendingText = text;

            pendingRect = area;
            // run executes on the timer thread and writes the positions that paint reads on the
            // next repaint.
            marqueeTask = new TimerTask() {
                public void run() {
                    try {
                        if (!marqueePaused) {
                            // Each tick moves the text left by marqueeSpeed pixels.
                            marqueeLeadingX -= marqueeSpeed;

                            // If the marquee has completely moved off-screen, reset the position
                            if (marqueeLeadingX + marqueeWidth < pendingRect.x - 10) {
                                marqueeLeadingX = pendingRect.x;
                                marqueePaused = true;
                                marqueeTime = System.currentTimeMillis();
                            }


                            // Update positions
                            marqueeTrailingX = marqueeLeadingX + marqueeWidth + 10;
                            // Asks for an immediate repaint so each moved position is shown.
                            AppController.getInstance().repaintNow();

                        } else if (marqueePaused) {
                            long currentTime = System.currentTimeMillis();

                            // The marquee rests for just over 2000 ms at the start before moving
                            // again.
                            if (2000 < currentTime - marqueeTime) {
                                marqueePaused = false;
                            }

                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Set up the marquee variables

            marqueeText = pendingText;
            // The first copy starts at the left edge of the area, and the second 10 px after the
            // end of the text.
            marqueeLeadingX = pendingRect.x;
            // The width comes from the selected font, or from the default font when there is no
            // font factory.
            marqueeWidth = fonts != null ? FontFactory.getFont(selectedFont).stringWidth(pendingText) : Layout.defaultFont.stringWidth(pendingText);
            marqueeTrailingX = marqueeLeadingX + marqueeWidth + 10;
            // The first move happens after 1000 ms; after that, the task runs every 80 ms.
            marqueeTimer.schedule(marqueeTask, 1000, 80);


        }
    }


    /**
     * Cancels the task and its timer thread and drops both, so the next startMarquee builds fresh
     * ones. Clearing pendingText stops paint from drawing the marquee.
     */
    private void stopMarquee() {

        if (marqueeTask != null) {
            marqueeTask.cancel();

        }
        marqueeTask = null;
        if (marqueeTimer != null) {
            marqueeTimer.cancel();
        }
        marqueeTimer = null;
        pendingText = null;

    }

    /**
     * Losing focus stops the marquee; it starts again on a paint after focus returns.
     */
    public final void setFocused(boolean value) {
        super.focused = value;
        if (!value) {
            stopMarquee();
        }

    }

    /**
     * Stops the marquee and drops references for garbage collection; the list must not be
     * painted or used afterwards.
     */
    public final void release() {
        stopMarquee();
        bounds = null;
        checked = null;
        fonts = null;
        icons = null;
        viewport = null;
        items = null;
        title = null;
    }

    /**
     * Valid only after setItems has allocated selectedMarks, which it does for style 103.
     */
    public final void setMarked(int index, boolean value) {
        selectedMarks[index] = value;
    }
}
