package unnamed;

public class TickContext {

	/**
	 * One bit per game action held, 1 << gameAction.
	 */
	public int keys;

	public Track track;
}
