/*
 * A plain holder for one wallet row's name, ids, image data and selection flag; its public fields
 * are set once by the seven-argument constructor and can be changed freely afterwards.
 */
package datamodels;

/** A wallet (cash card) the gateway offers. */
public class CashCardWalletDataModel {

    public String bank_name, cash_card_id, image_url, bank_code, image_name;
    public int icon_res;
    /**
     * Starts as whatever the caller passes, with no check against other wallets, so keeping only
     * one row selected is up to the code that changes it.
     */
    public boolean is_selected;

    public CashCardWalletDataModel(String bank_name, String cash_card_id, String image_url, int icon_res, String bank_code, String image_name, boolean is_selected) {
        this.bank_name = bank_name;
        this.cash_card_id = cash_card_id;
        this.image_url = image_url;
        this.icon_res = icon_res;
        this.bank_code = bank_code;
        this.image_name = image_name;
        this.is_selected = is_selected;
    }
}
