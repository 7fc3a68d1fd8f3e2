package org.lorrarix.micro.game;

/**
 * Lets an object be hooked to and unhooked from an Animator.
 */
public interface Attachable {
   public void attach(Animator animator);
   public void detach(Animator animator);
}
