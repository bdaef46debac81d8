package cf.api.devices;

/**
 * Interface for a named position in three dimensions that can be moved.
 */
public interface Position3D {

	public abstract double posx();

	public abstract double posy();

	public abstract double posz();

	/**
	 * @param dX
	 *            position-argument x
	 * @param dY
	 *            position-argument y
	 * @param dZ
	 *            position-argument z
	 */
	public abstract void move(double dX, double dY, double dZ);

	public abstract void addApplication(PositionApplication app_);

	public abstract String name();

	public abstract String parentname();

}
