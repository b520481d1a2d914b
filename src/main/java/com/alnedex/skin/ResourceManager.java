/*
 * Declares an empty public class in the skin package, with no members.
 */
package com.alnedex.skin;

public class ResourceManager {
}
