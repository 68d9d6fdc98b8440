/*
 * Pairs an id and an extra value with a display name. All three are public strings set by the
 * constructor and never checked for null.
 */
package hr.talronor.caffebarorders.klase;

// stavka spinnera; ArrayAdapter prikazuje naziv
public class SpinnerItem {
    public String id;
    public String name;
    public String dodatno;

    public SpinnerItem(String id, String name, String dodatno) {
        this.id = id;
        this.name = name;
        this.dodatno = dodatno;
    }

    @Override
    public String toString() {
        return name;
    }
}
