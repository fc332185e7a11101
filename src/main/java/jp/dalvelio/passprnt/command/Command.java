/*
 * The contract both command classes implement: the bytes to send, plus a Timing.
 */
package jp.dalvelio.passprnt.command;

public interface Command {
    byte[] getBytes();
    Timing getTiming();
}
