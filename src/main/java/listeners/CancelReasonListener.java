package listeners;

import datamodels.CancellationReasonModel;

/** Called by CancellationReasonAdapter when a reason row is tapped. */
public interface CancelReasonListener {
    void selectReason(CancellationReasonModel reason, boolean isSelected, int position);
}
