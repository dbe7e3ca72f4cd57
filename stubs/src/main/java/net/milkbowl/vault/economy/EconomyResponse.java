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
     * Whether the transaction succeeded.
     */
    public final ResponseType type;

    /**
     * Only the type is kept; Vault's constructor also takes amount, balance and error message.
     */
    public EconomyResponse(ResponseType type) {
        this.type = type;
    }

    /**
     * @return whether the transaction succeeded
     */
    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
