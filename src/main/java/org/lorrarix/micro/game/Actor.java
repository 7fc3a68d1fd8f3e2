/*
 * Gives an entity animation and collision behaviour, both driven by the current sprite of its
 * Animator. Each update runs the listener's script for that sprite's user data and then advances
 * the animator. Painting and hit tests also read the current sprite. Collision checks place this
 * actor's hit boxes at a position and compare them with either the hit boxes or the hurt boxes of
 * a Stage and of other actors. Every overlapping box that carries user data is reported to a
 * HitListener. The overridable hooks isBlockedBy, ignores and canBePushedBy let subclasses filter
 * which actors are tested or scripted.
 */
package org.lorrarix.micro.game;

import javax.microedition.lcdui.Graphics;

import org.lorrarix.micro.util.GameUtil;

public class Actor extends Entity {
   /**
    * May be null; every method that reads it then skips drawing, scripting and collision, and hit
    * tests report false.
    */
   private Animator animator;
   
   /**
    * Receives sprite scripts during update; when null, update runs no scripts but still advances
    * the animator.
    */
   private HitListener listener;
   
   public Actor(Animator a, int x, int y) {
      super(x,y);
      setAnimator(a);
   }
   
   public final void setListener(HitListener l) {
      listener = l;
   }
   
   public final HitListener getListener() {
      return listener;
   }
   
   /**
    * Resetting on assignment makes the animator start from its reset state rather than wherever it
    * was left; a null animator is stored without a reset.
    */
   public final void setAnimator(Animator a) {
      animator = a;
      if (a!= null) {
         a.reset();
      }
   }
   
   public final Animator getAnimator() {
      return animator;
   }
      
   /**
    * When this actor is the one being tested against, returning true for the moving actor makes
    * its hit boxes be skipped entirely in non-attack checks; the default skips nothing.
    */
   public boolean isBlockedBy(Actor entity) {
	   return false;
   }
   
   /**
    * Consulted only in non-attack checks after an overlap is found: returning true still counts
    * the overlap but suppresses this actor's hit-box script.
    */
   public boolean canBePushedBy(Actor a) {
	   return false;   
   }
   
   /**
    * In attack checks, returning true excludes this actor's hurt boxes from being tested against
    * the given attacker.
    */
   public boolean ignores(Actor a) {
	   return false;  
   }
   
   public final boolean isSolid(Actor a) {
	   return true;
   }
    
	/**
	 * The script for the current sprite runs before advance, so it sees the sprite that was on
	 * screen; returns true in every case.
	 */
	public boolean update() {
	   if (animator!= null) {
	      if (listener != null) {
	         Sprite current = animator.currentSprite();
	         if (current != null && current.userData != null) {
	            listener.runScript(current.userData, this);
	         }
	      }
	      animator.advance();
	   }
	   return true;
	}
	
	/**
	 * The current frame's bounds are shifted by both the sprite's own offset and the given
	 * position before testing them against the clip rectangle.
	 */
	public boolean hitTest(int x, int y, int clipX, int clipY, int clipW, int clipH) {
	   if (animator != null) {
	      Sprite current;
	      if ((current = animator.currentSprite()) != null) {  
	         return current.currentFrame().intersects(current.x + x, current.y + y, 
	            clipX, clipY, clipW, clipH);
	      }
	   }
	   return false;	
	}
	
	public void paint(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
	   if (animator != null) {
	      animator.paint(g, this.getImages(), x,y, clipX, clipY, clipW, clipH, this.getRenderer());
	   }
	}
	
	/**
	 * Tests from the actor's current position, using the hit boxes of its current sprite.
	 */
	public final boolean checkCollision(Stage s, boolean attackBoxes, boolean skipStageHitBoxes, boolean skipActors, HitListener l) {
      return collide(getX(),getY(), this,s,attackBoxes,skipStageHitBoxes,skipActors,l);   
   }

	public final boolean checkCollisionWith(Actor actor, boolean attackBoxes, HitListener l) {
      return collideActors(getX(),getY(), this,actor,attackBoxes,l);   
   }

   /**
    * Each hit box is shifted by x and y only, not by the sprite's offset, and the first box that
    * overlaps the rectangle returns true. Example: at (10, 20), a box at (2, -8) sized 4 by 8 is
    * tested as the rectangle at (12, 12) sized 4 by 8.
    */
   public final boolean overlapsHitBoxes(int x, int y, int clipX, int clipY, int clipW, int clipH) {
	   if (animator != null) {
	      Sprite current = animator.currentSprite();
	      if (current != null) {
	         int hitBoxCount = current.hitBoxCount();
	         HitBox b;
	         for (int i=0; i<hitBoxCount; i++) {
	            b = current.getHitBox(i);
	            if (GameUtil.overlaps(x + b.x, b.width, clipX, clipW) &&
	                GameUtil.overlaps(y + b.y, b.height, clipY, clipH)) {
	               return true;
	            }
	         }
	         return false;
	      }
	   }
	   return false;
	}  

