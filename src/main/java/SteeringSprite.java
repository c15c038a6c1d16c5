import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SteeringSprite extends Sprite{
  private double dirX;
  private double dirY;
  private int speed;
  private int posX;
  private int posY;
  
  public SteeringSprite(Image image,int width,int height)
  {
    super(image,width,height);
  }
  
  public final void placeAt(int x,int y)
  {
    this.posX = x;
    this.posY = y;
    this.setPosition(x,y);
  }
  public final void moveToward(int x,int y,int speed)
  {
    this.speed = speed;
    double distance = 0;
    int dy = y - this.posY;
    int dx = x - this.posX;
    distance = Math.sqrt(dx * dx + dy * dy);
    // This snaps to the target when it is within one step, so the sprite never overshoots. Zero
    // distance always lands here, so no direction is divided by it.
    if(distance < speed || distance == 0)
    {
      this.posY = y;
      this.posX = x;
      this.setPosition(this.posX,this.posY);
      return;
    }
    
    this.dirX = dx / distance;
    this.dirY = dy / distance;
    // The int cast truncates toward zero, so steps shorter than one pixel may not move.
    this.posX = (int)(this.posX + (this.speed * this.dirX));
    this.posY = (int)(this.posY + (this.speed * this.dirY));
    this.setPosition(this.posX,this.posY);
  }
}
