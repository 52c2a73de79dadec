/*
 * Declares an empty class with no fields or methods.
 */
package com.velsalia.accabuddy;

public class Const {

}
