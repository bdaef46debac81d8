/*
 * Callback interface for applications that react when a position device moves.
 */
package cf.api.devices;

/** An application that is told when the position device it is added to has moved. */
public interface PositionApplication {

	public void handlePositionUpdate();

}
