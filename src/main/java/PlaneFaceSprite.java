/*
 * Builds a battle sprite from the fighter at a slot of GameScreen.fighters, copying its stats with
 * bonuses added and loading its normal and angry faces. placeAt sets posX and posY, and both
 * movement methods read and update them before calling setPosition, so placeAt must come before
 * the first move. moveToward steps along one axis when the target is roughly aligned, otherwise
 * along the straight line; stepTowardCenter shifts the sprite's centre by a fixed amount per axis.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlaneFaceSprite extends Sprite {
	private int width;
	private int height;
	private int posX;
	private int posY;
	private int centerX;
	private int centerY;

	private double dirX;
	private double dirY;
	private boolean moved;
	private boolean active = true;
	private int faceIndex;
	private String normalFacePath;
	private String angryFacePath;
	public int attackPower;
	public int defensePower;
	public int speedStat;
	public int accuracyStat;
	public int evasionStat;
	public int maxPower;
	public int power;
	public int weaponId;
	public Image normalFaceImage;
	public Image angryFaceImage;
	public String name;
	public int skillCount;
	public String[] skillNames = new String[3];
	public int[] skillValues = new int[3];

	// 先读取角色属性，再加载对应的表情图片
	public PlaneFaceSprite(Image image, int frameWidth, int frameHeight, int slot) {
		super(image, frameWidth, frameHeight);
		width = frameWidth;
		height = frameHeight;

		faceIndex = slot;
		loadSkillData(faceIndex);
		// loadFaceImages must run before the image loads below; only slots 0 to 3 set the paths,
		// so for any other slot they stay null.
		loadFaceImages(faceIndex);

		try {
			normalFaceImage = Image.createImage(normalFacePath);
			angryFaceImage = Image.createImage(angryFacePath);
		} catch (IOException e) {
			System.out.print(e.getMessage());
		}
	}

	public final void placeAt(int x, int y) {
		posX = x;
		posY = y;
		centerX = x + width / 2;
		centerY = y + height / 2;
		this.setPosition(x, y);
	}

	// 向目标位置移动一步
	public final void moveToward(int targetX, int targetY, int speed) {
		if (active) {
			moved = false;

			// 计算目标与当前位置在x轴与y轴上的距离
			int dx = targetX - posX;
			int dy = targetY - posY;

			double distance = 0;

			// 情况1：y方向基本对齐，只沿x轴移动
			if (Math.abs(dy) < height && Math.abs(dx) > width && !moved) {
				if (dx > 0) {
					posX += speed;
					moved = true;
				}
				if (dx < 0) {
					posX -= speed;
					moved = true;
				}
			}
			// 情况2：x方向基本对齐，只沿y轴移动
			else if (Math.abs(dx) < width && Math.abs(dy) > height && !moved) {
				if (dy > 0) {
					posY += speed;
					moved = true;
				}

				if (dy < 0) {
					posY -= speed;
					moved = true;
				}
			}

			// 情况3：沿直线方向追踪
			else {
				if (!moved) {
					distance = Math.sqrt((dx * dx) + (dy * dy));
					if (distance > 0) {
						dirX = dx / distance;
						dirY = dy / distance;
						// The cast truncates toward zero: dx 30 and dy 40 give distance 50, so
						// speed 5 moves by 3 and 4, but speed 1 adds 0.6 and 0.8, which truncate
						// to no movement at non-negative positions.
						posX = (int) (posX + (speed * dirX));
						posY = (int) (posY + (speed * dirY));
					}
					moved = true;
				}
			}

			this.setPosition(posX, posY);
		}
	}

	public final void stepTowardCenter(int x, int y, int speed) {
		// Rebuilt from posX and posY so the centre reflects any move made by moveToward.
		centerX = posX + width / 2;
		centerY = posY + height / 2;

		// An axis stops only when the centre equals the target exactly, and diagonal steps move
		// speed on both axes; centre x 10, target 13 and speed 2 give 12, then 14, then 12 again.
		if (x < centerX && y < centerY) {
			centerX -= speed;
			centerY -= speed;
		} else if (x < centerX && y > centerY) {
			centerX -= speed;
			centerY += speed;
		} else if (x > centerX && y < centerY) {
			centerX += speed;
			centerY -= speed;
		} else if (x > centerX && y > centerY) {
			centerX += speed;
			centerY += speed;
		} else if (x < centerX && y == centerY) {
			centerX -= speed;
		} else if (x > centerX && y == centerY) {
			centerX += speed;
		} else if (x == centerX && y < centerY) {
			centerY -= speed;
		} else if (x == centerX && y > centerY) {
			centerY += speed;
		}
		posX = centerX - width / 2;
		posY = centerY - height / 2;
		this.setPosition(posX, posY);
	}

	private void loadFaceImages(int faceIndex) {
		final String basePath = "/res/match/face/plane/";
		final String normalPrefix = "face_normal_plane_";
		final String angryPrefix = "face_angry_plane_";
		final String normalPath = basePath + normalPrefix + faceIndex + ".png";
		final String angryPath = basePath + angryPrefix + faceIndex + ".png";

		switch (faceIndex) {
			case 0:
				normalFacePath = normalPath;
				angryFacePath = angryPath;
				break;
			case 1:
				// Builds the same strings as normalPath and angryPath, since faceIndex is 1 here.
				normalFacePath = basePath + normalPrefix + "1" + ".png";
				angryFacePath = basePath + angryPrefix + "1" + ".png";
				break;
			case 2:
				normalFacePath = normalPath;
				angryFacePath = angryPath;
				break;
			case 3:
				normalFacePath = normalPath;
				angryFacePath = angryPath;
				break;
		}
	}

	/**
	 * Each of the five bonusIds entries must be a valid index into every bonus table. For
	 * example, attack 10 with bonuses 2, 0, 3, 0 and 1 gives attackPower 16.
	 */
	private void loadSkillData(int slot) {
		int atkBuff = 0, defBuff = 0, spdBuff = 0, accBuff = 0, evaBuff = 0, powerBuff = 0;

		for (int i = 0; i <= 4; i++) {
			atkBuff += GameScreen.bonusTable.attackBonuses[GameScreen.fighters[slot].bonusIds[i]];
			defBuff += GameScreen.bonusTable.defenseBonuses[GameScreen.fighters[slot].bonusIds[i]];
			spdBuff += GameScreen.bonusTable.speedBonuses[GameScreen.fighters[slot].bonusIds[i]];
			accBuff += GameScreen.bonusTable.accuracyBonuses[GameScreen.fighters[slot].bonusIds[i]];
			evaBuff += GameScreen.bonusTable.evasionBonuses[GameScreen.fighters[slot].bonusIds[i]];
			powerBuff += GameScreen.bonusTable.maxPowerBonuses[GameScreen.fighters[slot].bonusIds[i]];
		}

		attackPower = GameScreen.fighters[slot].attack + atkBuff;
		defensePower = GameScreen.fighters[slot].defense + defBuff;
		speedStat = GameScreen.fighters[slot].agility + spdBuff;
		accuracyStat = GameScreen.fighters[slot].critRate + accBuff;
		evasionStat = GameScreen.fighters[slot].evasion + evaBuff;
		maxPower = GameScreen.fighters[slot].maxPower + powerBuff;
		// power gets no bonus, unlike maxPower, so it can sit below the boosted maxPower.
		power = GameScreen.fighters[slot].power;
		skillCount = GameScreen.fighters[slot].skillCount;
		weaponId = GameScreen.fighters[slot].weaponId;
		name = GameScreen.fighters[slot].name;

		System.out.println(name + " match_skill_sum =" + skillCount);

		// Copies the entries into this sprite's own arrays, so later changes to the fighter's
		// arrays do not reach them.
		for (int i = 0; i <= 2; i++) {
			skillNames[i] = GameScreen.fighters[slot].skillNames[i];
			skillValues[i] = GameScreen.fighters[slot].skillValues[i];
		}
	}

	public final void releaseImages() {
		// Nothing here reloads the faces, so both fields stay null afterwards.
		normalFaceImage = null;
		angryFaceImage = null;
	}
}
