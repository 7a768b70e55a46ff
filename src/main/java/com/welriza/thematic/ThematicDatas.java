/*
 * Declares an empty class with no fields or methods.
 */
package com.welriza.thematic;

public class ThematicDatas 
{
}
