package com.fenladex.majesticlady.Model;

/** A row of a paged list: a Footer (the loading row) or one of the listed things. */
public interface Item {
}
