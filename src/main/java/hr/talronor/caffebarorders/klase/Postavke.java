package hr.talronor.caffebarorders.klase;

// ostale postavke programa, zapisuju se kao JSON u parametri.skl_primke
public class Postavke {
    private String rasponStolova = "";

    public String getRasponStolova() { return rasponStolova; }

    public void setRasponStolova(String rasponStolova) { this.rasponStolova = rasponStolova; }
}
