package listeners;

import datamodels.CardDataModel;

/** Called by CardsAdapter when a saved card is picked or its delete button tapped. */
public interface CvvListener {
    void selectCard(CardDataModel card, int position);

    void deleteCard(CardDataModel card, int position);
}
