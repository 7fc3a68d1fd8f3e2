package org.lorrarix.micro.game;

import java.util.Vector;

/**
 * A sprite is one animation state: a frame index, an offset, flags and its own hitbox and hurtbox
 * lists.
 */
public final class Sprite {
	private Frame[] frames; 
	public final short frameIndex; 
	public final int x, y;
	public long flags;
	public Object userData;
	
	private Vector hitBoxes;
	private Vector hurtBoxes;

	Sprite(short frameIndex, int x, int y, long flags, Object userData, Frame[] frames) {
		this.frameIndex = frameIndex;
		this.x = x;
		this.y = y;
		this.flags = flags;
		this.userData = userData;
		this.frames = frames;
		this.hitBoxes = new Vector();
		this.hurtBoxes = new Vector();
	}

   /**
    * Returns the Frame object representing the sprite's current displayed frame.
    * @return Frame object representing the sprite's current displayed frame.
    */
	public final Frame currentFrame() {
		// frameIndex must be a valid index into the frames array, or this throws.
		return frames[frameIndex];
	}
	
   /**
    * Adds a hitbox to the sprite object.  HitBox objects are used to test 
    * collisions between actors.  Hitboxes are axis-aligned rectangular collision regions
    */
	public final void addHitBox(HitBox h) {
		hitBoxes.addElement(h);
	}

   /**
    * Returns a HitBox object for the sprite.
    * @param index The index of the hitbox to retrieve.
    * @return HitBox object.
    */
	public final HitBox getHitBox(int index) {
		return (HitBox)hitBoxes.elementAt(index);
	}

   /**
    * Returns the number of hitboxes in the sprite.
    * @return Number of hitboxes in the sprite.
    */
   public final int hitBoxCount() {
      return hitBoxes.size();
   }
   
   /**
    * Adds a hurtbox to the sprite object.  HitBox objects are used to test 
    * collisions between actors.  Hurtboxes are axis-aligned rectangular collision regions
    */
	public final void addHurtBox(HitBox h) {
		hurtBoxes.addElement(h);
	}

   /**
    * Returns a HitBox object for the sprite.
    * @param index The index of the hurtbox to retrieve.
    * @return HitBox object.
    */
	public final HitBox getHurtBox(int index) {
		return (HitBox)hurtBoxes.elementAt(index);
	}

   /**
    * Returns the number of hurtboxes in the sprite.
    * @return Number of hurtboxes in the sprite.
    */
   public final int hurtBoxCount() {
      return hurtBoxes.size();
   }
   
	public final boolean equals(Object obj) {
		return Sprite.matches(this, obj);
	}
	
	/**
	 * Makes a copy of a sprite, duplicating its hitboxes and hurtboxes.
	 * @param original 	The Sprite to copy from.
	 * @return			A copy of the Sprite.
	 */
	public static final Sprite copy(Sprite original) {
		// The frames array and userData are shared with the original; only the box lists are
		// rebuilt with copied boxes.
		Sprite r = new Sprite(original.frameIndex,original.x,original.y,original.flags,original.userData, original.frames);
		int count = original.hitBoxes.size();
		for (int i=0; i<count; i++) {
			// Each box is copied so that changing a box on the copy leaves the original untouched.
			r.addHitBox(((HitBox)original.hitBoxes.elementAt(i)).copy());
		}
		count = original.hurtBoxes.size();
		for (int i=0; i<count; i++) {
			r.addHurtBox(((HitBox)original.hurtBoxes.elementAt(i)).copy());
		}
		return r;
	}

	/**
	 * Determines whether two sprites currently are in the same state.  This
	 * function takes hitbox/hurtbox differences into account.
	 * @param sprite1 		The first sprite.
	 * @param sprite2		The second sprite
	 * @return				Returns true if the two sprites are in the same state.
	 */
	static final boolean sameState(Sprite sprite1, Sprite sprite2) {
		// Unlike equals, this skips the frames, so two sprites over different frame sets can still
		// be in the same state.
		if ( (sprite1.frameIndex != sprite2.frameIndex) ||
			 (sprite1.x != sprite2.x) ||
			 (sprite1.y != sprite2.y) ||
			 (sprite1.flags != sprite2.flags) ||
			 (sprite1.hitBoxes.size() != sprite2.hitBoxes.size()) ||
			 (sprite1.hurtBoxes.size() != sprite2.hurtBoxes.size())
			) {
			return false;
		}
		int count = sprite1.hitBoxes.size();
		for (int i=0; i<count; i++) {
			// Boxes are compared in order, so the same boxes added in a different order count as
			// different.
			if (!sprite1.hitBoxes.elementAt(i).equals(sprite2.hitBoxes.elementAt(i))) {
				return false;
			}
		}
		count = sprite1.hurtBoxes.size();
		for (int i=0; i<count; i++) {
			if (!sprite1.hurtBoxes.elementAt(i).equals(sprite2.hurtBoxes.elementAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Used by equals; it also compares every frame, and returns false for null or non-Sprite
	 * objects.
	 */
	private static boolean matches(Sprite s1, Object obj) {
		Sprite s2;
		if (obj instanceof Sprite) {
			s2 = (Sprite)obj;
		} else {
			return false;
		}
		if ( (s1.frameIndex != s2.frameIndex) ||
			 (s1.x != s2.x) ||
			 (s1.y != s2.y) ||
			 (s1.flags != s2.flags) ||
			 (s1.hitBoxes.size() != s2.hitBoxes.size()) ||
			 (s1.hurtBoxes.size() != s2.hurtBoxes.size()) ||
			 (s1.frames.length != s2.frames.length)
			) {
			return false;
		}
		int count = s1.hitBoxes.size();
		for (int i=0; i<count; i++) {
			if (!s1.hitBoxes.elementAt(i).equals(s2.hitBoxes.elementAt(i))) {
				return false;
			}
		}
		count = s1.hurtBoxes.size();
		for (int i=0; i<count; i++) {
			if (!s1.hurtBoxes.elementAt(i).equals(s2.hurtBoxes.elementAt(i))) {
				return false;
			}
		}
		for (int i=0; i<s1.frames.length; i++) {
			if (!s1.frames[i].equals(s2.frames[i])) {
				return false;
			}
		}
		return true;
	}
}
