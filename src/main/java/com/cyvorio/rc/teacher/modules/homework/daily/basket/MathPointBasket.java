/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

public class MathPointBasket {

}
