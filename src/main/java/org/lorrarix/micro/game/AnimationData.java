/*
 * Decodes a compressed binary animation stream into a region table, pose frames built over that
 * table, and named clips whose sprites carry hit and hurt boxes. read does all the decoding, and
 * both load overloads open a class resource and pass it to read. An optional StringResolver turns
 * layer and content names into objects as they are read. The resulting instance offers clip lookup
 * by name, a check for whether a given image is used, content equality, and a copy that duplicates
 * only the clips.
 */
package org.lorrarix.micro.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lorrarix.micro.zip.UnzipInputStream;

/**
 * Animation data structure
 */
public final class AnimationData {

    /**
     * Frame poses data.
     *
     * @invariants poses != null
     */
    public final Frame [] poses;

    /**
     * Clips of animation.
     *
     * @invariants clips != null
     */
    public final Animator [] clips;

    /**
     * Image regions of the poses; each row holds an image index, a source x and y, a width and a
     * height.
     *
     * @invariants regions != null
     */
    private final int [] [] regions;

    /** Create animation data structure */
    private AnimationData(final Frame [] poses,
            final Animator [] clips, final int [] [] regions) {
        this.poses = poses;
        this.clips = clips;
        this.regions = regions;
    }

    public static final AnimationData load(final String resource)
            throws IOException, IllegalArgumentException {
        // With a null resolver, layer and content names are kept as the raw strings read from the
        // stream.
        return load(resource, null);
    }

    public static final AnimationData load(final String resource,
            final StringResolver resolver)
            throws IOException, IllegalArgumentException {
        return read(AnimationData.class.getResourceAsStream(resource),
                resolver);
    }

