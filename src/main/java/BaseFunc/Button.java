/*
 * Draws a clickable button panel each frame and, in the same pass, turns a release inside its
 * bounds into the shared Panel.pressedCode. The constructors fix three frame values: one for the
 * idle look, one for the selected or touched look and one for the disabled look. drawContent picks
 * one of them, paints the strip, then lays out the text with an optional icon, widening the button
 * when the caption does not fit. Width and position changes are written back into the fields and
 * insets, so they carry into later frames.
 */
package BaseFunc;

import IxviLix.MainCanvas;

import javax.microedition.lcdui.Graphics;

public class Button extends Panel {
    /**
     * When true, each release inside the bounds flips selected, making this a toggle button.
     */
    boolean pressed;
    boolean selected;
    boolean enabled;
    short iconIndex;
    /**
     * Frame value drawn while the button is selected or touched; it is passed in the same place as
     * borderStyle, not used as a width.
     */
    int selectedWidth;
    /**
     * Frame value drawn while the button is disabled.
     */
    int normalWidth;
    // label shown instead of caption while selected; height set by the constructors
    String selectedLabel;
    int defaultHeight;

 public Button(int controlId) {
  this.styleFlags = 8;
  this.pressed = false;
  this.selected = false;
  this.enabled = true;
  this.iconIndex = -1;
  this.caption = "按钮";
  this.controlId = controlId;
  this.borderStyle = 23;
  this.selectedWidth = 27;
  this.normalWidth = 29;
  this.focusable = false;
  this.height = 22;
  this.defaultHeight = 22;
 }

 /**
  * altStyle sets the idle and highlighted frames both to 25; the disabled frame stays 29 either
  * way.
  */
 public Button(int controlId, boolean altStyle) {
  this.styleFlags = 8;
  this.pressed = false;
  this.selected = false;
  this.enabled = true;
  this.iconIndex = -1;
  this.caption = "按钮";
  this.controlId = controlId;
  if (altStyle) {
   this.borderStyle = 25;
   this.selectedWidth = 25;
   this.normalWidth = 29;
  } else {
   this.borderStyle = 23;
   this.selectedWidth = 27;
   this.normalWidth = 29;
  }
  this.focusable = false;
  this.height = 22;
  this.defaultHeight = 22;
 }

 @Override
 public final void setBounds(int x, int y, int width, int height) {
  this.posX = x;
  this.posY = y;
  this.width = width;
  this.height = height;
  // Insets cover the whole button, so they have to be reset whenever the size changes, as
  // drawContent also does.
  setInsets(0, 0, this.width, this.height);
 }

 @Override
 protected final void drawContent(Graphics graphics, int i, boolean handleInput) {
  if (this.visible && (this.styleFlags & 8) > 0) {
   int frame = this.borderStyle;
   String str = this.caption;
   if (this.enabled) {
    // The touch highlight needs handleInput and no drag; the hit box spans posY to posY+height-1,
    // so the bottom row is left out.
    if (this.selected || (handleInput && this.enabled && !MainCanvas.moved && MainCanvas.isTappedIn(this.posX, this.posY, this.posX + this.width, (this.posY + this.height) - 1))) {
     frame = this.selectedWidth;
     if (this.selected && this.selectedLabel != null) {
      str = this.selectedLabel;
     }
    }
    if (handleInput && MainCanvas.releasedIn(this.posX, this.posY, this.posX + this.width, (this.posY + this.height) - 1)) {
     if (this.enabled) {
      // A release inside the box publishes this button's controlId through the static
      // Panel.pressedCode.
      Panel.pressedCode = this.controlId;
      // toggle buttons flip their selection on every click
      if (this.pressed) {
       this.selected = !this.selected;
      }
     } else {
      Panel.pressedCode = 0;
     }
    }
   } else {
    frame = this.normalWidth;
   }
   // style bit 16 suppresses the background strip
   if ((this.styleFlags & 16) == 0) {
    BigUIGame.drawTiledStrip(graphics, this.posX, this.posY, this.width, frame, 0);
   }
   int textWidth = Basic.measureWidth(str);
   // The strip above was drawn at the old width; here the button grows and recentres, e.g. width
   // 60 and text 80 move posX left by 10 and set width to 86.
   if (textWidth > this.width) {
    this.posX -= (textWidth - this.width) >> 1;
    this.width = textWidth + 6;
    setInsets(0, 0, this.width, this.height);
   }
   // Left edge that centres the text: width 86, text 80 and posX 90 give textX 93.
   int textX = ((this.width - textWidth) >> 1) + this.posX;
   if (this.iconIndex >= 0) {
    if (frame == this.selectedWidth && (this.styleFlags & 16) > 0) {
     textX += 2;
    }
    int iconWidth = GameSystem.getIconWidth();
    if (this.width == textWidth) {
     this.posX -= iconWidth >> 1;
     this.width += iconWidth;
     setInsets(0, 0, this.width, this.height);
    }
    // Icon and text are centred as a pair, e.g. textX 100 and icon width 20 give iconX 90 and put
    // the text at 110.
    int iconX = textX - (iconWidth >> 1);
    GameSystem.drawIcon(graphics, this.iconIndex, iconX, this.posY + (this.height >> 1), 6, false);
    textX = iconX + iconWidth;
   } else if ((this.styleFlags & 16) != 0) {
    if (this.iconIndex == -1) {
     GameSystem.commonIcons.drawFrameAligned(graphics, 5, textX, this.posY + (this.height >> 1), 3, 0);
     textX += 40;
    }
    if (this.iconIndex == -2) {
     if (this.enabled) {
      GameSystem.buttonIcons.drawFrameAligned(graphics, 72, textX, this.posY + (this.height >> 1), 3, 0);
     } else {
      GameSystem.buttonIcons.drawFrameAligned(graphics, 74, textX, this.posY + (this.height >> 1), 3, 0);
     }
     textX += 30;
    }
    if (this.iconIndex == -3) {
     if (this.enabled) {
      GameSystem.buttonIcons.drawFrameAligned(graphics, 73, textX, this.posY + (this.height >> 1), 3, 0);
     } else {
      GameSystem.buttonIcons.drawFrameAligned(graphics, 75, textX, this.posY + (this.height >> 1), 3, 0);
     }
     textX += 30;
    }
   }
   Basic.drawTextWithFlags(graphics, str, textX, this.posY + (this.height >> 1), this.width, 6);
   if (this.forceBackdrop || (GameSystem.highlightEnabled && Panel.markMode == -1 && Panel.markColor == this.controlId)) {
                // The clip is widened to the whole screen first so an earlier clip cannot cut off
                // the focus frame.
                graphics.setClip(0, 0, GameSystem.screenWidth, GameSystem.screenHeight);
                GameSystem.drawFocusFrame(graphics, this.posX, this.posY, this.width, this.height);

   }
  }
 }

}
