package datamodels;

/** A saved card of the customer: its id, masked number and type. */
public class CardDataModel {

    public int card_id;
    public String card_str, card_type;

    public CardDataModel(int card_id, String card_str, String card_type) {
        this.card_id = card_id;
        this.card_str = card_str;
        this.card_type = card_type;
    }
}
