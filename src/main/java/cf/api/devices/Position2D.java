package cf.api.devices;

/**
 * Interface for a named position in two dimensions that can be moved.
 */
public interface Position2D {

	public abstract double posy();

	public abstract double posx();

	public abstract void addApplication(PositionApplication posApp_);

	public abstract String name();

	public abstract String parentname();

	/**
	 * @param dX
	 *            position-argument x
	 * @param dY
	 *            position-argument y
	 */
	public abstract void move(double dX, double dY);

}
