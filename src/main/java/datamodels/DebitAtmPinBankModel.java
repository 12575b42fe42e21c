package datamodels;

/** A bank offering debit card payment with its ATM PIN. */
public class DebitAtmPinBankModel {

    public String bank_name, bank_id, image;

    public DebitAtmPinBankModel(String bank_name, String bank_id, String image) {
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.image = image;
    }
}
