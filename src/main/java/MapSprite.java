import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite that MapRenderer's scroll methods shift together with the map layers.
 */
public final class MapSprite extends Sprite {

	/**
	 * @param image - the image used by the sprite
	 * @param width - width of a frame in pixels
	 * @param height - height of a frame in pixels
	 */
	public MapSprite( Image image, int width, int height ) {
		super(image, width, height);
	}

	/**
	 * moveTo()
	 * A convenience method for moving a Layer directly to a given position.
	 *
	 * @param x - new x coordinate for the upper left corner
	 * @param y - new y coordinate for the upper left corner
	 */
	public final  void moveTo(int x, int y){
		// Sets the upper-left corner absolutely, unlike move(), which shifts by a delta.
		this.setPosition(x, y);
	}
}
