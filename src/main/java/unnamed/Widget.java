/*
 * Implements a family of on-screen UI elements in one class: an init method picks the kind by
 * setting type, and paint, handleKey, update and setPosition then dispatch on that value to the
 * matching private method. The kinds are containers, selectable lists, sprites, filled rectangles,
 * single-line text, corner labels, word-wrapped scrollable text, scrollable column grids,
 * multi-tap text input and stepped number pickers. Containers, lists and grids own child widgets,
 * hold them at absolute screen positions and shift them when they move. Text is read as
 * zero-terminated bytes from Screen.textData or from a caller buffer. The static selector sprite
 * and keyMask are shared by every instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Widget {
    // DATI COMUNI
    private short type;
    /**
     * Shared by every list: the first initList loads it, cleanup() drops it, and each list's
     * updateList advances its animation frame.
     */
    private static Sprite selector = null;
    /**
     * Absolute screen coordinates; for containers, lists, sprites and grids, changing them through
     * setPosition also moves the children or the sprite.
     */
    private int posX;
    private int posY;
    /**
     * Row pitch in pixels for lists and grids; every row takes this height whatever the child's
     * own height.
     */
    private int lineHeight;
    private int fontId;
    // Offset per traslare l'oggetto mentre lo si disegna, non intacca posX e posY
    private int offsetX = 0;
    /**
     * Added to the drawing position only by the sprite, rectangle and text painters; accumulated
     * by translate and never reset except in the constructor.
     */
    private int offsetY = 0;

    // Dati generici
    private int width;
    /**
     * Set by the init method from screen size, text measurement or children; for wrapped text it
     * is capped so it may be smaller than the text.
     */
    private int height;

    // Tipo 1: contenitore, contiene una lista di widget
    private Vector list;

    // Tipo 3: sprite
    private Sprite sprite;
    /**
     * Frame index re-applied to the sprite on every paint.
     */
    private int sprFrame;

    // Tipo 4: rettangolo
    private int r;
    private int g;
    private int b;

    // Tipo 5: testo
    private int textIndex;

    // Tipo 7: wrapped text
    private int scrollOffset;
    /**
     * Lists read this as "paint the selector next to the selected row"; wrapped text reads it as
     * "center each line".
     */
    private boolean align;
    /**
     * Only wrapped text uses this; it moves both scroll arrows below the text, shifted 3 pixels
     * left and right of center.
     */
    private boolean alignVertically;

    // Tipo 8: griglia adiacente
    public int firstVisible;
    /**
     * Horizontal scroll of a grid in pixels; changes in steps of 20 and is added to each child's x
     * only while painting.
     */
    private int spriteX;
    /**
     * For a grid, the visible width used to decide whether a right scroll is possible; for input,
     * the pixel limit of the text in its own font.
     */
    private int windowBoundsMin;
    /**
     * Only input uses this: the pixel limit of the same text measured in fontIdInput.
     */
    private int windowBoundsMax;
    /**
     * For a grid, the x it was created at, which column positions are relative to; for a list it
     * is a vertical offset added to the selector, set to 0 by initList.
     */
    private int initialX;

    // Tipo 9: input testo
    private byte[] buffer;
    /**
     * Index of the first byte of the string inside buffer; input and number widgets both write
     * there.
     */
    private int bufferOffset;
    private int fontIdInput;
    /**
     * Key of the previous input press, compared to the next one to tell a repeated tap from a new
     * character.
     */
    private int lastKey;
    /**
     * Number of extra taps of the same key on the pending character; the painter takes it modulo 4
     * or 5.
     */
    private int repeat;
    /**
     * Input: time of the last character key, nonzero while the character at cursor is still
     * pending and may be replaced by another tap.
     */
    private long delayTimeMillis;
    /**
     * Index, relative to bufferOffset, where the next or pending character is written; kept in
     * 0..maxLength.
     */
    private int cursor;
    private int maxLength;
    /**
     * Bits 0 and 1 come from the second argument of setKeyMask and bits 2 and 3 from the first;
     * wrapped text tests bits 0 and 1 for held-key scrolling.
     */
    private static int keyMask = 0;

    // Tipo 11: numero
    private int number;
    private int min;
    private int max;
    private int step;
    /**
     * X of the number picker's arrows; -1 until the first paint computes it, and it is not
     * recomputed after that.
     */
    private int cursorX;
    
    // Aligning
    private int verticalSpread;
    
    // Cursor fixing
    private int[] oldClip;
    
    
    /**
     * When setClip(false) was called, the current clip is saved into oldClip and widened to the
     * full screen for this paint only, so the widget can draw past a parent's clip, such as a
     * list's.
     */
    public void paint(Graphics g) {
        if (oldClip != null) {
            Gfx.saveClip(g, oldClip);
            Gfx.setClip(g, 0, 0, Screen.getWidth(), Screen.getHeight());
        }
        
        // Type values with no case here, including 0 before any init call, paint nothing.
        switch (type) {
            case 1: this.paintContainer(g); break;
            case 2: this.paintList(g); break;
            case 3: this.paintSprite(g); break;
            case 4: this.paintRect(g); break;
            case 5: this.paintText(g); break;
            case 6: this.paintLabel(g); break;
            case 7: this.paintWrappedText(g); break;
            case 8: this.paintGridContainer(g); break;
            case 9: this.paintInput(g); break;
            case 11: this.paintNumber(g); break;
        }
        
        if (oldClip != null)
            Gfx.restoreClip(g, oldClip);
    }

    /**
     * Returns true when the key was consumed; containers, lists and grids use this to stop
     * offering the key to further children.
     */
    public boolean handleKey(int keyCode) {
        switch (type) {
            case 1: return this.handleKeyContainer(keyCode);
            case 2: return this.handleKeyList(keyCode);
            case 3: return this.handleKeySprite(keyCode);
            case 4: return this.handleKeyRect(keyCode);
            case 5: return this.handleKeyText(keyCode);
            case 6: return this.handleKeyLabel(keyCode);
            // fromKey is true only here, so a real key press can start held-key auto scrolling
            // while repeats from updateWrappedText cannot restart the timer.
            case 7: return this.handleKeyWrappedText(keyCode, true);
            case 8: return this.handleKeyGridContainer(keyCode);
            case 9: return this.handleKeyInput(keyCode);
            case 11: return this.handleKeyNumber(keyCode);
        }
        return false;
    }

    public void update() {
        switch (type) {
            case 1: this.updateContainer(); break;
            case 2: this.updateList(); break;
            case 3: this.updateSprite(); break;
            case 4: this.updateRect(); break;
            case 5: this.updateText(); break;
            case 6: this.updateLabel(); break;
            case 7: this.updateWrappedText(); break;
            case 8: this.updateGridContainer(); break;
            case 9: this.updateInput(); break;
            case 11: this.updateNumber(); break;
        }
            
    }

    /**
     * Each argument is a direction: 0 clears both bits of its pair, -1 sets the lower bit and 1
     * the higher. Setting one bit does not clear the other, so -1 followed by 1 without a 0
     * between leaves both set. Example: from 0, setKeyMask(0, 1) gives keyMask 2, which matches
     * wrapped-text scrollDirection 2.
     */
    public static void setKeyMask(int first, int second) {
        if (first == 0)
            keyMask &= 0xFFFFFFF3;
        else if (first == -1)
            keyMask |= 1<<2;
        else if (first == 1)
            keyMask |= 1<<3;

        if (second == 0)
            keyMask &= 0xFFFFFFFC;
        else if (second == -1)
            keyMask |= 1;
        else if (second == 1)
            keyMask |= 1<<1;

    }
    
    /**
     * An argument of -1 keeps the current coordinate, so -1 itself can never be set as a position.
     */
    public void setPosition(int x, int y) {
        if (x == -1)
            x = posX;
        if (y == -1)
            y = posY;
        
        switch (type) {
            case 1: this.moveContainer(x, y); break;
            case 2: this.moveList(x, y); break;
            case 3: this.moveSprite(x, y); break;
            // Grid containers move their children only horizontally; their y is assigned row by
            // row at each paint.
            case 8: this.moveGridContainer(x, y); break;
            default:
                posX = x;
                posY = y;
        }
    }
    
    /**
     * Offsets add up over calls, so a caller that translates every frame must translate back to
     * undo it.
     */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }
    
    /**
     * Only whether oldClip is null matters to paint; the six-int array is storage for
     * Gfx.saveClip.
     */
    public void setClip(boolean remove) {
        if (remove) {
            oldClip = null;
            return;
        }
        
        oldClip = new int[6];
    }

    // centers the widget vertically between top and bottom, never above the smaller one
    public void alignVertically(int top, int bottom) {
        int start = Math.min(top, bottom);
        // Example: top 100, bottom 120, height 8 gives 10 - 4 + 100 = 106; with height 30 it gives
        // 95, which is above 100 and so is clamped to 100.
        int y = (Math.abs(bottom - top) >> 1) - (height >> 1) + start;
        if (y < start)
            setPosition(-1, start);
        else
            setPosition(-1, y);
    }

    // centers the widget horizontally between left and right, never left of the smaller one
    public void alignHorizontally(int left, int right) {
        // Lists center their items rather than their full width, so they use a separate routine
        // that leaves the selector outside the centered area.
        if (type == 2) {
            alignListHorizontally(left, right);
        } else {
            int start = Math.min(left, right);
            // Example: left 0, right 128, width 40 gives 64 - 20 + 0 = 44.
            int x = (Math.abs(right - left) >> 1) - (width >> 1) + start;
            if (x < start)
                setPosition(start, -1);
            else
                setPosition(x, -1);
        }
    }
    
    public int getX() {
        return posX;
    }
    
    public int getY() {
        return posY;
    }
    
    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }
    
    /**
     * After this the next initList loads the selector again; lists painted before that would find
     * it null.
     */
    public static void cleanup() {
        selector = null;
    }

    /* ---------- INIT CONTAINER ---------- */
    public Widget() {
        // keyMask is static, so creating any widget clears the held-key state for all of them.
        keyMask = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * A container covers the whole screen at the origin; its children are added afterwards with
     * addToContainer.
     */
    public void initContainer() {
        this.type = 1;
        this.posX = 0;
        this.posY = 0;
        this.width = Screen.getWidth();
        this.height = Screen.getHeight();
        list = new Vector();
    }

    public void addToContainer(Widget obj) {
        // The child's current coordinates are taken as relative to the container and turned into
        // absolute ones here, so a child added twice is offset twice.
        obj.setPosition(obj.getX() + posX, obj.getY() + posY);
        list.addElement(obj);
    }

    private void moveContainer(int newX, int newY) {
        // The delta is taken before posX and posY are overwritten; children then move by the same
        // amount, and nested containers pass it further down.
        int dx = newX - posX;
        posX = newX;
        int dy = newY - posY;
        posY = newY;
        
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            Widget obj = (Widget)e.nextElement();
            obj.setPosition(obj.getX() + dx, obj.getY() + dy);
        }
    }

    /**
     * Children paint in insertion order, so later ones draw over earlier ones.
     */
    private void paintContainer(Graphics g) {
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            ((Widget)e.nextElement()).paint(g);
        }
    }

    /**
     * Only the first child that consumes the key sees it; later children do not.
     */
    private boolean handleKeyContainer(int keyCode) {
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            if (((Widget)e.nextElement()).handleKey(keyCode))
                return true;
        }
        return false;
    }
    
    private void updateContainer() {
        for (Enumeration e = list.elements(); e.hasMoreElements();)
            ((Widget)e.nextElement()).update();
    }

    /* ---------- INIT SPRITE ---------- */
    public void initSprite(short index, int initialFrame, int x, int y) {
        this.type = 3;
        posX = x;
        posY = y;
        sprite = Resources.loadSprite(index);
        sprFrame = initialFrame;
        this.width = sprite.width;
        this.height = sprite.height;
        // The sprite's own position is kept equal to posX and posY so that paintSprite can draw it
        // directly.
        sprite.setPosition(x, y);
    } // copy of sprite as a widget to allow adding it to a container

    private void paintSprite(Graphics g) {
        // The offset is applied to the sprite only for this paint and the old coordinates are put
        // back, so offsetX and offsetY never accumulate in the sprite.
        int ox = sprite.x;
        int oy = sprite.y;
        sprite.x += offsetX;
        sprite.y += offsetY;
        sprite.setFrame(sprFrame);
        sprite.paint(g);      
        sprite.x = ox;
        sprite.y = oy;
    }
    
    private boolean handleKeySprite(int keyCode) {
        return false;
    }
    
    private void updateSprite() {
        
    }

    private void moveSprite(int newX, int newY) {
        posX = newX;
        posY = newY;
        sprite.setPosition(newX, newY);
    }

    /* ---------- INIT RECT ---------- */
    public void initRect(int red, int green, int blue) {
        // A rectangle made this way fills the whole screen from the origin in the given color.
        this.type = 4;
        posX = 0;
        posY = 0;
        width = Screen.getWidth();
        height = Screen.getHeight();
        r = red;
        g = green;
        b = blue;
    }

    public void initRectFull(int x, int y, int w, int h, int red, int green, int blue) {
        this.type = 4;
        posX = x;
        posY = y;
        width = w;
        height = h;
        r = red;
        g = green;
        b = blue;
    }

    private void paintRect(Graphics g) {
        // The parameter g shadows the green field, hence this.g.
        g.setColor(r, this.g, b);
        g.fillRect(posX + offsetX, posY + offsetY, width, height);
    }

    private boolean handleKeyRect(int keyCode) {
        return false;
    }

    private void updateRect() {
        
    }
    
    /* ---------- INIT LIST ---------- */
    public void initList(Vector contents, int position, int initial, int lineHeight, int maxHeight, boolean autoSmallHeight) {
        // Same as the full form with the selector painted next to the selected row.
        this.initList(contents, position, initial, lineHeight, maxHeight, autoSmallHeight, true);
    }

    /**
     * position and initial are the list's x and y; contents must hold Widgets, and the vector
     * itself is kept as the list, not copied here. Example of the height rule: 10 rows of 12
     * pixels with maxHeight 80 and a 6-pixel arrow sprite give height 80, or with autoSmallHeight
     * (80 - 10) / 12 = 5 rows, 60 + 12 = 72, so whole rows fit between the arrows.
     */
    public void initList(Vector contents, int position, int initial, int lineHeight, int maxHeight, boolean autoSmallHeight, boolean paintSelected) {
        this.type = 2;
        this.posX = position;
        this.posY = initial;
        this.lineHeight = lineHeight;
        this.list = contents;
        firstVisible = 0;
        number = 0;
        verticalSpread = 0;
        initialX = 0;
        this.align = paintSelected;
        // Frame 0 of this sprite is drawn at the top and frame 1 at the bottom when the list
        // scrolls.
        this.sprite = Resources.loadSprite((short)43);
        int contentHeight = contents.size() * lineHeight;
        height = Math.min(contentHeight, maxHeight);
        if (autoSmallHeight && maxHeight < contentHeight)
            height = ((maxHeight - (sprite.height-1)*2)/lineHeight - 0)*lineHeight + sprite.height*2;
        if (selector == null)
            selector = Resources.loadSprite((short)27);
        // Width is the widest item plus the selector's width and a 3-pixel gap, matching the x at
        // which the items are placed below.
        width = 0;
        for (Enumeration e = contents.elements(); e.hasMoreElements();) {
            Widget obj = (Widget)e.nextElement();
            if (width < obj.getWidth())
                width = obj.getWidth();
        }
        width += selector.width + 3;
        int count = 0;
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            Widget obj = (Widget)e.nextElement();
            // Rows are placed at one lineHeight apart from initial, but paintList re-centers each
            // item vertically in its row on every paint.
            obj.setPosition(position + selector.width + 3, initial + lineHeight*count);
            count++;
        }
    }

    /**
     * The number field serves as the selected row index for lists.
     */
    public int getSelectedIndex() {
        return number;
    }
    
    /**
     * Scrolls just enough to show the row. Example: height 72, 6-pixel arrows and 12-pixel rows
     * leave 60 pixels, 5 rows; with firstVisible 0, value 7 gives firstVisible 0 + 7 - 4 = 3,
     * showing rows 3 to 7. The value is not range-checked.
     */
    public void setSelectedIndex(int value) {
        int workingHeight = height;
        // Arrow space is reserved only when the rows do not all fit; this test must match the one
        // in paintList.
        if (list.size()*lineHeight > workingHeight)
            workingHeight -= sprite.height*2;
        if (value < firstVisible)
            firstVisible = value;
        else if (value >= firstVisible + workingHeight/lineHeight)
            firstVisible += (value) - (firstVisible + workingHeight/lineHeight - 1);
        number = value;
    }
    
    private void moveList(int newX, int newY) {
        int dx = newX - posX;
        int dy = newY - posY;
        posX = newX;
        posY = newY;
        
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            Widget obj = (Widget)e.nextElement();
            obj.setPosition(obj.getX() + dx, obj.getY() + dy);
        }
    }

    // centers the list items, leaving room for the selector on their left
    private void alignListHorizontally(int left, int right) {
        // Example: width 50 and a selector 8 wide give 42 pixels of items; between 0 and 128 they
        // start at 64 - 21 = 43, so the list moves to x 35 and the selector sits left of the
        // centered items.
        int selectorWidth = selector.width;
        int contentWidth = width - selectorWidth;
        int start = Math.min(left, right);
        int x = (Math.abs(right - left) >> 1) - (contentWidth >> 1) + start;
        if (x < start)
            setPosition(start - selectorWidth, -1);
        else
            setPosition(x - selectorWidth, -1);
    }

    /**
     * Draws the arrows if the list scrolls, clips to the row area, then paints rows from
     * firstVisible down until the area is full, adding the selector beside the selected row.
     */
    private void paintList(Graphics g) {
        int savedClip[] = new int[6];
        int currentY = 0;
        int workingHeight = height;
        // scroll space if needed
        if (list.size()*lineHeight > workingHeight) {
            workingHeight -= sprite.height*2;
            currentY += sprite.height;
        }
        int i = 0;
        int xPos, yPos = 0;
        xPos = posX + selector.width + 3;
        // Arrows show when rows are hidden above or below; their x is midway across the item area,
        // plus verticalSpread.
        if ((firstVisible != 0) || (firstVisible + workingHeight/lineHeight < list.size())) {
            sprite.setPosition(verticalSpread + ((xPos + posX + width - selector.width)/2), posY);
            sprite.setFrame(0);
            sprite.paint(g);
            sprite.setPosition(verticalSpread + ((xPos + posX + width - selector.width)/2), posY + height - sprite.height);
            sprite.setFrame(1);
            sprite.paint(g);
        }
        
        Gfx.saveClip(g, savedClip);
        // count is the y, relative to posY, at which drawing stops; with arrows it stops one
        // sprite height before the bottom.
        int count = height;
        if (list.size()*lineHeight > workingHeight) {
            Gfx.clipRect(g, posX, posY + sprite.height, width, height-sprite.height*2-1);
            count -= sprite.height;
        } else {
            Gfx.clipRect(g, posX, posY, width, height-1);
        }

        // The loop also ends when the index passes the last item and elementAt throws, which the
        // catch absorbs; a short list therefore stops early without a size check.
        try {
            while (currentY < count) {
                Widget obj = (Widget)list.elementAt(firstVisible+i);
                // ammetto che questa tecnica sia come minimo discutibile
                yPos = posY + currentY;

                // disegna il selettore se necessario
                if ((align) && (firstVisible+i == number)) {
                    // The selector is painted under the clip that was active before the list, then
                    // the row clip is set again for the items.
                    Gfx.restoreClip(g, savedClip);
                    selector.setPosition(posX, yPos + (obj.getHeight()-selector.height)/2 + initialX);
                    selector.paint(g);
                    if (list.size()*lineHeight > workingHeight) {
                        Gfx.clipRect(g, posX, posY + sprite.height, width, height-sprite.height*2-1);
                    } else {
                        Gfx.clipRect(g, posX, posY, width, height-1);
                    }
                }
                // Each item is centered vertically in its row every paint, overwriting its y from
                // initList.
                obj.alignVertically(yPos, yPos + lineHeight);
                obj.paint(g);
                currentY += lineHeight;
                i++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // don't care
        }
        Gfx.restoreClip(g, savedClip);
    }
    
    /**
     * Codes 1 and 64 move up and 2 and 4096 move down, both wrapping around and always reporting
     * the key as used. Example: 10 rows with 5 visible, pressing up at row 0 selects row 9 with
     * firstVisible 9 - 4 = 5. Any other key is offered to the items.
     */
    private boolean handleKeyList(int keyCode) {
        switch (keyCode) {
            case 1:
            case 64:
                number--;
                int workingHeight = height;
                if (list.size()*lineHeight > workingHeight)
                    workingHeight -= sprite.height*2;
                if (number < 0) {
                    number = list.size()-1;
                    firstVisible = number - (workingHeight/lineHeight - 1);
                    if (firstVisible < 0)
                        firstVisible = 0;
                } else if (number < firstVisible) {
                    firstVisible = number;
                }
                return true;
            case 2:
            case 4096:
                number++;
                workingHeight = height;
                if (list.size()*lineHeight > workingHeight)
                    workingHeight -= sprite.height*2;
                if (number >= list.size()) {
                    number = 0;
                    firstVisible = 0;
                } else if (number >= firstVisible + workingHeight/lineHeight) {
                    firstVisible++;
                }
                return true;
        }
        
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            if (((Widget)e.nextElement()).handleKey(keyCode))
                return true;
        }
        return false;
    }
    
    private void updateList() {
        for (Enumeration e = list.elements(); e.hasMoreElements();)
            ((Widget)e.nextElement()).update();
        
        // Screen.frameDelta accumulates until it passes 200, then the selector advances through
        // frames 0 to 4; every list's update advances the same shared sprite.
        tickCounter += Screen.frameDelta;
        if (tickCounter > 200) {
            tickCounter = 0;
            int index = (selector.getFrame() + 1)%5;
            selector.setFrame(index);
        }
    }

    /**
     * Accumulated frame time for the selector animation, per list.
     */
    private int tickCounter = 0;

    /* ---------- INIT TEXT ---------- */
    public void initText(int textId, int fontId, int tx, int ty) {
        // The text is a zero-terminated run in Screen.textData starting at the offset for textId;
        // the font is set first because width and height are measured with it.
        type = 5;
        posX = tx;
        posY = ty;
        Gfx.setFont(fontId);
        textIndex = Resources.getTextOffset(textId);
        width = Gfx.stringWidth(Screen.textData, textIndex);
        height = Gfx.getFontHeight(fontId);
        this.fontId = fontId;
    }

    /**
     * The offset indexes Screen.textData, which is what width is measured from and what paintText
     * draws from.
     */
    public void initText(byte[] text, int offset, int fontId, int tx, int ty) {
        type = 5;
        posX = tx;
        posY = ty;
        Gfx.setFont(fontId);
        width = Gfx.stringWidth(Screen.textData, offset);
        height = Gfx.getFontHeight(fontId);
        this.fontId = fontId;
        textIndex = offset;
    }
    
    private void paintText(Graphics g) {
        // The font is set on every paint since other widgets change the current font.
        Gfx.setFont(fontId);
        Gfx.drawString(g, Screen.textData, textIndex, posX + offsetX, posY + offsetY, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    private boolean handleKeyText(int keyCode) {
        return false;
    }
    
    private void updateText() {
        
    }

    /* ---------- INIT LABEL  ---------- */
    public void initLabel(boolean start, int textId) {
        // A label is a bottom-corner button box, at least 37 by 10; a textId of -1 makes it blank,
        // and paintLabel then draws nothing.
        type = 6;
        if (textId == -1) {
            textIndex = -1;
            return;
        }

        if (start)
            posX = 0;
        else
            posX = Screen.getWidth()-37;
        fontId = 1;
        Gfx.setFont(fontId);
        textIndex = Resources.getTextOffset(textId);
        width = 37;
        height = 10;
        posY = Screen.getHeight() - height;

        int textWidth = Gfx.stringWidth(Screen.textData, textIndex) + 4;

        // Text wider than the box minus a 4-pixel margin widens it; a right-hand label grows
        // leftward so it stays on the screen edge. Example: text 45 wide needs 49, growth 12, so
        // the box is 49 wide at screen width minus 49.
        int growth = textWidth - width;
        if (growth > 0) {
            width += growth;
            if (!start)
                posX -= growth;
        }

        // The text is centered inside the final box, and its position is kept for painting.
        labelX = (width - Gfx.stringWidth(Screen.textData, textIndex))/2 + posX;
        labelY = (height - Gfx.getFontHeight(fontId))/2 + posY;
    }

    public void paintLabel(Graphics g) {
        if (textIndex == -1) {
            return;
        }

        g.setColor(0, 0, 64);
        // Fill and border both use width - 1 and height - 1, so the border's right and bottom
        // edges lie inside the box.
        g.fillRect(posX, posY, width - 1, height - 1);
        g.setColor(200, 200, 255);
        g.drawRect(posX, posY, width - 1, height - 1);

        Gfx.setFont(fontId);
        Gfx.drawString(g, Screen.textData, textIndex, labelX, labelY, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    private int labelX;
    private int labelY;

    private boolean handleKeyLabel(int keyCode) {
        return false;
    }
    
    private void updateLabel() {
        
    }

    /* ---------- INIT WRAPPED TEXT ---------- */
    public void initWrappedText(int textId, int fontId, int mx, int my, int mw, int mh) {
        // Left-aligned lines with the scroll arrows above and below the text.
        this.initWrappedText(textId, fontId, mx, my, mw, mh, false, false);
    }

    public void initWrappedText(int textId, int fontId, int mx, int my, int mw, int mh, boolean center) {
        this.initWrappedText(textId, fontId, mx, my, mw, mh, center, false);
    }
    
    /**
     * Breaks the text into lines and stores in list, as Integers, the index of each line's end
     * relative to textIndex; the next line starts one past it. For example entries 5 and 8 mean
     * characters 0 to 4, then 6 to 7. height is the smaller of mh and all lines at the font's
     * height.
     */
    public void initWrappedText(int textId, int fontId, int x, int y, int w, int mh, boolean center, boolean alignVertically) {
        type = 7;
        delayTimeMillis = 0;
        scrollDirection = 0;
        posX = x;
        posY = y;
        width = w;
        this.fontId = fontId;
        textIndex = Resources.getTextOffset(textId);
        scrollOffset = 0;
        linesScrolled = 0;
        sprite = Resources.loadSprite((short)43);

        list = new Vector();
        if (center)
            align = true;
        else
            align = false;
        this.alignVertically = alignVertically;
        
        Gfx.setFont(fontId);
        int charHeight = Gfx.getFontHeight(fontId);

        int pos = 0;
        int linestart = 0;
        int wordstart = 0;

        // The text must be zero-terminated; the loop reads until the zero byte.
        byte b = Screen.textData[textIndex + pos];

        while (b != 0) {
            // Width is tested only when a space or newline ends a word: if the line measured up to
            // here is wider than width, the line breaks at the previous word boundary. A word at
            // the start of a line is never broken, so one word longer than width stays on its own
            // line.
            if (b == ' ' || b == '\n') {
                if (wordstart != linestart) { // word doesn't start at line start
                    if (Gfx.substringWidth(Screen.textData, textIndex, linestart, pos) > width) {
                        list.addElement(new Integer(wordstart));
                        linestart = wordstart;
                    }
                }
                wordstart = pos;
            }
            // A newline always ends the line, after any width break above.
            if (b == '\n') {
                list.addElement(new Integer(pos));
                linestart = pos;
                wordstart = pos;
            }

            pos++;
            b = Screen.textData[textIndex + pos];
        }

        // The last word gets the same width test, then the terminator's index ends the final line.
        if (wordstart != linestart) {
            if (Gfx.substringWidth(Screen.textData, textIndex, linestart, pos) > width) {
                list.addElement(new Integer(wordstart));
            }
        }
        list.addElement(new Integer(pos));

        height = Math.min(mh, charHeight*list.size());
        fit = 0;
    }

    private int scrollDirection;

    /**
     * Draws only the lines from scrollOffset that fit in height, counting them in fit, then the
     * arrows: up when scrolled, down when the last line was not drawn.
     */
    private void paintWrappedText(Graphics g) {
        Gfx.setFont(fontId);
        int charHeight = Gfx.getFontHeight(fontId);

        int position = 0;
        int startPos = 0;
        boolean drawScrollDown = false;
        fit = 0;
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            Integer integer = (Integer)e.nextElement();
            int nextLine = integer.intValue();
            // Lines before scrollOffset also set drawScrollDown, but a later drawn line clears it,
            // so it ends true only when the final line fell below the window.
            if ((position >= scrollOffset) && ((position - scrollOffset) < (height/charHeight))) {
                int xPos = posX;
                if (align) {
                    int lineWidth = Gfx.substringWidth(Screen.textData, textIndex, startPos, nextLine);
                    xPos = (width - lineWidth)/2 + posX;
                }

                Gfx.drawSubstring(g, Screen.textData, textIndex, xPos, posY + (position - scrollOffset)*charHeight, startPos, nextLine);
                drawScrollDown = false;
                fit++;
            } else {
                drawScrollDown = true;
            }
            // The byte at each line end, a space or newline, is skipped by starting the next line
            // one past it.
            startPos = nextLine + 1;
            position++;
        }
        
        if (scrollOffset != 0) {
            if (alignVertically) {
                sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1) - 3, posY + fit*charHeight - 1);
            } else {
                sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1), posY - 1 - sprite.height);
            }
            sprite.setFrame(0);
            sprite.paint(g);
        }
        
        if (drawScrollDown) {
            if (alignVertically) {
                sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1) + 3, posY + fit*charHeight + 1);
            } else {
                sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1), posY + fit*charHeight + 1);
            }
            sprite.setFrame(1);
            sprite.paint(g);
        }
    }
    
    /**
     * Lines drawn by the last paint, used by updateWrappedText to limit how far one tick scrolls.
     */
    private int fit;

    /**
     * Returns false at either end, so the key can be handled by someone else. fromKey starts a
     * held-key auto scroll. scrollDirection stores the direction as 1 or 2, which matches keyMask bit
     * 0 or 1 and is also a valid keyCode for the repeat calls.
     */
    private boolean handleKeyWrappedText(int keyCode, boolean fromKey) {
        switch (keyCode) {
            case 1:
            case 64:
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    return false;
                } else if (fromKey) {
                    scrollDirection = 1;
                    timeStartLong = System.currentTimeMillis();
                }
                return true;
            case 2:
            case 4096:
                scrollOffset++;
                int charHeight = Gfx.getFontHeight(fontId);
                int displayHeight = height;
                if (((list.size() - scrollOffset + 1)*charHeight) <= displayHeight) {
                    scrollOffset--;
                    return false;
                } else {
                    if (fromKey) {
                        scrollDirection = 2;
                        timeStartLong = System.currentTimeMillis();
                    }
                    return true;
                }
        }
        return false;
    }
    
    /**
     * When the current held-key scroll began; set only by real key presses.
     */
    private long timeStartLong;
    /**
     * Lines already counted for the current held-key scroll, so each tick scrolls only the new
     * ones.
     */
    private int linesScrolled;
    private void updateWrappedText() {
        if (keyMask == 0) { // no key held: stop auto scrolling
            scrollDirection = 0;
            linesScrolled = 0;
        }
        
        // keep scrolling while the key is held, faster the longer it is held
        if ((scrollDirection & keyMask) != 0) {
            int t1 = (int)(System.currentTimeMillis()-timeStartLong);
            // Lines due since the key went down grow with the square of the time. Example: 256 ms
            // gives (256 + 32) >> 8 = 1 line, 1024 ms gives (1024 + 512) >> 8 = 6, and 2048 ms
            // gives (2048 + 2048) >> 8 = 16.
            int t2 = (t1 + (t1*t1 >> 11)) >> 8;
            int tickScroll = t2 - linesScrolled;
            // One tick scrolls at most half of the lines drawn last paint; fit is zeroed, so until
            // the next paint refills it later ticks scroll nothing.
            if (tickScroll > fit/2) {
                tickScroll = fit/2;
                fit = 0;
            }
            while (tickScroll-- > 0) {
                if (!handleKeyWrappedText(scrollDirection, false))
                    break;
            }
            // linesScrolled takes the full target even when the step was capped, so skipped lines
            // are not made up later.
            linesScrolled = t2;
        } 
    }
    
    /* ---------- INIT GRID CONTAINER ---------- */
    public void initGridContainer(int startX, int startY, int wdt, int height, int lineSpace) {
        // A grid holds columns, each a Vector of widgets; wdt is the visible width, while width
        // starts at 0 and grows as addColumn widens the grid.
        type = 8;
        posX = startX;
        posY = startY;
        width = 0;
        spriteX = 0;
        windowBoundsMin = wdt;
        this.height = height;
        initialX = startX;
        sprite = Resources.loadSprite((short)43);
        verticalSpread = 0;
        this.lineHeight = lineSpace;
        list = new Vector();
        firstVisible = 0;
    }
    
    public void setVerticalSpread(int amount) {
        verticalSpread = amount;
    }
    
    public int getTextSpread() {
        return verticalSpread;
    }
    
    /**
     * Each column paints rows from firstVisible until height is filled; each widget is moved by
     * spriteX and to its row only for its paint, then its x is put back while the row y remains.
     */
    public void paintGridContainer(Graphics g) {
        int savedClip[] = new int[6];
        Vector column = null;
        Gfx.saveClip(g, savedClip);
        Gfx.clipRect(g, posX, posY, width+1, height+1);
        int maxSize = 0;
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            column = (Vector)e.nextElement();
            int currentY = 0;
            int i = 0;
            if (column.size() > maxSize)
                maxSize = column.size();
            try {
                while (currentY < height) {
                    // As in lists, running past the end of a column throws, and the catch ends
                    // that column.
                    Widget obj = (Widget)(column).elementAt(firstVisible + i);
                    int x = obj.getX();
                    obj.setPosition(spriteX + x, currentY + posY + ((lineHeight - obj.height) >> 1));
                    obj.paint(g);
                    obj.setPosition(x, -1);
                    currentY += lineHeight;
                    i++;
                }
            } catch (ArrayIndexOutOfBoundsException e1) {
                // don't care
            }
        }
        Gfx.restoreClip(g, savedClip);
        if (firstVisible != 0) {
            sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1) + verticalSpread, posY - sprite.height/2 - 1);
            sprite.setFrame(0);
            sprite.paint(g);
        }
        // Needs at least one column with at least one widget. The last widget of the first column
        // is aligned in a row starting at 10, so y + height - 10 is its bottom inside its row.
        // Example: 8 rows of 12, firstVisible 2 and an 8-high widget give 5 * 12 + 10 = 70, so the
        // down arrow shows when height + 3 is under 70.
        column = (Vector)list.elementAt(0);
        Widget obj = (Widget)column.elementAt(column.size()-1);
        obj.alignVertically(10, lineHeight + 10);
        if (((column.size() - firstVisible - 1)*lineHeight + (obj.getY() + obj.getHeight() - 10)) > height+3) {
            sprite.setPosition(posX + (width >> 1) - (sprite.width >> 1) + verticalSpread, posY + height - sprite.height/2 + 4);
            sprite.setFrame(1);
            sprite.paint(g);
        }
        // Left arrow when scrolled right of the start; right arrow when the content still reaches
        // the visible width.
        if (spriteX < 0) {
            sprite.setPosition(posX, posY + (height >> 1) - (sprite.height >> 1));
            sprite.setFrame(2);
            sprite.paint(g);
        }
        if (spriteX + width >= windowBoundsMin) {
            sprite.setPosition(posX + windowBoundsMin - sprite.width, posY + (height >> 1) - (sprite.height >> 1));
            sprite.setFrame(3);
            sprite.paint(g);
        }
    }
    
    /**
     * xpos is relative to initialX and marks the column's left edge, or its center when centered.
     * The grid's extent grows to cover the widest item. Example: initialX 10, empty grid, centered
     * column of width 30 at xpos 20: maxX becomes 35, width 35, and items 30 wide are placed at 10
     * + 20 - 15 = 15.
     */
    public void addColumn(Vector content, int xpos, boolean centered) {
        int maxSize = 0;
        for (Enumeration e = content.elements(); e.hasMoreElements();) {
            int itemWidth = ((Widget)e.nextElement()).getWidth();
            if (itemWidth > maxSize)
                maxSize = itemWidth;
        }
        
        int minX = posX - initialX;
        int maxX = minX + width;
        
        if (centered) {
            int v = (maxSize>>1);
            int r = maxSize&1;
            if (xpos - v < minX)
                minX = xpos - v;
            if (xpos + v + r > maxX)
                maxX = xpos + v + r;
        } else {
            if (xpos < minX)
                minX = xpos;
            if (xpos + maxSize > maxX)
                maxX = xpos + maxSize;
        }
        
        // Only a column reaching left of initialX moves posX left; width always spans the new
        // extent.
        if ((minX) < 0)
            posX = initialX + minX;
        width = maxX - minX;

        for (Enumeration e = content.elements(); e.hasMoreElements();) {
            Widget obj = ((Widget)e.nextElement());
            int itemWidth = obj.getWidth();
            if (centered)
                obj.setPosition(initialX + xpos - (itemWidth >> 1), -1);
            else
                obj.setPosition(initialX + xpos, -1);
        }

        // add the column to the grid container
        list.addElement(content);
    }
    
    private void updateGridContainer() {
        for (Enumeration e2 = list.elements(); e2.hasMoreElements();) {
            Vector column = (Vector)e2.nextElement();
            for (Enumeration e = column.elements(); e.hasMoreElements();) {
                ((Widget)e.nextElement()).update();
            }
        }
    }
    
    private void moveGridContainer(int newX, int newY) {
        // Only the horizontal change is passed to the children; paintGridContainer places them
        // vertically itself.
        int dx = newX - posX;
        posX = newX;
        posY = newY;
        
        for (Enumeration e2 = list.elements(); e2.hasMoreElements();) {
            Vector column = (Vector)e2.nextElement();
            for (Enumeration e = column.elements(); e.hasMoreElements();) {
                Widget obj = (Widget)e.nextElement();
                obj.setPosition(obj.getX() + dx, -1);
            }
        }
    }

    /**
     * Codes 1 and 64 scroll up a row and 2 and 4096 down while more of the first column lies
     * below; 4 and 256 scroll 20 pixels toward the start and 8 and 1024 20 pixels further. A key
     * that cannot scroll is offered to the children.
     */
    private boolean handleKeyGridContainer(int keyCode) {
        switch (keyCode) {
            case 1:
            case 64:
                if (firstVisible > 0) {
                    firstVisible--;
                    return true;
                }
                break;
            case 2:
            case 4096:
                Vector column = (Vector)list.elementAt(0);
                Widget obj = (Widget)column.elementAt(column.size()-1);
                obj.alignVertically(10, lineHeight + 10);
                if (((column.size() - firstVisible - 1)*lineHeight + (obj.getY() + obj.getHeight() - 10)) > height+3) {
                    firstVisible++;
                    return true;
                }
                break;
            case 4:
            case 256:
                if (spriteX < 0) {
                    spriteX += 20;
                    return true;
                }
                break;
            case 8:
            case 1024:
                if (((spriteX + width)) >= windowBoundsMin) {
                    spriteX -= 20;
                    return true;
                }
                break;
        }
        
        for (Enumeration e2 = list.elements(); e2.hasMoreElements();) {
            Vector column = (Vector)e2.nextElement();
            for (Enumeration e = column.elements(); e.hasMoreElements();) {
                Widget obj = (Widget)e.nextElement();
                if (obj.handleKey(keyCode))
                    return true;
            }
        }
        return false;
    }
    
    /* ---------- INIT INPUT ---------- */
    public void initInput(int fontId, byte[] buffer, int offset, int maxLength, int maxWidth, int otherFontId, int otherMaxWidth, int x, int y) {
        // offset + maxLength is zeroed, so buffer needs maxLength + 1 bytes from offset; existing
        // text is kept and the cursor starts at its end.
        type = 9;
        posX = x;
        posY = y;
        this.width = 0;
        windowBoundsMin = maxWidth;
        windowBoundsMax = otherMaxWidth;
        fontIdInput = otherFontId;
        // Room for one text line, a 3-pixel cursor bar, a 1-pixel gap and one line in font 1.
        this.height = Gfx.getFontHeight(fontId) + 3 + 1 + Gfx.getFontHeight(1);
        this.buffer = buffer;
        bufferOffset = offset;
        repeat = 0;
        delayTimeMillis = 0;
        lastKey = 0;
        this.maxLength = maxLength;
        buffer[offset + maxLength] = 0;
        cursor = Gfx.stringLength(buffer, offset);
        this.fontId = fontId;
    }
    
    public void paintInput(Graphics g) {
        int charHeight = Gfx.getFontHeight(fontId);
        Gfx.setFont(fontId);
        Gfx.drawString(g, buffer, bufferOffset, posX, posY, 0, Graphics.TOP | Graphics.LEFT);
        // draw the cursor
        if (((System.currentTimeMillis() >> 9)%2) == 0) {
            int cursorWidth = Gfx.charWidth((byte)'h');
            // The bar sits under the character at cursor, one character 'h' wide, measured with
            // the input font.
            int cursorLeft = posX + Gfx.substringWidth(buffer, bufferOffset, 0, cursor);
            g.setColor(0xFFFFFF);
            g.fillRect(cursorLeft, posY + charHeight, cursorWidth, 3);
        }

        if (cursor != 0) {
            Gfx.setFont(1);
            Gfx.drawString(g, buffer, Resources.getTextOffset(116), posX, posY + charHeight + 4, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A pending character is committed one second after its last tap by moving the cursor past it,
     * unless the buffer is full.
     */
    private void updateInput() {
        // update char loop
        if (delayTimeMillis != 0) {
            if ((delayTimeMillis + 1000) < System.currentTimeMillis()) {
                if (cursor < maxLength)
                    cursor++;
                delayTimeMillis = 0;
            }
        }
    }

    /**
     * Multi-tap entry: a key within a second of the previous one either cycles the pending
     * character (same key) or commits it and starts a new one (other key). Returns false for keys
     * it does not use, so parents may handle them.
     */
    private boolean handleKeyInput(int keyCode) {    
        boolean replace = false;
        if (delayTimeMillis == 0) {
            repeat = 0;
            replace = false;
        } else {
            replace = true;
            if (keyCode == lastKey) {
                repeat++;
            } else {
                // A different key commits the pending character before the new one is written
                // after it.
                cursor++;
                repeat = 0;
            }
        }
        if (cursor > maxLength)
            cursor = maxLength;
        lastKey = keyCode;

        delayTimeMillis = System.currentTimeMillis();
        
        // multi-tap: repeated presses of the same key cycle through its characters
        if (cursor < maxLength) {
            switch (keyCode) {
                case 16:
                    // The chosen byte depends on repeat. Example: three taps of 64 within a second
                    // write 0x61, 0x62 and 0x63 at the same cursor; a fourth (repeat 3) writes
                    // 0x32, and a fifth wraps back to 0x61.
                    if (repeat%2 == 1)
                        buffer[bufferOffset + cursor] = 0x30;
                    else
                        buffer[bufferOffset + cursor] = 0x20;
                    break;
                case 32:
                    buffer[bufferOffset + cursor] = 0x31;
                    break;
                case 64:
                    if (repeat%4 == 3)
                        buffer[bufferOffset + cursor] = 0x32;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x61 + repeat%4);
                    break;
                case 128:
                    if (repeat%4 == 3)
                        buffer[bufferOffset + cursor] = 0x33;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x64 + repeat%4);
                    break;
                case 256:
                    if (repeat%4 == 3)
                        buffer[bufferOffset + cursor] = 0x34;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x67 + repeat%4);
                    break;
                case 512:
                    if (repeat%4 == 3)
                        buffer[bufferOffset + cursor] = 0x35;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x6a + repeat%4);
                    break;
                case 1024:
                    if (repeat%5 == 4)
                        buffer[bufferOffset + cursor] = (byte)0x81;
                    else if (repeat%5 == 3)
                        buffer[bufferOffset + cursor] = 0x36;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x6d + repeat%5);
                    break;
                case 2048:
                    if (repeat%5 == 4)
                        buffer[bufferOffset + cursor] = 0x37;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x70 + repeat%5);
                    break;
                case 4096:
                    if (repeat%4 == 3)
                        buffer[bufferOffset + cursor] = 0x38;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x74 + repeat%4);
                    break;
                case 8192:
                    if (repeat%5 == 4)
                        buffer[bufferOffset + cursor] = 0x39;
                    else
                        buffer[bufferOffset + cursor] = (byte)(0x77 + repeat%5);
                    break;
                // Delete and code 65536 end the pending state; 65536 returns false when nothing
                // was pending, otherwise it only confirms the pending character.
                case 16384:
                    delayTimeMillis = 0;
                    break;
                case 65536:
                    delayTimeMillis = 0;
                    if (!replace) {
                        return false;
                    }
                    break;
                default:
                    delayTimeMillis = 0;
                    return false;
            }
            // The new character is followed by a terminator so the pending character shows and
            // anything after it is cut off.
            if (delayTimeMillis != 0)
                buffer[bufferOffset + cursor + 1] = 0;
        } else {
            // At maxLength only delete is accepted.
            if (keyCode != 16384) {
                return false;
            }
        }


        // delete the last character
        if (keyCode == 16384) {
            // When a character was pending, the delete key counted as a different key and moved
            // the cursor past it, so this step removes that pending character. Example: pending at
            // 3, delete moves the cursor to 4 and back to 3, and zeroes byte 3.
            cursor--;
            if (cursor < 0)
                cursor = 0;
            buffer[bufferOffset + cursor] = 0;
            delayTimeMillis = 0;
        }

        Gfx.setFont(fontId);
        width = Gfx.stringWidth(buffer, bufferOffset);
        Gfx.setFont(fontIdInput);
        // The text must fit both pixel limits, in its own font and in fontIdInput; if not, the
        // character at cursor is removed again and the pending state ends.
        if ((width > windowBoundsMin) || (Gfx.stringWidth(buffer, bufferOffset) > windowBoundsMax)) {
            if (keyCode == 16)
                cursor--;
            buffer[bufferOffset + cursor] = 0;
            Gfx.setFont(fontId);
            width = Gfx.stringWidth(buffer, bufferOffset);
            delayTimeMillis = 0;
        }
        
        return true;
    }
    
    /* ---------- INIT NUMBER ---------- */
    public void initNumber(int fontId, byte[] buffer, int offset, int x, int y, int defaultValue, int start, int end, int step) {
        // The default is written into buffer without being checked against start and end; height
        // leaves one arrow sprite above and one below the digits.
        type = 11;
        posX = x;
        posY = y;
        this.fontId = fontId;
        Gfx.setFont(fontId);
        this.buffer = buffer;
        bufferOffset = offset;
        // write the default value to buffer
        setNumberString(defaultValue);
        sprite = Resources.loadSprite((short)43);
        cursorX = -1;
        height = Gfx.getFontHeight(fontId) + sprite.height*2;
        this.min = start;
        this.max = end;
        this.step = step;
    }
    
    /**
     * buffer needs room for the digits, a minus sign if negative, and the terminator, for example
     * 5 bytes for -150; width is measured with whatever font is current.
     */
    private void setNumberString(int value) {
        number = value;
        String s = Integer.toString(number);
        int l = s.length();
        for (int i = 0; i < l; i++)
            buffer[bufferOffset + i] = (byte)s.charAt(i);
        buffer[bufferOffset + l] = 0;
        width = Gfx.stringWidth(buffer, bufferOffset);
    }
    
    public int getNumberValue() {
        return number;
    }
    
    public void paintNumber(Graphics g) {
        // A temporary text widget draws the digits below the up arrow; it reads them as an offset
        // into Screen.textData.
        Widget label = new Widget();
        label.initText(buffer, bufferOffset, fontId, posX, posY + sprite.height);
        
        label.paint(g);
        
        // draw the arrows
        if (cursorX == -1)
            cursorX = posX + (width - sprite.width)/2;
        // An arrow shows only if one more step stays in range. Example: number 95, step 10, max
        // 100: 105 is over 100, so no up arrow.
        if (number+step <= max) {
            sprite.setPosition(cursorX, posY);
            sprite.setFrame(0);
            sprite.paint(g);
        }
        if (number-step >= min) {
            sprite.setPosition(cursorX, posY + height - sprite.height);
            sprite.setFrame(1);
            sprite.paint(g);
        }
    }
        
    private void updateNumber() {
            
    }
    
    /**
     * Codes 1 and 64 add a step and 2 and 4096 subtract one; a step that would leave min..max is
     * refused and the key is reported unused.
     */
    private boolean handleKeyNumber(int keyCode) {
        switch (keyCode) {
            case 1:
            case 64:
                if (number+step <= max) {
                    number += step;
                    setNumberString(number);
                    return true;
                }
                break;
            case 2:
            case 4096:
                if (number-step >= min) {
                    number -= step;
                    setNumberString(number);
                    return true;
                }
                break;
        }
        return false;
    }
}
