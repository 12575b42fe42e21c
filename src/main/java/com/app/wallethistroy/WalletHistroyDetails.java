/*
 * Holds one wallet transaction as string values, set through setters and read back by the list
 * adapter.
 */
package com.app.wallethistroy;

public class WalletHistroyDetails {
	 
	/**
	 * reason alone starts as an empty string rather than null, so getReason returns non-null
	 * unless setReason(null) is called; the adapter calls equals on it directly.
	 */
	String reason = "";
	String amount = null;
	String consumerId = null;
	String description = null;
	String timestamp = null;
	String type = null;
	String userId = null;
	String walletTransactionId = null;
	public String getAmount() {
		return amount;
	}
	/**
	 * Accessor names use underscore forms that differ from the field names, such as getConsumer_id
	 * for consumerId.
	 */
	public String getConsumer_id() {
		return consumerId;
	}
	public String getDescription() {
		return description;
	}
	public String getReason() {
		return reason;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getType() {
		return type;
	}
	public String getUser_id() {
		return userId;
	}
	public String getWallet_transaction_id() {
		return walletTransactionId;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setConsumer_id(String consumerId) {
		this.consumerId = consumerId;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setUser_id(String userId) {
		this.userId = userId;
	}
	public void setWallet_transaction_id(String walletTransactionId) {
		this.walletTransactionId = walletTransactionId;
	}
	 
	 
	 
	 
}
