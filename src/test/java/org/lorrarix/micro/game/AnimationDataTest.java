package org.lorrarix.micro.game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class AnimationDataTest {

    /** A zlib stream of one region, one pose and one clip with one sprite. */
    private static ByteArrayInputStream file(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes));
        // Header: a leading byte, the tag ANT and a version byte. Version 2 is read here and
        // version 3 is rejected by rejectsBadHeader.
        out.write(new byte[] {(byte) 0x88, 'A', 'N', 'T', (byte) version});
        out.writeBoolean(false);
        out.writeShort(1); // region: image 0, 8 x 6
        out.writeShort(0); out.writeInt(0); out.writeInt(0); out.writeInt(8); out.writeInt(6);
        out.writeShort(1); // pose with one part
        out.writeShort(1); out.writeShort(0); out.writeInt(0); out.writeInt(0); out.writeByte(0);
        out.writeShort(1); // clip without layer, one sprite at (3, 4)
        out.writeUTF("淡入"); out.writeBoolean(false); out.writeShort(1);
        out.writeShort(0); out.writeInt(3); out.writeInt(4); out.writeLong(0);
        out.writeBoolean(true); out.writeUTF("hit()");
        out.writeShort(1); // hit box at (1, 1) without name
        out.writeInt(1); out.writeInt(1); out.writeInt(2); out.writeInt(2); out.writeBoolean(false);
        out.writeShort(0);
        out.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void readsClipWithItsSprite() throws IOException {
        // file(2) builds the accepted version. The clip is found by the name written with
        // writeUTF.
        Sprite sprite = AnimationData.read(file(2), null).findClip("淡入").frames[0];
        assertEquals(3, sprite.x);
        assertEquals("hit()", sprite.userData);
        // The frame is the one region written above, 8 wide and 6 high.
        assertEquals(6, sprite.currentFrame().height);
        // The box was written at x 1 and the sprite sits at x 3, so the box read back lies at 3 +
        // 1 = 4.
        assertEquals(4, sprite.getHitBox(0).x); // box offsets are relative to the sprite
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsBadHeader() throws IOException {
        AnimationData.read(file(3), null);
    }
}
