package datamodels;

/** A card type the gateway accepts: its number pattern and its icon path (under REST_BASE_URL). */
public class CardValidationModel {

    private final String card_type, card_reg_exp, card_type_image;

    public CardValidationModel(String card_type, String card_reg_exp, String card_type_image) {
        this.card_type = card_type;
        this.card_reg_exp = card_reg_exp;
        this.card_type_image = card_type_image;
    }

    public String getCard_type() { return card_type; }
    public String getCard_reg_exp() { return card_reg_exp; }
    public String getCard_type_image() { return card_type_image; }
}
