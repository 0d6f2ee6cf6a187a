/*
 * Declares an empty class with no fields and no methods.
 */
package com.fenladex.majesticlady.Model;

public class ChildCategory {
}
