/*
 * Loads a layered tile map from a zipped binary stream and then handles its layers as a group.
 * readScene checks a five-byte signature and reads the shared tile sizes and scene data. Then, for
 * each layer, it reads an optional tile grid, entities, hit boxes and hurt boxes into a Stage, in
 * that fixed stream order. The other methods loop over the layers in array order to load images,
 * find a layer by name, reset, or paint.
 */
package org.lorrarix.micro.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.lorrarix.micro.zip.UnzipInputStream;
import unnamed.RolePlayingCanvas;

public final class Scene
{
	public final int		width, height;
	public final Stage[]	layers;
	public Object			data;

	private Scene(Object data, short tilesWide, short tilesHigh, short tileWidth, short tileHeight, int tileArrangement, Stage[] layers)
	{
		this.data = data;
		this.layers = layers;
		// Pixel size is tile count times tile size; both factors are shorts, so the int product
		// cannot overflow (40 tiles of 16 pixels give 640).
		this.width = tilesWide * tileWidth;
		this.height = tilesHigh * tileHeight;
	}

	public static final Scene load(String path, AnimationData data, RolePlayingCanvas engine) throws IOException, IllegalArgumentException
	{
		return loadResource(path, data, engine, null);
	}

	public static final Scene loadResource(String path, AnimationData data, RolePlayingCanvas engine, StringResolver resolver) throws IOException, IllegalArgumentException
	{
		// Class.getResourceAsStream resolves relative names against this package, so path
		// must start with "/".
		return readScene(Scene.class.getResourceAsStream(path), data, engine, resolver);
	}

	public static final Scene readScene(InputStream stream, AnimationData data, RolePlayingCanvas engine, StringResolver resolver) throws IOException, IllegalArgumentException
	{
		DataInputStream dis = new DataInputStream(new UnzipInputStream(stream));
		try
		{
			// The first and fifth signature bytes are compared unsigned; && stops reading at the
			// first mismatch, which then throws.
			if (((dis.readByte() & 0xFF) == 0x88) && //
					dis.readByte() == 0x4D && dis.readByte() == 0x41 && dis.readByte() == 0x50 && //
					((dis.readByte() & 0xFF) == 0x05))
			{
				// A flag read and discarded so that the fields after it line up.
				dis.readBoolean();
				int tileArrangement = dis.readInt();
				short tileWidth = dis.readShort(), tileHeight = dis.readShort();
				// Without a resolver the raw string is kept as sceneData. The same rule applies to
				// every string read below.
				Object sceneData = (resolver == null) ? dis.readUTF() : resolver.resolve(dis.readUTF());
				// The layer count is an unsigned byte, so 0 to 255 layers, and every layer shares
				// the same tile grid size.
				Stage[] layers = new Stage[dis.readByte() & 0xFF];
				short tilesWide = dis.readShort(), tilesHigh = dis.readShort();
				String name;
				short[][] tiles;
				Stage stage;
				for (int j = 0, l1 = layers.length; j < l1; j++)
				{
					name = dis.readUTF();
					if (dis.readBoolean())
					{
						tiles = new short[tilesHigh][tilesWide];
					}
					else
					{
						tiles = null;
					}
					if (tiles != null)
					{
						// The last argument is true only for the first layer.
						stage = new Stage(tiles, tilesWide, tilesHigh, tileWidth, tileHeight, name, tileArrangement, j == 0);
						// Tiles follow row by row, y outer and x inner, as tilesHigh × tilesWide
						// shorts.
						for (int y = 0; y < tilesHigh; y++)
						{
							for (int x = 0; x < tilesWide; x++)
							{
								stage.setTile(x, y, dis.readShort());
							}
						}
					}
					else
					{
						stage = new Stage(tilesWide, tilesHigh, tileWidth, tileHeight, name, tileArrangement, j == 0);
					}
					short totalEntities = dis.readShort();
					for (int k = 0; k < totalEntities; k++)
					{
						Entity entity;
						// Without animation data each entity becomes a StaticImage; with it, an
						// Actor gets its own copy of the clip picked by the index read first, then
						// its position.
						if (data == null)
						{
							entity = new StaticImage(dis.readShort(), dis.readInt(), dis.readInt());
						}
						else
						{
							entity = new Actor(Animator.copy(data.clips[dis.readShort()]), dis.readInt(), dis.readInt());
						}
						entity.userData = dis.readBoolean() ? ((resolver == null) ? dis.readUTF() : resolver.resolve(dis.readUTF())) : null;
						// All of the entity's fields are read before processEvent, so dropping it
						// (null) or replacing it keeps the stream in step; with no engine, every
						// entity is added.
						if (engine == null || (entity = engine.processEvent(entity)) != null)
						{
							stage.addEntity(entity);
						}
					}
					// Hit boxes always carry a string, while the hurt boxes below have a flag
					// before an optional one.
					short totalCollisionBoxes = dis.readShort();
					for (int k = 0; k < totalCollisionBoxes; k++)
					{
						stage.addHitBox(new HitBox(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), (resolver == null) ? dis.readUTF() : resolver.resolve(dis.readUTF())));
					}
					totalCollisionBoxes = dis.readShort();
					for (int k = 0; k < totalCollisionBoxes; k++)
					{
						stage.addHurtBox(new HitBox(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), (dis.readBoolean() ? ((resolver == null) ? dis.readUTF() : resolver.resolve(dis.readUTF())) : null)));
					}
					layers[j] = stage;
				}
				return new Scene(sceneData, tilesWide, tilesHigh, tileWidth, tileHeight, tileArrangement, layers);
			}
			else
			{
				throw new IllegalArgumentException("场景数据不正确。");
			}
		}
		finally
		{
			try
			{
				// Errors from closing are ignored, so they cannot replace the returned scene or
				// the exception already thrown.
				dis.close();
			}
			catch (IOException ex)
			{
			}
		}
	}

	public final void loadImages(Image[] images)
	{
		for (int i = 0; i < this.layers.length; i++)
		{
			this.layers[i].loadImages(images);
		}
	}

	/**
	 * Returns the first layer with an equal name, or null if none matches, which includes a null
	 * name.
	 */
	public final Stage findLayer(String name)
	{
		for (int i = 0; i < this.layers.length; i++)
		{
			if (this.layers[i].name.equals(name))
			{
				return this.layers[i];
			}
		}
		return null;
	}

	public final void reset()
	{
		for (int i = 0; i < this.layers.length; i++)
		{
			this.layers[i].reset();
		}
	}

	/**
	 * Each layer's overlay is painted right after that layer, before the next layer's tiles.
	 */
	public final void paint(Graphics g, Image[] images, int offsetX, int offsetY, int screenX, int screenY, int screenWidth, int screenHeight, boolean fullScreen)
	{
		for (int i = 0; i < this.layers.length; i++)
		{
			this.layers[i].paint(g, images, offsetX, offsetY, screenX, screenY, screenWidth, screenHeight, fullScreen);
			this.layers[i].paintOverlay(g, offsetX, offsetY, screenX, screenY, screenWidth, screenHeight);
		}
	}
}
