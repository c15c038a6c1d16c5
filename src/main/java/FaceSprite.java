/*
 * Builds a battle face sprite from a type code and moves it across the screen. Type 10 rolls a
 * random soldier or officer whose face, gold, experience and stats scale with GameData.currentMap.
 * Any other type takes fixed face paths and one row of the setStats table. The constructor fills
 * the reward tables before either init runs, because the random path reads them, and it loads both
 * face images only after the paths are set. placeAt, moveToward and moveInEightDirections share
 * the x and y fields and pass every result to Sprite.setPosition.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FaceSprite extends Sprite {

	private Random random = new Random();

	/**
	 * Frame size from the constructor. Centering uses it, and moveToward uses it as the threshold
	 * that chooses its movement mode.
	 */
	private int width;
	private int height;
	//初始化位置
	private int x;
	private int y;
	//中心(原)位置
	private int centerX;
	private int centerY;

	/**
	 * Unit vector of the last diagonal step in moveToward; it is only written when the target is
	 * not already reached.
	 */
	private double dirX;
	private double dirY;
	private boolean moved;
	/**
	 * When false, moveToward leaves the sprite where it is.
	 */
	private boolean canMove = true;

	//stat values
	public int attack;
	public int defense;
	public int speed;
	public int morale;
	public int stamina;
	public int specialShotId = 99;
	/**
	 * Filled by setStats for named types. Random soldiers and officers keep specialShotId 99 and
	 * specialThreshold 0.
	 */
	public int specialThreshold;
	
	public Image normalFace;
	public Image angryFace;

	
	
	/**
	 * Reward values taken from goldTable and experienceTable for random types, or from the
	 * setStats row for named types.
	 */
	public int gold;
	public int experience;
	public String title;
	
	private String normalFacePath;
	private String angryFacePath;
	
	/**
	 * Each table has 14 entries indexed by map. Entries 4 to 13 reuse images 1, 2 and 3 in turn,
	 * and entries 12 and 13 both point to image 3.
	 */
	private String[] soldierNormalPaths = new String[14];
	private String[] soldierAngryPaths = new String[14];
	private String[] captainNormalPaths = new String[14];
	private String[] captainAngryPaths = new String[14];
	
	private int roll;
	private int soldierIndex;
	private int captainIndex;
	private int bonus;
	
	
	private int type;//10: random soldier or officer, otherwise a named character
	/**
	 * Per-map rewards indexed by GameData.currentMap. initTables fills them, and they must be
	 * filled before initRandomSoldier reads them.
	 */
	private int[] goldTable = new int[14];
	private int[] experienceTable = new int[14];
	
	
	//Initialize
	public FaceSprite(Image image, int frameWidth, int frameHeight,int t) {
		super(image, frameWidth, frameHeight);
		width = frameWidth;
		height = frameHeight;
		type = t;
		// Must run before initRandomSoldier, which multiplies entries of these tables into gold
		// and experience.
		initTables();
		if(type == 10){
			initRandomSoldier();
		}else{
			initNamedCharacter();
		}

		// If either image fails to load, the message is printed and the faces that did not load
		// stay null, so later drawing code must tolerate a null face.
		try {
			normalFace = Image.createImage(normalFacePath);
			angryFace = Image.createImage(angryFacePath);
		} catch (IOException e) {
			System.out.print(e.getMessage());
		}
	}
	
	//set face position
	public final void placeAt(int newX, int newY) {
		x = newX;
		y = newY;
		// Stores the sprite's center. With an odd width, width / 2 rounds down, so the center
		// leans one pixel left of the true middle.
		centerX = x + width / 2;
		centerY = y + height / 2;

		setPosition(x, y);
	}

	//move to target position
	public final void moveToward(int targetX, int targetY, int step) {
		if (canMove) {
			moved = false;
			double distance = 0;
			int dx = targetX - x;
			int dy = targetY - y;

			// Straight moves happen only when the target is within one sprite height vertically
			// but more than one width away horizontally, or the reverse. The full step is applied
			// even when the gap is smaller than step.
			if (Math.abs(dy) < height
					&& Math.abs(dx) > width && !moved) {
				if (dx > 0) {
					x = x + step;
					moved = true;
				}

				if (dx < 0) {
					x = x - step;
					moved = true;
				}
			} else if (Math.abs(dx) < width
					&& Math.abs(dy) > height && !moved) {
				if (dy > 0) {
					y = y + step;
					moved = true;
				}

				if (dy < 0) {
					y = y - step;
					moved = true;
				}
			} else {
				if (!moved) {
					// Any other offset moves along the straight line to the target. For example,
					// with width and height 10, dx 30, dy 40 and step 5, the distance is 50, the
					// direction is 0.6, 0.8, and the sprite moves 3 right and 4 down.
					distance = Math.sqrt((dx * dx) + (dy * dy));
					//already at the target: no direction to move in
					if (distance > 0) {
						dirX = dx / distance;
						dirY = dy / distance;
						// The cast truncates toward zero, so a step whose component is under one
						// pixel may not change that coordinate.
						x = (int) (x + (step * dirX));
						y = (int) (y + (step * dirY));
					}
					moved = true;
				}
			}
			
			setPosition(x, y);
		}
	}
	
	//step diagonally or straight toward the target
	public final void moveInEightDirections(int targetX, int targetY, int step) {
		// Recomputes the center from x and y, replacing the center stored by placeAt.
		centerX = x + width / 2;
		centerY = y + height / 2;
		
		// Each axis moves a full step toward the target, so a diagonal move covers step on both
		// axes. For example, with center 50,50, target 40,60 and step 2, the center becomes 48,52.
		// If the target equals the center, no branch runs and the position is unchanged.
		if (targetX < centerX && targetY < centerY) {
			centerX -= step;
			centerY -= step;
		} else if (targetX < centerX && targetY > centerY) {
			centerX -= step;
			centerY += step;
		} else if (targetX > centerX && targetY < centerY) {
			centerX += step;
			centerY -= step;
		} else if (targetX > centerX && targetY > centerY) {
			centerX += step;
			centerY += step;
		} else if (targetX < centerX && targetY == centerY) {
			centerX -= step;
		} else if (targetX > centerX && targetY == centerY) {
			centerX += step;
		} else if (targetX == centerX && targetY < centerY) {
			centerY -= step;
		} else if (targetX == centerX && targetY > centerY) {
			centerY += step;
		}
		// Converts the new center back to a top-left corner with the same width / 2 used above, so
		// repeated calls do not drift.
		x = centerX - width / 2;
		y = centerY - height / 2;
		
		setPosition(x, y);
	}

	private void initRandomSoldier(){
		soldierNormalPaths[0] = "/res/match/face/soldier/face_normal_soldier_0.png";
		soldierNormalPaths[1] = "/res/match/face/soldier/face_normal_soldier_1.png";
		soldierNormalPaths[2] = "/res/match/face/soldier/face_normal_soldier_2.png";
		soldierNormalPaths[3] = "/res/match/face/soldier/face_normal_soldier_3.png";
		soldierNormalPaths[4] = "/res/match/face/soldier/face_normal_soldier_1.png";
		soldierNormalPaths[5] = "/res/match/face/soldier/face_normal_soldier_2.png";
		soldierNormalPaths[6] = "/res/match/face/soldier/face_normal_soldier_3.png";
		soldierNormalPaths[7] = "/res/match/face/soldier/face_normal_soldier_1.png";
		soldierNormalPaths[8] = "/res/match/face/soldier/face_normal_soldier_2.png";
		soldierNormalPaths[9] = "/res/match/face/soldier/face_normal_soldier_3.png";
		soldierNormalPaths[10] = "/res/match/face/soldier/face_normal_soldier_1.png";
		soldierNormalPaths[11] = "/res/match/face/soldier/face_normal_soldier_2.png";
		soldierNormalPaths[12] = "/res/match/face/soldier/face_normal_soldier_3.png";
		soldierNormalPaths[13] = "/res/match/face/soldier/face_normal_soldier_3.png";
		
		soldierAngryPaths[0] = "/res/match/face/soldier/face_angry_soldier_0.png";
		soldierAngryPaths[1] = "/res/match/face/soldier/face_angry_soldier_1.png";
		soldierAngryPaths[2] = "/res/match/face/soldier/face_angry_soldier_2.png";
		soldierAngryPaths[3] = "/res/match/face/soldier/face_angry_soldier_3.png";
		soldierAngryPaths[4] = "/res/match/face/soldier/face_angry_soldier_1.png";
		soldierAngryPaths[5] = "/res/match/face/soldier/face_angry_soldier_2.png";
		soldierAngryPaths[6] = "/res/match/face/soldier/face_angry_soldier_3.png";
		soldierAngryPaths[7] = "/res/match/face/soldier/face_angry_soldier_1.png";
		soldierAngryPaths[8] = "/res/match/face/soldier/face_angry_soldier_2.png";
		soldierAngryPaths[9] = "/res/match/face/soldier/face_angry_soldier_3.png";
		soldierAngryPaths[10] = "/res/match/face/soldier/face_angry_soldier_1.png";
		soldierAngryPaths[11] = "/res/match/face/soldier/face_angry_soldier_2.png";
		soldierAngryPaths[12] = "/res/match/face/soldier/face_angry_soldier_3.png";
		soldierAngryPaths[13] = "/res/match/face/soldier/face_angry_soldier_3.png";
		
		captainNormalPaths[0] = "/res/match/face/captain/face_normal_captain_0.png";
		captainNormalPaths[1] = "/res/match/face/captain/face_normal_captain_1.png";
		captainNormalPaths[2] = "/res/match/face/captain/face_normal_captain_2.png";
		captainNormalPaths[3] = "/res/match/face/captain/face_normal_captain_3.png";
		captainNormalPaths[4] = "/res/match/face/captain/face_normal_captain_1.png";
		captainNormalPaths[5] = "/res/match/face/captain/face_normal_captain_2.png";
		captainNormalPaths[6] = "/res/match/face/captain/face_normal_captain_3.png";
		captainNormalPaths[7] = "/res/match/face/captain/face_normal_captain_1.png";
		captainNormalPaths[8] = "/res/match/face/captain/face_normal_captain_2.png";
		captainNormalPaths[9] = "/res/match/face/captain/face_normal_captain_3.png";
		captainNormalPaths[10] = "/res/match/face/captain/face_normal_captain_1.png";
		captainNormalPaths[11] = "/res/match/face/captain/face_normal_captain_2.png";
		captainNormalPaths[12] = "/res/match/face/captain/face_normal_captain_3.png";
		captainNormalPaths[13] = "/res/match/face/captain/face_normal_captain_3.png";
		
		captainAngryPaths[0] = "/res/match/face/captain/face_angry_captain_0.png";
		captainAngryPaths[1] = "/res/match/face/captain/face_angry_captain_1.png";
		captainAngryPaths[2] = "/res/match/face/captain/face_angry_captain_2.png";
		captainAngryPaths[3] = "/res/match/face/captain/face_angry_captain_3.png";
		captainAngryPaths[4] = "/res/match/face/captain/face_angry_captain_1.png";
		captainAngryPaths[5] = "/res/match/face/captain/face_angry_captain_2.png";
		captainAngryPaths[6] = "/res/match/face/captain/face_angry_captain_3.png";
		captainAngryPaths[7] = "/res/match/face/captain/face_angry_captain_1.png";
		captainAngryPaths[8] = "/res/match/face/captain/face_angry_captain_2.png";
		captainAngryPaths[9] = "/res/match/face/captain/face_angry_captain_3.png";
		captainAngryPaths[10] = "/res/match/face/captain/face_angry_captain_1.png";
		captainAngryPaths[11] = "/res/match/face/captain/face_angry_captain_2.png";
		captainAngryPaths[12] = "/res/match/face/captain/face_angry_captain_3.png";
		captainAngryPaths[13] = "/res/match/face/captain/face_angry_captain_3.png";
		
		// Dividing by 100 before Math.abs keeps the value off Integer.MIN_VALUE, so the result is
		// non-negative and the roll is 0 to 9. Rolls 7, 8 and 9 (three of the ten values) make an
		// officer.
		roll = (Math.abs((random.nextInt()/100))%10);
		if(roll >= 7){
			title = "军官";
			
			// The officer face and reward are indexed directly by GameData.currentMap, so it must
			// be 0..13 to stay inside the 14-entry path and reward tables.
			captainIndex =  GameData.currentMap;
			
			normalFacePath = captainNormalPaths[captainIndex];
			angryFacePath = captainAngryPaths[captainIndex];
			
			// Officers get three times the soldier reward. For example, currentMap 4 gives
			// experience 10 * 3 = 30 and gold 20 * 3 = 60.
			experience = experienceTable[GameData.currentMap] * 3;
			gold = goldTable[GameData.currentMap] * 3;
			// Prints the officer rewards to the console; these lines do not change the sprite.
			System.out.println("应给 经验 ="+experience);
			System.out.println("应给 金钱 ="+gold);
			
			// Bonus uses the same roll method and is also 0 to 9. With bonus 0, every officer stat
			// reduces to currentMap * 3.
			bonus = (Math.abs((random.nextInt()/100))%10);
			// All five officer stats share one bonus roll. For example, currentMap 4 and bonus 5
			// give 5 * 5 + 4 * 3 = 37.
			attack = (GameData.currentMap + 1) * bonus + GameData.currentMap*3;
			defense = (GameData.currentMap + 1) * bonus + GameData.currentMap*3;
			speed = (GameData.currentMap + 1) * bonus + GameData.currentMap*3;
			morale = (GameData.currentMap + 1) * bonus + GameData.currentMap*3;
			stamina = (GameData.currentMap + 1) * bonus + GameData.currentMap*3;
		}else{
			title = "士兵";
			
			// The soldier face is currentMap or currentMap + 1, so currentMap must be 0..12 here to
			// stay inside the 14-entry arrays.
			soldierIndex = GameData.currentMap + (Math.abs((random.nextInt()/100))%2);
			normalFacePath = soldierNormalPaths[soldierIndex];
			angryFacePath = soldierAngryPaths[soldierIndex];
			
			experience = experienceTable[GameData.currentMap];
			gold = goldTable[GameData.currentMap];
			
			// With bonus 0, each soldier stat is currentMap * 2. On map 0 every soldier stat is 0
			// whatever the bonus, because both terms are 0.
			bonus = (Math.abs((random.nextInt()/100))%10);
			// (currentMap + 1) / 2 is integer division. For example, currentMap 4 and bonus 5 give 2
			// * 5 + 4 * 2 = 18.
			attack = (GameData.currentMap + 1)/2 * bonus + GameData.currentMap*2;
			defense = (GameData.currentMap + 1)/2 * bonus + GameData.currentMap*2;
			speed = (GameData.currentMap + 1)/2 * bonus + GameData.currentMap*2;
			morale = (GameData.currentMap + 1)/2 * bonus + GameData.currentMap*2;
			stamina = (GameData.currentMap + 1)/2 * bonus + GameData.currentMap*2;
		}
	}
	private void initNamedCharacter(){
		
		// Types 11, 16, 18, 25, 27 and 30 reuse captain faces. Types 24, 29 and 35 map to other
		// bullet faces, and every other type builds its bullet face path from its own number.
		if(type == 11){
			normalFacePath = "/res/match/face/captain/face_normal_captain_0.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_0.png";
		}else if(type == 16){
			normalFacePath = "/res/match/face/captain/face_normal_captain_1.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_1.png";
		}else if(type == 18){
			normalFacePath = "/res/match/face/captain/face_normal_captain_2.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_2.png";
		}else if(type == 25){
			normalFacePath = "/res/match/face/captain/face_normal_captain_3.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_3.png";
		}else if(type == 27){
			normalFacePath = "/res/match/face/captain/face_normal_captain_1.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_1.png";
		}else if(type == 30){
			normalFacePath = "/res/match/face/captain/face_normal_captain_3.png";
			angryFacePath = "/res/match/face/captain/face_angry_captain_3.png";
		}else if(type == 35 || type == 29){
			normalFacePath = "/res/match/face/bullet/face_normal_bullet_22.png";//夏侯惇
			angryFacePath = "/res/match/face/bullet/face_angry_bullet_22.png";
		}else if(type == 24){
			normalFacePath = "/res/match/face/bullet/face_normal_bullet_19.png";//吕布
			angryFacePath = "/res/match/face/bullet/face_angry_bullet_19.png";
		}else{
			// For example, type 12 loads face_normal_bullet_12.png and face_angry_bullet_12.png. A
			// type with no such file fails in the constructor's createImage call.
			normalFacePath = "/res/match/face/bullet/face_normal_bullet_"+type+".png";
			angryFacePath = "/res/match/face/bullet/face_angry_bullet_"+type+".png";
		}
		
		// A type with no case here keeps every stat at 0, with specialShotId 99 and
		// specialThreshold 0.
		switch(type){
		case 11:
		title = "黄金军";
		// Each row passes experience and gold first, then attack, defense, speed, morale and
		// stamina, then specialShotId and specialThreshold. For example, type 11 gets experience
		// 10 and gold 20.
		setStats(10, 20, 20, 20, 20, 20, 20, 99, 10);
		break;
		case 12:
		title = "张梁";
		setStats(20, 50, 0, 20, 0, 0, 30, 99, 10);
		break;
		case 13:
		title = "张宝";
		setStats(30, 60, 20, 30, 20, 30, 0, 99, 10);
		break;
		case 14:
		title = "张角";
		setStats(40, 80, 30, 10, 30, 10, 0, 0, 4);
		break;	
		
		case 15:
		title = "督邮";
		setStats(40, 80, 0, 30, 0, 0, 40, 99, 10);
		break;
		case 16:
		title = "督邮军";
		setStats(20, 40, 25, 25, 25, 25, 25, 99, 10);
		break;	
		case 17:
		title = "华雄";
		setStats(100, 200, 0, 30, 0, 0, 40, 99, 10);
		break;
		case 18:
		title = "董卓军";
		setStats(30, 60, 25, 25, 25, 25, 30, 99, 10);
		break;	
		case 19:
		title = "吕布";
		// Types 19 and 24 share the title and specialShotId 1 but have separate stat rows.
		setStats(200, 400, 60, 40, 20, 0, 0, 1, 0);
		break;
		case 20:
		title = "董卓";
		setStats(100, 200, 0, 50, 0, 0, 50, 99, 10);
		break;
		case 21:
		title = "曹操";
		setStats(200, 400, 0, 60, 0, 0, 60, 99, 10);
		break;
		
		case 22:
		title = "夏侯惇";
		setStats(200, 400, 60, 70, 20, 0, 0, 2, 4);
		break;
		case 23:
		title = "曹操军";
		setStats(70, 140, 30, 50, 30, 30, 30, 99, 10);
		break;
		case 24:
		title = "吕布";
		setStats(300, 600, 80, 50, 30, 0, 0, 1, 0);
		break;
		case 25:
		title = "吕布军";
		setStats(100, 200, 40, 40, 40, 40, 40, 99, 10);
		break;
		case 26:
		title = "袁术";
		setStats(300, 600, 0, 70, 0, 0, 65, 99, 10);
		break;
		case 27:
		title = "袁术军";
		setStats(100, 200, 45, 45, 45, 45, 45, 99, 10);
		break;
		case 28:
		title = "曹仁";
		setStats(350, 1000, 70, 70, 70, 60, 0, 3, 4);
		break;
		case 29:
		title = "夏侯惇";
		// Types 22, 29 and 35 share a title and specialShotId 2 or 7 but have different rewards
		// and stats. Types 29 and 35 also load the same bullet 22 face.
		setStats(350, 1000, 70, 30, 70, 30, 0, 2, 0);
		break;
		case 30:
		title = "曹军";
		setStats(200, 400, 50, 50, 50, 50, 50, 99, 10);
		break;	
		
		case 31:
		title = "太史慈";
		setStats(800, 1600, 80, 50, 80, 30, 0, 3, 0);
		break;
		case 32:
		title = "甘宁";
		setStats(800, 1600, 70, 80, 60, 60, 0, 0, 4);
		break;
		case 33:
		title = "周瑜";
		setStats(800, 1600, 0, 80, 0, 0, 80, 99, 10);
		break;
		case 34:
		title = "许褚";
		setStats(2000, 4000, 100, 60, 80, 30, 0, 5, 0);
		break;
		case 35:
		title = "夏侯惇";
		setStats(2000, 4000, 80, 100, 70, 80, 0, 7, 0);
		break;
		case 36:
		title = "典韦";
		setStats(2000, 4000, 0, 80, 0, 0, 100, 99, 10);
		break;
		}
	}
	
	private void initTables(){
		// Only the indices set here are non-zero. Any other currentMap reads 0 and yields no gold
		// or experience.
		goldTable[1] = 2;
		goldTable[2] = 6;
		goldTable[4] = 20;
		goldTable[6] = 60;
		goldTable[8] = 120;
		goldTable[10] = 200;
		goldTable[12] = 400;
		
		experienceTable[1] = 1;
		experienceTable[2] = 3;
		experienceTable[4] = 10;
		experienceTable[6] = 30;
		experienceTable[8] = 60;
		experienceTable[10] = 100;
		experienceTable[12] = 200;
	}
	
	//drop the face images
	public final void releaseImages() {
		// Clears only the two face fields. The frame image passed to the Sprite constructor is not
		// affected.
		normalFace = null;
		angryFace = null;
	}
	
	/**
	 * The argument order is experience, gold, then the five stats, specialShotId and
	 * specialThreshold. This differs from the field declaration order, so check it when editing
	 * the table above.
	 */
	private void setStats(int exp, int gold, int attack, int defense, int speed, int morale, int stamina,int specialShotId,int specialThreshold){
		// Assigns through this because each parameter shadows the field of the same name.
		this.experience = exp;
		this.gold = gold;
		this.attack = attack;
		this.defense = defense;
		this.speed = speed;
		this.morale = morale;
		this.stamina = stamina;
		this.specialShotId = specialShotId;
		this.specialThreshold = specialThreshold;
	}
	
}
