/*
 * The values getTiming returns; UNKNOWN covers unrecognized timing settings.
 */
package jp.dalvelio.passprnt.command;

public enum Timing {
    UNKNOWN, AHEAD, AFTER
}
