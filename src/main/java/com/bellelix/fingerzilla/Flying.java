package com.bellelix.fingerzilla;

/**
 * A flyer: heads straight for its end node and is touched before ground victims.
 */
public class Flying extends Person
{
}
