package org.lorrarix.micro.game;

/**
 * Told by the Animator it is registered with each time the clip reaches its end.
 */
public interface Attachable {
   public void clipEnded(Animator animator);
   public void detach(Animator animator);
}
