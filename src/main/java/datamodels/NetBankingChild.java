/*
 * A mutable bank entry filled field by field through setters, because the no-argument constructor
 * sets nothing beyond the field defaults. A grid bank gets its ids and image path, while the
 * placeholder row sets only a name and a drawable.
 */
package datamodels;

/** A net banking bank (grid or spinner row); the spinner's placeholder row has only a name and a drawable. */
public class NetBankingChild {

    /**
     * Every string starts as "", so a getter returns null only after a setter was given null.
     */
    private String name = "", bankId = "", image_Path = "", bankCode = "", imageName = "";
    /**
     * 0 means no drawable resource was set.
     */
    private int image = 0;

    public NetBankingChild() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getImage_Path() { return image_Path; }
    public void setImage_Path(String image_Path) { this.image_Path = image_Path; }
    public String getBankCode() { return bankCode; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }

    /**
     * Gives only the name, so any text built from this object shows just the bank name.
     */
    @Override
    public String toString() {
        return name;
    }
}
