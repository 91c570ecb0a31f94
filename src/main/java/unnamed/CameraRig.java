package unnamed;

public class CameraRig {

	private Vector3 offset = new Vector3(0, 0, 0);

	private int scale = 0x1000;

	private int[] pos = new int[3];

	public void setOffset(Vector3 v) {
		offset.set(v);
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Draws the sprite at the view centre, moved by the offset at the current scale.
	 */
	public void draw(Renderer renderer, Sprite sprite) {
		Vector3 view = renderer.getView();
		pos[0] = view.x + (offset.x * scale >> 12);
		pos[1] = view.y + (offset.y * scale >> 12);
		pos[2] = view.z + (offset.z * scale >> 12);
		renderer.drawSprite(0, pos, sprite, null, scale);
	}
}
