/*
 * Lets a unit report its symbol as an integer identifier.
 */
package com.alvoto.interfaces;

public interface IUnit
{
    int getSymbolId();
}