	/**
	 * Does not stop at the first overlap: every overlapping box is visited so each one with user
	 * data fires its script, and result records whether any overlapped. Stage boxes are used as
	 * absolute coordinates, while another actor's boxes are shifted by that actor's position.
	 */
	private static boolean collide(int x, int y, Actor collide, Stage s, boolean attackBoxes, boolean skipStageHitBoxes, 
                                  boolean skipActors,
                                  HitListener l) {
      boolean result = false;
      // Attack mode tests the moving actor's hit boxes against hurt boxes; otherwise against hit
      // boxes.
      if (attackBoxes) {
         HitBox h;
         Entity e;
         Actor a;
         Animator anim;
         Sprite sprite;
         if (!skipStageHitBoxes) {
            int count = s.hurtBoxCount();
            for (int i=0; i<count; i++) {
               h = s.getHurtBox(i);
               if (collide.overlapsHitBoxes(x, y, h.x, h.y, h.width, h.height)) {
                  if (l != null && h.userData != null) {
            	     // Stage box scripts receive the stage as their target, while actor box
            	     // scripts receive that actor.
            	     l.runScript(h.userData, s);
                  }
            	  result = true;
               }
            }
         }
         if (!skipActors) {
            int count = s.entityCount();
            for (int i=0; i<count; i++) {
               e = s.getEntity(i);
               // Skips the moving actor so it never collides with its own boxes.
               if (e == collide) {
                  continue;
               } else if (e instanceof Actor) {
                  a = (Actor)e;
                  if ((anim = a.getAnimator()) != null && 
                   ((sprite = anim.currentSprite())) != null && !a.ignores(collide)) {
                     int hurtBoxCount = sprite.hurtBoxCount();
                     for (int j=0; j<hurtBoxCount; j++) {
                        h = sprite.getHurtBox(j);
                        if (collide.overlapsHitBoxes(x, y, e.getX() + h.x, e.getY() + h.y, h.width, h.height)) {
                           if (l != null && h.userData != null) { 
                        	   l.runScript(h.userData, a);
                           }
                           result = true;
                        }
                     }
                  }
               }
            }
         }
      } else {
         HitBox h;
         Entity e;
         Actor a;
         Animator anim;
         Sprite sprite;
         if (!skipStageHitBoxes) {
            int count = s.hitBoxCount();
            for (int i=0; i<count; i++) {
               h = s.getHitBox(i);
               if (collide.overlapsHitBoxes(x, y, h.x, h.y, h.width, h.height)) {
                  if (l != null && h.userData != null) {
            	     l.runScript(h.userData, s);
                  }
            	  result = true;
               }
            }
         }
         if (!skipActors) {
            int count = s.entityCount();
            for (int i=0; i<count; i++) {
               e = s.getEntity(i);
               if (e == collide) {
                  continue;
               } else if (e instanceof Actor) {
                  a = (Actor)e;
                  if ((anim = a.getAnimator()) != null && 
                   ((sprite = anim.currentSprite())) != null && !a.isBlockedBy(collide)) {
                     int hitBoxCount = sprite.hitBoxCount();
                     for (int j=0; j<hitBoxCount; j++) {
                        h = sprite.getHitBox(j);
                        if (collide.overlapsHitBoxes(x,y, e.getX() + h.x, e.getY() + h.y, h.width, h.height)) {
                           // A pushable actor still counts as a collision, but its box script is
                           // not run.
                           if (l != null && 
                        	   !a.canBePushedBy(collide) &&
                        	   h.userData != null) {
                        	  l.runScript(h.userData, a);
                           }
                           result = true;
                        }
                     }
                  }
               }
            }
         }
      }
      return result;
   }
   
	/**
	 * Applies the same rules as collide to a single other actor; if actor1 has no animator or
	 * current sprite, nothing is tested and the result is false.
	 */
	private static boolean collideActors(int x, int y, Actor actor1, Actor actor2, boolean actor1AttackBoxes, HitListener l) {
      boolean result = false;
      if (actor1.animator != null && actor1.animator.currentSprite() != null) {
         Animator anim2;
         Sprite s2;
         if ((anim2 = actor2.getAnimator()) != null && (s2 = anim2.currentSprite()) != null) {
	         HitBox h;
	         if (actor1AttackBoxes) {
	            if (!actor2.ignores(actor1)) {
		            int hurtBoxCount = s2.hurtBoxCount();
		            for (int i=0; i<hurtBoxCount; i++) {
		               h = s2.getHurtBox(i);
		               if (actor1.overlapsHitBoxes(x, y, actor2.getX() + h.x, actor2.getY() + h.y, h.width, h.height)) {
		                  if (l != null && h.userData != null) {
		                     l.runScript(h.userData, actor2); 
		                  }
		                  result = true;
		               }
		            }
	               
	            }
	         } else {
	            if (!actor2.isBlockedBy(actor1)) {
		            int hitBoxCount = s2.hitBoxCount();
		            for (int i=0; i<hitBoxCount; i++) {
		               h = s2.getHitBox(i);
		               if (actor1.overlapsHitBoxes(x,y, actor2.getX() + h.x, actor2.getY() + h.y, h.width, h.height)) {
		                  if (l != null && !actor2.canBePushedBy(actor1) && h.userData != null) {
		                     l.runScript(h.userData, actor2);
		                  }
		                  result = true;
		               }
		            }
	               
	            }
	         } 
         }
      }
      return result;
   }
}
