/*
 * Callback given the item of type T whose button was clicked.
 */
package com.alvoto.interfaces;

public interface IButtonListener<T>
{
    void onClick(T aClickedItem);
}
