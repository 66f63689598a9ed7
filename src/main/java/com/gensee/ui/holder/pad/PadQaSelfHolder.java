/*
 * Declares an empty public class with no fields or methods.
 */
package com.gensee.ui.holder.pad;

public class PadQaSelfHolder
{
}
