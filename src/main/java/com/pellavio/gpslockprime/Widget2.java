package com.pellavio.gpslockprime;

/**
 * The same widget in a second size.
 */
public class Widget2 extends Widget {
}
