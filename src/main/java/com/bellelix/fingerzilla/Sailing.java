package com.bellelix.fingerzilla;

/**
 * A boat (counted apart from other victims).
 */
public class Sailing extends Person
{
}