    public static final AnimationData read(final InputStream in,
            final StringResolver resolver)
            throws IOException, IllegalArgumentException {

        // Every read goes through the unzipping stream, and DataInputStream reads multi-byte
        // values big-endian, so the order of reads below defines the file layout and cannot be
        // rearranged.
        final DataInputStream input
                = new DataInputStream(new UnzipInputStream(in));

        // The finally block closes the stream on success and on failure alike, and a close error
        // is swallowed so it cannot hide the result or the exception already thrown.
        try {
            // read and check identifier
            if ((input.readByte() & 0xff) != 136 || input.readByte() != 65
                    || input.readByte() != 78 || input.readByte() != 84
                    || (input.readByte() & 0xff) != 2) {
                // A mismatch in any of the five leading bytes rejects the stream before anything
                // else is read; the first byte is masked with 0xff because readByte is signed and
                // 136 would otherwise never match.
                throw new IllegalArgumentException("动画数据不正确。");
            }

            // skip two optional shorts
            if (input.readBoolean()) {
                // These two shorts are read and discarded only to keep the stream position aligned
                // with the following data.
                input.readShort();
                input.readShort();
            }

            // read regions data
            final int [] [] regions = new int [input.readShort()] [5];
            for (int i = 0; i < regions.length; ++i) {
                // Each region row is a short widened to int followed by four ints; the rows
                // allocated with the table are replaced by these fresh arrays.
                regions [i] = new int [] {input.readShort(), input.readInt(),
                        input.readInt(), input.readInt(), input.readInt()};
            }

            // read poses data
            final Frame [] poses = new Frame [input.readShort()];
            for (int i = 0; i < poses.length; ++i) {

                // read placements data
                final int [] [] placements = new int [input.readShort()] [4];
                for (int j = 0; j < placements.length; ++j) {
                    // Each placement is a short, two ints and a signed byte, all stored as ints,
                    // so a byte of 0xFF becomes -1.
                    placements [j] = new int [] {input.readShort(),
                            input.readInt(), input.readInt(),
                            input.readByte()};
                }

                // Every frame receives the same regions table reference, so the table is shared by
                // all poses.
                poses [i] = new Frame(regions, placements);
            }

            // read clips data
            final Animator [] clips = new Animator [input.readShort()];
            for (int i = 0; i < clips.length; ++i) {

                final String name = input.readUTF();

                // A false flag yields a null layer without reading a string; otherwise the name is
                // read and resolved only when a resolver is present.
                final Object layer = input.readBoolean() ? resolver == null
                        ? input.readUTF() // raw layer name
                        : resolver.resolve(input.readUTF()) // resolved layer
                        : null; // no layer provided

                // read animation play-list
                final Sprite [] sprites = new Sprite[input.readShort()];

                // Each sprite reads a short, two ints, a long and an optional content name, and it
                // receives the whole poses array.
                for (int j = 0; j < sprites.length; ++j) {

                    // read sprite pose data
                    sprites[j] = new Sprite(
                            input.readShort(), input.readInt(),
                            input.readInt(), input.readLong(),
                            input.readBoolean()
                                ? resolver == null
                                    ? input.readUTF() // raw content name
                                    : resolver.resolve(input.readUTF())
                                    // resolved content
                                : null, // no content
                            poses);

                    // read hitboxes
                    final short hitBoxes = input.readShort();
                    for (int k = 0; k < hitBoxes; ++k) {
                        // Box offsets are stored relative to the sprite and made absolute here;
                        // for example, a stored x of 4 on a sprite at x 10 gives 14. The name of a
                        // hitbox is optional and follows a flag.
                        sprites[j].addHitBox(new HitBox(
                                input.readInt() + sprites[j].x,
                                input.readInt() + sprites[j].y,
                                input.readInt(), input.readInt(),
                                input.readBoolean() ? input.readUTF() : null));
                    }

                    // read hurtboxes
                    final short hurtBoxes = input.readShort();
                    for (int k = 0; k < hurtBoxes; ++k) {
                        // Hurtboxes always read a name, with no presence flag, unlike hitboxes.
                        sprites[j].addHurtBox(new HitBox(
                                input.readInt() + sprites[j].x,
                                input.readInt() + sprites[j].y,
                                input.readInt(), input.readInt(),
                                input.readUTF()));
                    }
                }

                // create animation clip
                clips[i] = new Animator(sprites, name, layer,
                        -1,
                        (short) 0, poses, null);
            }

            return new AnimationData(poses, clips, regions);
        } finally {
            try {
                input.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Scans linearly and returns the first clip whose name equals the argument, or null when none
     * matches.
     */
    public final Animator findClip(final String name) {
        for (int i = 0; i < clips.length; ++i) {
            if (clips[i].name.equals(name)) {
                return clips[i];
            }
        }
        return null;
    }

    /**
     * Returns true as soon as any region row's first entry, its image index, matches the argument.
     */
    public final boolean usesImage(final int imageIndex) {
        for (int i = 0; i < regions.length; ++i) {
            if (regions[i][0] == imageIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equality compares poses and clips only; region tables are not compared. hashCode is not
     * overridden.
     */
    public final boolean equals(final Object other) {
        return contentEquals(this, other);
    }

    /**
     * Clips are copied one by one while poses and regions stay shared with the source, so they must
     * not be changed through either instance.
     */
    public static final AnimationData copy(final AnimationData data) {
        final Animator [] copy = new Animator [data.clips.length];
        for (int i = 0; i < copy.length; ++i) {
            copy[i] = Animator.copy(data.clips[i]);
        }

        return new AnimationData(data.poses, copy, data.regions);
    }

    private static boolean contentEquals(
            final AnimationData instance, final Object other) {
        // A null argument fails instanceof, so it falls through to false.
        if (other instanceof AnimationData) {
            final AnimationData data = (AnimationData) other;
            // Comparing lengths first keeps the index loops below within both arrays.
            if (instance.poses.length != data.poses.length
                    || instance.clips.length != data.clips.length) {
                return false;
            }
            for (int i = 0; i < instance.poses.length; ++i) {
                if (!instance.poses[i].equals(data.poses[i])) {
                    return false;
                }
            }
            for (int i = 0; i < instance.clips.length; ++i) {
                // Clips are compared with Animator.contentEquals rather than equals.
                if (!Animator.contentEquals(
                        instance.clips[i], data.clips[i])) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
