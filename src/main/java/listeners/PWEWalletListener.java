package listeners;

import datamodels.CashCardWalletDataModel;

/** Called by WalletListAdapter when a wallet row is tapped. */
public interface PWEWalletListener {
    void selectWallet(CashCardWalletDataModel wallet, int position);
}
