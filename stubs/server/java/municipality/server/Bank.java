/*
 * Billing stand-in behind the payment page of the municipality server stand-in (stubs/server).
 * The bank is a billing service that is not rebuilt: UNPAID, the default, never takes the money.
 * Only a test may hand MunicipalityServer.setBank a bank that answers paid.
 */
package municipality.server;

public interface Bank {
    /** Takes total (TL) for the debts of tcno; true when the payment went through. */
    boolean pay(String tcno, double total);

    Bank UNPAID = (tcno, total) -> false;
}
