package com.bellelix.fingerzilla;

/**
 * A victim on wheels (counted apart from people).
 */
public class Vehicle extends Person
{
}
