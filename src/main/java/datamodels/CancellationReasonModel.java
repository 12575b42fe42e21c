package datamodels;

/** One cancellation reason in the list, with whether the user picked it. */
public class CancellationReasonModel {

    private final String reason;
    private boolean selected_flag;

    public CancellationReasonModel(String reason) {
        this.reason = reason;
    }

    public String getReason() { return reason; }
    public boolean isSelected_flag() { return selected_flag; }
    public void setSelected_flag(boolean selected_flag) { this.selected_flag = selected_flag; }
}
