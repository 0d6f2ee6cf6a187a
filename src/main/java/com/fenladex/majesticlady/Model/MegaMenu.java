/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.fenladex.majesticlady.Model;

public class MegaMenu {
}
