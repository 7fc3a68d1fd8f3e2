package org.lorrarix.micro.game;

/**
 * Maps the raw strings read from animation and map files to the objects kept in their place.
 */
public interface StringResolver {
    /**
     * Returns the object to keep in place of s.
     */
    public Object resolve(String s);
}
