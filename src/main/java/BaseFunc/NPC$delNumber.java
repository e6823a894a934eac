package BaseFunc;

import javax.microedition.lcdui.Graphics;

public class NPC$delNumber {
    final NPC owner;
    private int startX;
    private int posY;
    private int offset;
    private int startTime;
    private long value;
    private byte kind;
    private byte mode;
    private byte frame;

    public NPC$delNumber(NPC owner, long value, byte kind, int x, int y, int offset, byte mode) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
        this.startX = x;
        this.posY = y;
        this.offset = offset;
        this.mode = mode;
        this.frame = 0;
        // The time is shifted down by 10 bits and masked to 28 bits, so it fits a non-negative
        // int.
        long l = GameSystem.currentTime;
        this.startTime = ((int) (l >> 10 & 268435455L));
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        String str;
        // Kind 100 is centred on startX and ignores the offsets. Other kinds show the absolute
        // value in the bitmap font picked by kind.
        if (this.kind == 100) {
            str = new StringBuffer("经验+").append(this.value).toString();
            int i = this.startX - (GameSystem.font.measureWidth(str) >> 1);
            Basic.drawOutlinedText(graphics, new StringBuffer("经验+").append(this.value).toString(), i, this.posY, 65535, 2, 0);
        } else {
            str = new StringBuffer().append(Math.abs(this.value)).toString();
            Basic.drawBitmapText(graphics, str, this.kind, this.startX - offsetX, this.posY - offsetY, 3);
        }
    }

    public final boolean update() {
        // frame is a byte: after 127 it wraps to negative, which makes the movement below run
        // again.
        this.frame = ((byte) (this.frame + 1));
        int i;
        if (this.frame < 20) {
            switch (this.mode) {
                case 1:
                    this.posY -= 3;
                    break;
                // Mode 2 jumps left by offset at frame 3, then steps back 2 at frame 6 while
                // rising. Mode 3 mirrors it to the right.
                case 2:
                    if (this.frame == 3) {
                        this.startX -= this.offset;
                    }
                    if (this.frame == 6) {
                        this.startX += 2;
                    }
                    this.posY--;
                    break;
                case 3:
                    if (this.frame == 3) {
                        this.startX += this.offset;
                    }
                    if (this.frame == 6) {
                        this.startX -= 2;
                    }
                    this.posY--;
                    break;
                case 4:
                    // Mode 4 bobs, moving down 2 for two frames and then up 2 for two.
                    if (this.frame % 4 < 2) {
                        this.posY += 2;
                    } else {
                        this.posY -= 2;
                    }
            }
        }
        i = (int) (GameSystem.currentTime >> 10 & 268435455L);
        if (i - this.startTime >= 3000) {
            i = 1;
        } else {
            i = 0;
        }
        // True while fewer than 25 frames have passed, or once 3000 shifted time units have
        // elapsed.
        return (this.frame < 25) || (i != 0);
    }
}
