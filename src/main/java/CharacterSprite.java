/*
 * Holds one fighter's stats, skills and record fields, and walks it on screen in four directions.
 * setStats fills the core stats and sets power and startPower to maxPower, while setSkillNames and
 * setSkillValues fill the three skill slots. Each move method shifts the sprite 6 pixels, stores a
 * base frame in direction and advances a shared four-step walk cycle through setFrameIndex.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterSprite extends Sprite{
	public String name;
	public int level;
	public int maxHp;
	public int attack;
	public int defense;
	public int agility;
	public int critRate;
	public int evasion;
	public int maxPower;
	public int energy;
	public int skillCount;
	public String[] skillNames = new String[3];
	public int[] skillValues = new int[3];
	public int power;
	public int maxEnergy;
	public int gold;
	public int rank;
	public int kills;
	public int wins;
	public int xp;
	public int startPower;
	public int weaponId;
	public int frameIndex;
	public int animStep;
	public int direction;
	public boolean[] statusFlags = new boolean[2];
	public int[] bonusIds = {0,0,0,0,0};
	
	/**
	 * Added to the base frame in turn, so a walk shows base, base+1, base, base-1; moving down
	 * (base 1) cycles through frames 1, 2, 1, 0.
	 */
	private static final int[] animOffsets = {0,1,0,-1};
	
	public CharacterSprite(Image image,int frameWidth,int frameHeight)
	{
		super(image,frameWidth,frameHeight);
		frameIndex = 1;
		// Starting at step 1 makes the first move show base+1, for example frame 2 when moving
		// down.
		animStep = 1;
	}
	
	private void setFrameIndex(int frame)
	{
		frameIndex = frame;
		// The frame sheet needs at least 12 frames, since moving right uses base 10 plus offset 1;
		// Sprite.setFrame throws IndexOutOfBoundsException for a frame past the end.
		setFrame(frameIndex + animOffsets[animStep]);
		animStep++;
		
		if(animStep > 3)
		{
			animStep = 0;
		}
	}
	
	public final void moveUp()
	{
		this.move(0,-6);
		setFrameIndex(4);
		direction = 4;
	}
	
	public final void moveDown()
	{
		this.move(0,6);
		setFrameIndex(1);
		direction = 1;
	}
	
	public final void moveLeft()
	{
		this.move(-6,0);
		setFrameIndex(7);
		direction = 7;
	}

	
	public final void moveRight()
	{
		this.move(6,0);
		setFrameIndex(10);
		direction = 10;
	}
	
	public final void setStats(String name,int level,int maxHp,
							int attack,int defense,int agility,
	  						int critRate,int evasion,int maxPower,
	  						int energy,int weaponId,int skillCount)
	{
		this.name = name;
		this.level = level;
		this.maxHp = maxHp;
		this.attack = attack;
		this.defense = defense;
		this.agility = agility;
		this.critRate = critRate;
		this.evasion = evasion;
		this.maxPower = maxPower;
		// power and startPower both start equal to maxPower.
		this.power = this.maxPower;
		this.startPower = this.maxPower;
		this.energy = energy;
		this.weaponId = weaponId;
		this.skillCount = skillCount;
		
		// Any other skillCount leaves statusFlags as they were, including an earlier true.
		if(skillCount == 1)
		{
			statusFlags[0] = true;
		}
	}
	
	public final void setSkillNames(String skill1,String skill2,String skill3)
	{
		skillNames[0] = skill1;
		skillNames[1] = skill2;
		skillNames[2] = skill3;
	}
	
	public final void setSkillValues(int value1,int value2,int value3)
	{
		skillValues[0] = value1;
		skillValues[1] = value2;
		skillValues[2] = value3;
	}
}
