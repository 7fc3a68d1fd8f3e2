package org.lorrarix.micro.game;

/**
 * Receives the scripts of touched boxes, animation sprites and items.
 */
public interface HitListener {

    /**
     * Runs a script; host is the Actor, Stage or Entity whose box was touched, or the item used.
     */
    public void runScript(Object script, Object host);
}
