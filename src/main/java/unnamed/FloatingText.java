package unnamed;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.engine.Layout;
import org.lorrarix.micro.util.GameUtil;

/**
 * Floating number or text that is thrown sideways and upward, then falls
 * back under gravity.
 */
public final class FloatingText {

    public int offsetX;
    private int kind;
    private int frame;           // 数字对应帧
    private int baseX;           // 目标X
    private int baseY;           // 目标Y
    private int posX;            // 数字当前X
    private int posY;            // 数字当前Y
    private int endY;            // 数字的终点Y
    private int velX;            // 横向速度
    private int velY;            // 竖向速度
    private String text;
    private Layout screen;

    public FloatingText(int kind, int direction, int frame, int offsetX, int baseX, int baseY) {
        this.kind = kind;
        this.frame = frame;
        this.offsetX = offsetX;
        this.baseX = baseX;
        this.baseY = baseY;
        this.screen = Layout.getInstance();
        this.velX = direction == 1 ? -GameUtil.random(Share.cfgNumberMinSpeedX, Share.cfgNumberMaxSpeedX)
                : direction == 2 ? GameUtil.random(Share.cfgNumberMinSpeedX, Share.cfgNumberMaxSpeedX) : 0;
        this.velY = Share.cfgNumberSpeedY;
        // posY is still 0 here, so endY is 0: the text rises from its base and is dropped once it
        // falls back below it.
        this.endY = this.posY;
    }

    public FloatingText(int kind, int direction, String text, int offsetX, int baseX, int baseY) {
        this.kind = kind;
        this.text = text;
        this.offsetX = offsetX;
        this.baseX = baseX;
        this.baseY = baseY;
        this.screen = Layout.getInstance();
        this.velX = direction == 1 ? -GameUtil.random(Share.cfgNumberMinSpeedX, Share.cfgNumberMaxSpeedX)
                : direction == 2 ? GameUtil.random(Share.cfgNumberMinSpeedX, Share.cfgNumberMaxSpeedX) : 0;
        this.velY = Share.cfgNumberSpeedY;
        this.endY = this.posY;
    }

    /** Advances the floating text for one frame. Returns false once it has fallen below its end Y. */
    public final boolean update() {
        this.posX += this.velX;
        // velY is upward speed; cfgNumberAccelY is added each frame: gravity only when
        // negative.
        this.posY -= this.velY;
        this.velY += Share.cfgNumberAccelY;
        if (this.posY > this.endY) {
            return false;
        }
        return true;
    }

    /** Draws the floating text or number onto the given graphics context. */
    public final void draw(Graphics g, int scrollX, int scrollY, BattleMenu menu) {
        // Kind 3 is drawn as outlined text; every other kind is drawn as a number.
        if (this.kind == 3) {
            g.setColor(16777215);
            g.setClip(0, 0, this.screen.width, this.screen.height);
            Layout.drawOutlinedString(g, 0, this.text, this.baseX + scrollX + this.posX, this.baseY + scrollY + this.posY, 17);
            return;
        }
        menu.drawNumberValue(g, this.baseX + scrollX + this.posX, this.baseY + scrollY + this.posY, this.frame, this.kind);
    }
}
