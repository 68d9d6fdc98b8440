/*
 * Declares an empty content class with no fields or methods.
 */
package hr.talronor.caffebarorders.content;

public class PoduzeceContent {
}
