/*
 * Holds the table currently being edited in one shared static field.
 */
package hr.talronor.caffebarorders.Stolovi;

import hr.talronor.caffebarorders.klase.Stol;

public class RadniStol {

    public static Stol STOL;
    
}
