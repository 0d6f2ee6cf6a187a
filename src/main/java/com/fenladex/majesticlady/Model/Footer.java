package com.fenladex.majesticlady.Model;

/** The loading row at the end of a paged list. */
public class Footer implements Item {
}
