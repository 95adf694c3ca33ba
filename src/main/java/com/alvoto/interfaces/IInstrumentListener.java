/*
 * Callback given the item of type T on a click or a long click.
 */
package com.alvoto.interfaces;

public interface IInstrumentListener<T>
{
    void onClick(T aClickedItem);
    void onLongClick(T aClickedItem);
}
