/*
 * An event with no data, sent to the player's car when FIRE is pressed in a race.
 */
package unnamed;

public class GameEvent {
}
