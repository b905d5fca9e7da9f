package panda.keyboard.emoji.commercial.earncoin.server;

/**
 * One past withdrawal: when, how much money for how many coins, and its state.
 */
public class WithDrawRecord {
    public String time;
    public String money;
    public int coins;
    public int status;
}
