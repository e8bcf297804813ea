/*
 * Says whether a message travels from device to server or from server to device.
 */
package unnamed;

public enum Direction {
    UPSTREAM, DOWNSTREAM
}
