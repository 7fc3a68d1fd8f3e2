/*
 * Writes a small zlib map file by hand and reads it back through Scene.readScene. The stream holds
 * a header with its version byte, the tile size, a data string, the layer count and the map size
 * in tiles. After that come a tiled ground layer and an object layer with one image entity, one
 * hit box and one hurt box. Version 5 is read, while version 4 is refused with
 * IllegalArgumentException.
 */
package org.lorrarix.micro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class SceneTest {

    /** A zlib stream of a 2 x 1 map of 16 x 8 tiles: a tiled ground and an object layer. */
    private static ByteArrayInputStream file(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes));
        // Four header bytes and then the version byte; only this last byte differs between the
        // accepted and the rejected stream.
        out.write(new byte[] {(byte) 0x88, 'M', 'A', 'P', (byte) version});
        out.writeBoolean(false); out.writeInt(0); out.writeShort(16); out.writeShort(8);
        // Data string, 2 layers, and a map of 2 x 1 tiles.
        out.writeUTF("村口"); out.writeByte(2); out.writeShort(2); out.writeShort(1);
        // The ground layer is marked tiled, so tile indices follow its name instead of entities.
        out.writeUTF("ground"); out.writeBoolean(true); out.writeShort(0); out.writeShort(1);
        out.writeShort(0); out.writeShort(0); out.writeShort(0);
        out.writeUTF("object"); out.writeBoolean(false);
        out.writeShort(1); // image 1 at (5, 6) with its tag
        out.writeShort(1); out.writeInt(5); out.writeInt(6); out.writeBoolean(true); out.writeUTF("hero");
        // A hit box's string is written with no flag in front of it, while the hurt box below is
        // preceded by a boolean; the two are laid out differently.
        out.writeShort(1); // a hit box, its string always there
        out.writeInt(1); out.writeInt(2); out.writeInt(3); out.writeInt(4); out.writeUTF("");
        out.writeShort(1); // a hurt box without string
        out.writeInt(0); out.writeInt(0); out.writeInt(9); out.writeInt(9); out.writeBoolean(false);
        out.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void readsTheLayersWithTheirEntitiesAndBoxes() throws IOException {
        Scene scene = Scene.readScene(file(5), null, null, null);
        // Pixel size is tiles times tile size: 2 x 16 = 32 wide, 1 x 8 = 8 high.
        assertEquals(32, scene.width);
        assertEquals(8, scene.height);
        assertEquals("村口", scene.data);
        Stage objects = scene.findLayer("object");
        // findLayer hands back the very object held in layers[1], and the image entry becomes a
        // StaticImage.
        assertTrue(objects == scene.layers[1] && objects.getEntity(0) instanceof StaticImage);
        assertEquals("hero", objects.getEntity(0).userData);
        assertEquals(4, objects.getHitBox(0).height);
        assertEquals(9, objects.getHurtBox(0).width);
        // With its flag false, the hurt box has null userData, unlike the hit box, whose string
        // was empty.
        assertNull(objects.getHurtBox(0).userData);
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsABadHeader() throws IOException {
        Scene.readScene(file(4), null, null, null);
    }
}
