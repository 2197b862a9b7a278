/*
 * Declares an empty class with no fields or methods.
 */
package com.renvirex.xmobile.stoneage;

public class DummyActivity 
{
}
