/*
 * Stand-in for Vault's net.milkbowl.vault.economy.EconomyResponse: the outcome of a withdrawal or
 * deposit.
 */
package net.milkbowl.vault.economy;

/**
 * The outcome of an economy transaction.
 */
public class EconomyResponse {

    /**
     * Whether a transaction succeeded.
     */
    public enum ResponseType {
        SUCCESS,
        FAILURE
    }

    /**
     * The amount the transaction was for.
     */
    public final double amount;
    /**
     * The balance after the transaction.
     */
    public final double balance;
    /**
     * Whether the transaction succeeded.
     */
    public final ResponseType type;
    /**
     * Why the transaction failed, null on success.
     */
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    /**
     * @return whether the transaction succeeded
     */
    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
