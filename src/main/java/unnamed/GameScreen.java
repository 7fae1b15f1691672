/*
 * Drives the in-game screens: a block map where a five-digit code unlocks the next block, a timed
 * loading screen that builds a LevelScene, play, a level-clear tally with coin bonuses, a shop, an
 * options menu, game over and an ending. The canvas calls updateScene for keys, logicTick for
 * timed steps and render for drawing, and these share state through fields such as scene,
 * progress, maxLevel, counter and frameCount. Saves copy those fields into GameCanvas.saveState
 * before SaveStore.saveGame. Draw methods load an image when its field is null, and releaseImages
 * drops them on most scene changes.
 */
package unnamed;

import com.calrero.midlet.Main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Holds the state and per-scene code for the in-game screens. updateScene handles keys, logicTick
 * runs timed steps and render draws, all switched on the same scene number. Much of the state is
 * static and shared with MenuScreen and GameCanvas. Progress is kept in GameCanvas.saveState
 * and written with SaveStore.saveGame.
 */
public final class GameScreen {
	// 文本渲染相关变量
	public short textX;
	public short textWidth;
	public String[] textLines; // 当前页面文本
	public short textIndent; // 文本缩进
	public short lineHeight; // 行高
	public short textDrawX; // 文本绘制的X坐标
	public short textY; // 文本框Y坐标
	/**
	 * Index into textLines of the page's top line; drawDialog adds linesPerPage to it when a key
	 * is pressed after the page is fully shown.
	 */
	public short firstLine; // 当前页面文本的第一行
	/**
	 * Runs from 0 to linesPerPage - 1 within a page; lines above it are drawn whole and this one
	 * is typed out by charIndex.
	 */
	public short lineIndex; // 当前正在显示的行
	public short charIndex; // 当前行已显示的字符数
	/**
	 * nextDialogPage sets this back to 2 for every page, and drawDialog stops moving lineIndex
	 * once it reaches linesPerPage - 1.
	 */
	public short linesPerPage = 2; // 文本框可显示的总行数

	public boolean hasSpeaker; // 是否有头像
	/**
	 * Copied from dialog.flags for the current page; a value above 4 also sets hasSpeaker, which
	 * moves the text 56 pixels to the right.
	 */
	public int speakerId;

	public DialogueData dialog; // 当前对话内容

	public GameText resources; // 处理文字内容

	/**
	 * Scene numbers used here: 2 play, 5 level-clear tally, 6 loading, 7 options list, 11 map and
	 * code entry, 12 shop, 13 mode select, 14 ending, 15 game over. A value none of the three
	 * dispatchers lists makes all of them do nothing.
	 */
	public static int scene; // 场景
	public LevelScene stage;

	/**
	 * True while an options page (ranking, sound, hint text or quit prompt) is open over the
	 * options list; updateMenu then sends keys to that page by subState, and -7 sets it back to
	 * false.
	 */
	private boolean paused = false; // 是否进入子菜单

	/**
	 * Lives for play: stage event 10 takes one, the shop sells one for 300 coins up to
	 * maxAttempts, and when none are left logicTick goes to game over.
	 */
	public static byte attempts; // 剩余次数

	public static byte maxAttempts; // 最大次数

	/**
	 * Highest level reached, counted from 0. A value ending in 4 marks a block whose five levels
	 * are cleared but whose code is not yet entered; the map locks node k while maxLevel is below
	 * 5 * k.
	 */
	private byte maxLevel; // 最高关卡

	/**
	 * Current level, counted from 0. On the map it moves between block starts in steps of 5, and
	 * after a clear it can reach 30, one past the last level of the sixth block.
	 */
	public static byte progress; // 当前关卡

	/**
	 * Mode chosen in scene 13, kept to 0 or 1; the stage gets menuIndex * 3 as its offset, so 0 or
	 * 3.
	 */
	public static int menuIndex = 0; // 菜单选项

	/**
	 * Slide-in offset of the highlighted entry in the mode, shop and options lists. Moving the
	 * selection resets both offsets to 0, then each draw takes 2 off until that screen's limit,
	 * for example -10 and -4 on the options list.
	 */
	private int scrollX; // 滚动偏移量

	private int scrollY; // 滚动偏移量

	private int stateTimer; // 状态计时器

	/**
	 * Top of the scrolling hint text and quit prompt; closing the hint page puts it back to 110.
	 */
	public int menuY = 110; // 滚动文本的Y坐标

	private Image frame0; // 当前关卡标记

	private Image frame1; // 关卡按钮

	private Image frame2; // 关卡按钮

	private Image frame3; // 关卡按钮

	private Image frame4; // 关卡按钮

	private Image frame5; // 关卡按钮

	private Image frame6; // 关卡按钮

	private Image lock1; // 关卡按钮锁

	private Image lock2; // 关卡按钮锁

	private Image overImage; // 通关的图片

	private Image pointerImage; // 商店小图标

	private Image numberDigits; // 数字图片

	private Image failImage; // 失败全景图

	private Image failText; // 失败底部说明

	private Image levelNumbers; // 关卡的数字图片

	private Image menuBox; // 菜单宫格框

	private Image menuFrame; // 菜单图标框

	private Image bottomBar;

	private Image finishImage; // 完成图片

	private Sprite tcbSprite;

	/**
	 * The shop sets it to 4 for 2000 coins, and game over sets it back to 0; it is saved in
	 * intsSecond 3.
	 */
	public static int invincibleLevel;

	/**
	 * Coins earned in the current tally: drawLevelClear adds the star bonuses here and to money
	 * together, and updateLevelClear adds this to the running score and then sets it to 0.
	 */
	public static int bonusCoins; // 本关奖励

	/**
	 * Coins, saved in intsFirst 6. The drawing code caps the value at 999999 on the shop screen
	 * and at 99999 on the tally screen before it draws the digits.
	 */
	public static int money; // 金币

	/**
	 * Added with bonusCoins to the running score when the tally is left, and drawn as up to four
	 * digits on the tally.
	 */
	public static int stars;

	public static int speedLevel;

	private int selectedItem; // 选定的菜单项

	private int transitionTimer; // 转场计时器

	/**
	 * Hero animation step on the loading screen: drawLoading counts it from 1 to 6 and then sets
	 * it back to 0, picking one of three hero cells.
	 */
	private int animFrame = 0; // 帧动画控制

	private int menuScroll; // 菜单滚动

	/**
	 * Set only on game over, to progress / 5, so that the save can roll back to the block's first
	 * level.
	 */
	private int levelBlock; // 关卡块

	/**
	 * Frame counter shared by the tally and the game-over picture: drawLevelClear raises it toward
	 * targetCount and drawFailScreen raises it by one per frame, and logicTick sets it to 0 before
	 * both.
	 */
	private int counter = 0; // 计数器

	private int subIndex = 0; // 子菜单索引

	/**
	 * Source-x offsets into the node images on the map. 25 and 37 pick the second cell of the 25-
	 * and 37-pixel-wide nodes, and 50 and 74 the third; highlightDy and highlightDx lift the block
	 * marker by 5 and 6 pixels while the map's confirm delay runs.
	 */
	private int highlightW; // 高亮部分的宽

	private int highlightH; // 高亮部分的高

	private int highlightDy; // 高亮部分的坐标

	private int highlightDx; // 高亮部分的坐标

	/**
	 * Frames left on a shop result message, or the short guard after a wrong code confirm during
	 * which another confirm is not charged.
	 */
	private int messageTimer = 0; // 消息的定时器

	private int tipIndex = 0; // 提示的索引

	/**
	 * Static, so that logicTick can drop the three card images when a level is cleared; drawMap
	 * loads them again when they are null.
	 */
	public static Image cardFront; // 卡牌界面正面

	public static Image cardFaded; // 卡牌界面反面

	public static Image digitSheet; // 卡牌界面的数字图片

	public static Image dialogFrame; // 对话框边框

	public static Image dialogBox; // 对话框图片

	/**
	 * Digits 0..9 of the current block's code; randomizeCode draws them on the loading screen of a
	 * new block and saves copy them to rawBytes 0..4.
	 */
	public static byte code0; // 密码数字

	public static byte code1; // 密码数字

	public static byte code2; // 密码数字

	public static byte code3; // 密码数字

	public static byte code4; // 密码数字

	/**
	 * Digits set by the player. During a round updateCodeEntry forces every one except the one at
	 * cursor to the code's digit, so only one digit has to be guessed.
	 */
	private byte input0;

	private byte input1;

	private byte input2;

	private byte input3;

	private byte input4;

	/**
	 * 1 while the card row for code entry is on the map, 0 while the player browses blocks; it
	 * also decides whether keys 2 and 8 change a digit or move progress.
	 */
	private byte editing;

	/**
	 * Position 0..4 of the hidden digit; drawMap also uses it to pick the card that keeps flashing
	 * after the others settle.
	 */
	private byte cursor;

	/**
	 * Code tries left in the current round, 3 at the start; it is saved in rawBytes 6 after each
	 * change so that a restart keeps the count.
	 */
	private byte attemptsLeft;

	private Random random;

	/**
	 * Card slide position 0..8: the top cards sit at y = slideOffset * 20 and the bottom cards at
	 * 320 - slideOffset * 20, so at 8 both rows meet at y 160.
	 */
	private int slideOffset = 0;

	/**
	 * Card animation state on the map: 0 while cards are shown, 1 while they slide out, 2 for the
	 * success sequence.
	 */
	private int phase = 0;

	/**
	 * Frame count of the card animation; drawMap raises it and resets it when the cards start
	 * sliding in, and updateCodeEntry reads it at 2 and at 40.
	 */
	private int frameCount = 0;

	private Sprite ratingSprite;

	private Sprite linkSprite1;

	private Sprite linkSprite2;

	private Sprite linkSprite3;

	private Sprite linkSprite4;

	private Sprite linkSprite5;

	private Sprite fireworkA;

	private Sprite fireworkB;

	private Sprite fireworkC;

	private Image menuBackground;

	/**
	 * Score the tally counts up to. Each of 75, 80, 85, 90, 95 and 99 that it reaches adds a star
	 * and a coin bonus, and 99 also picks a different tune and fireworks.
	 */
	public static int targetCount = 0;

	/**
	 * Second stage of the ending and game-over screens: false shows the full picture, true the
	 * ranking panel.
	 */
	private boolean showingPanel = false;

	/**
	 * Set to 1 and saved once the sixth block's code is entered. After that any stage status 40
	 * counts as a clear, and leaving the tally at progress 30 goes to the ending.
	 */
	private byte bonusFlag;

	/**
	 * Highlighted options entry 0..4: 0 resumes play, 1 shows the ranking, 2 the sound volume, 3
	 * the hint text and 4 the quit prompt.
	 */
	public static int subState;

	/**
	 * True when the last shop confirm bought something; drawShop shows a success text instead of a
	 * refusal while messageTimer runs.
	 */
	private boolean boughtFlag = false;

	/**
	 * Loads the persistent values from GameCanvas.saveState. rawBytes 0..4 are the code
	 * digits, 6 is the tries left at the code, and 7 is bonusFlag. intsFirst 6 is money and 7 is
	 * attempts. intsSecond 2 is menuIndex, 3 is invincibleLevel, 5 is maxLevel and 6 is the running
	 * score, and the save's progress is progress.
	 */
	public GameScreen(Main parent) {
		textIndent = 20;
		textY = 42;
		// Dialogue lines are spaced by the font height plus 6 pixels.
		lineHeight = (short) (GameText.defaultFont.getHeight() + 6);
		resources = new GameText();
		stars = 0;
		scrollX = 0;
		scrollY = 0;
		invincibleLevel = 0;
		editing = 0;
		cursor = 0;
		// Read from the save so that leaving in the middle of a code round keeps the tries already
		// used.
		attemptsLeft = GameCanvas.saveState.rawBytes[6];
		random = new Random();
		invincibleLevel = GameCanvas.saveState.intsSecond[3];
		money = GameCanvas.saveState.intsFirst[6];
		maxLevel = (byte) GameCanvas.saveState.intsSecond[5];
		bonusFlag = GameCanvas.saveState.rawBytes[7];
		code0 = GameCanvas.saveState.rawBytes[0];
		code1 = GameCanvas.saveState.rawBytes[1];
		code2 = GameCanvas.saveState.rawBytes[2];
		code3 = GameCanvas.saveState.rawBytes[3];
		code4 = GameCanvas.saveState.rawBytes[4];

		// A continued game goes straight to loading the saved level, while a new game opens on the
		// map. Both read maxLevel and the code digits from the save, so a new game keeps the
		// blocks already unlocked.
		if (MenuScreen.continueGame) { // 读取存档继续
			attempts = (byte) GameCanvas.saveState.intsFirst[7];
			if (attempts == 0)
				attempts = 3;

			menuIndex = GameCanvas.saveState.intsSecond[2];
			progress = (byte) GameCanvas.saveState.progress;
			// A saved level above 29 is loaded as level 29, the last one.
			if (progress > 29)
				progress = 29;

			// The shop stops selling attempts once there are 6.
			maxAttempts = 6;
			MenuScreen.scoreSlot6 = GameCanvas.saveState.intsSecond[6];
			scene = 6;
		} else {
			attempts = 3;
			bonusCoins = 0;
			progress = 0;
			maxAttempts = 6;
			MenuScreen.scoreSlot6 = 0;
			MenuScreen.scoreSlot12 = 0;
			scene = 11;
		}

		subState = 0;
		// speedLevel is reset to 2 here and after each cleared level, so shop item 1 can be bought
		// once in between.
		speedLevel = 2;
		selectedItem = 0;
		menuScroll = 0;
		highlightW = 25;
		highlightH = 37;
		highlightDy = 0;
		highlightDx = 0;
	}

	/**
	 * A name without a leading slash or backslash gets a slash, so "beijingxiao.png" loads as
	 * "/beijingxiao.png". On any failure the name is printed and null is returned, and because
	 * callers test their field for null before loading, the load is tried again on the next frame.
	 */
	private static Image loadImage(String name) {
		if (!(name.startsWith("/") || name.startsWith("\\")))
			name = "/" + name;

		try {
			return Image.createImage(name);
		} catch (IOException e) {
			System.out.println("getImage err: " + name);
		} catch (Exception e0) {
			System.out.println("getImage err: " + name);
		}
		return null;
	}

	/**
	 * Scene 6 has no key handler, so keys pressed during loading stay in GameCanvas until a later
	 * scene reads or clears them.
	 */
	public final void updateScene() {
		switch (scene) {
		case 2:
			handlePlayKeys();
			break;
		case 5:
			updateLevelClear();
			break;
		case 7:
			updateMenu();
			break;
		case 11:
			updateCodeEntry();
			break;
		case 12:
			updatePurchase();
			break;
		case 13:
			handleModeSelect();
			break;
		case 14:
			updateEnding();
			break;
		case 15:
			updateGameOver();
			break;

		default:
			break;
		}
	}

	/**
	 * Any key while the ending picture shows turns on the ranking panel; the next key releases
	 * images and returns to the main menu, and the toggle after it sets showingPanel back to false
	 * for the next visit.
	 */
	private void updateEnding() {
		if (GameCanvas.getLastKey() != 0) {
			if (showingPanel) {
				releaseImages();
				GameCanvas.returnToMenu();
				GameCanvas.clearKey();
			}
			if (!showingPanel) {
				showingPanel = true;
			} else {
				showingPanel = false;
			}

			GameCanvas.clearKey();
		}
	}

	/**
	 * drawFailScreen raises counter by one per frame from the 0 that logicTick set, so the
	 * game-over tune starts once when counter reads 1. Keys are ignored for the first 10 frames;
	 * the next key shows the ranking panel, and from then on only -7 returns to the main menu.
	 */
	private void updateGameOver() {
		if (counter == 1) {
			if (GameCanvas.musicPlayer != null)
				GameCanvas.musicPlayer.release();

			Player player;
			if ((player = GameCanvas.loadPlayer("10.mid")) != null) {
				if (GameCanvas.musicPlayer == null)
					GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
				else
					GameCanvas.musicPlayer.looping = false;

				GameCanvas.musicPlayer.attach(player, null);
				GameCanvas.musicPlayer.start();
			}
		}
		int key = GameCanvas.getLastKey();

		if (!showingPanel)
			if (key != 0)
				if (counter > 10) {
					if (!showingPanel) {
						showingPanel = true;
					} else {
						showingPanel = false;
					}

					GameCanvas.clearKey();
				}

		if (showingPanel && GameCanvas.getLastKey() == -7) { //返回键
			releaseImages();
			GameCanvas.returnToMenu();
			GameCanvas.clearKey();
		}

		// The key is cleared on every call, so presses during the first 10 frames are dropped
		// instead of being kept for later.
		GameCanvas.clearKey();
	}

	/**
	 * Leaves the tally when the player confirms: the level's bonus and stars join the running
	 * score, which is also copied to slot 12, and then one of three paths follows: the ending, a
	 * code round on the map, or loading the next level.
	 */
	private void updateLevelClear() {
		// counter is 0 on entry and drawLevelClear raises it per frame, so the tune starts once;
		// 8.mid plays when targetCount is 99 and 9.mid otherwise.
		if (counter == 1) {
			try {
				if (GameCanvas.musicPlayer != null) {
					GameCanvas.musicPlayer.release();
				}
				Player player;
				if ((player = GameCanvas.loadPlayer(targetCount == 99 ? "8.mid" : "9.mid")) != null) {
					if (GameCanvas.musicPlayer == null) {
						GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
					}
					GameCanvas.musicPlayer.attach(player, null);
					GameCanvas.musicPlayer.looping = false;
					GameCanvas.musicPlayer.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// -6 and -5 leave at once, while key 5 (code 53) waits until the count is one short of
		// targetCount or past it.
		if (GameCanvas.getLastKey() == -6 || GameCanvas.getLastKey() == -5
				|| (GameCanvas.getLastKey() == 53 && counter >= targetCount - 1)) {
			MenuScreen.scoreSlot6 += bonusCoins;
			MenuScreen.scoreSlot6 += stars;
			MenuScreen.scoreSlot12 = MenuScreen.scoreSlot6;
			GameCanvas.saveState.intsSecond[6] = MenuScreen.scoreSlot6;
			GameCanvas.saveState.intsSecond[12] = MenuScreen.scoreSlot12;
			if (bonusFlag == 1 && progress == 30) {
				showingPanel = false;
				releaseImages();
				scene = 14;
				GameCanvas.clearKey();
				return;
			}
			// 到达需要输入密码的关卡
			if (progress % 5 == 0 && progress == maxLevel) {
				if (progress == maxLevel) {
					progress -= 5;
					maxLevel--;
				}
				// This writes the save in the layout the constructor reads: progress is saved,
				// rawBytes 0..4 are the code digits, intsFirst 6 and 7 are money and attempts, and
				// intsSecond 2, 3 and 5 are menuIndex, invincibleLevel and maxLevel.
				GameCanvas.saveState.progress = progress;
				GameCanvas.saveState.rawBytes[0] = code0;
				GameCanvas.saveState.rawBytes[1] = code1;
				GameCanvas.saveState.rawBytes[2] = code2;
				GameCanvas.saveState.rawBytes[3] = code3;
				GameCanvas.saveState.rawBytes[4] = code4;
				GameCanvas.saveState.intsFirst[6] = money;
				GameCanvas.saveState.intsFirst[7] = attempts;
				GameCanvas.saveState.intsSecond[2] = menuIndex;
				GameCanvas.saveState.intsSecond[3] = invincibleLevel;
				GameCanvas.saveState.intsSecond[5] = maxLevel;
				SaveStore.saveGame(GameCanvas.saveState);
				// editing 1 opens the card row on the map at once. cursor picks the hidden digit
				// at random: the remainder of nextInt() by 5 lies in -4..4, so its absolute value
				// is 0..4.
				editing = 1;
				cursor = (byte) Math.abs(random.nextInt() % 5);
				input4 = 0;
				input3 = 0;
				input2 = 0;
				input1 = 0;
				input0 = 0;
				attemptsLeft = 3;
				slideOffset = 0;
				phase = 0;
				frameCount = 0;
				bonusCoins = 0;
				try {
					if (GameCanvas.musicPlayer != null) {
						GameCanvas.musicPlayer.release();
					}
					Player player;
					if ((player = GameCanvas.loadPlayer("0.mid")) != null) {
						if (GameCanvas.musicPlayer == null) {
							GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
						}
						GameCanvas.musicPlayer.attach(player, null);
						GameCanvas.musicPlayer.looping = false;
						GameCanvas.musicPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				releaseImages();
				scene = 11;
				GameCanvas.clearKey();
				return;
			}
			// Ordinary clear: the same fields are saved, and scene 6 loads the level that progress
			// now points to.
			GameCanvas.saveState.progress = progress;
			GameCanvas.saveState.rawBytes[0] = code0;
			GameCanvas.saveState.rawBytes[1] = code1;
			GameCanvas.saveState.rawBytes[2] = code2;
			GameCanvas.saveState.rawBytes[3] = code3;
			GameCanvas.saveState.rawBytes[4] = code4;
			GameCanvas.saveState.intsFirst[6] = money;
			GameCanvas.saveState.intsFirst[7] = attempts;
			GameCanvas.saveState.intsSecond[2] = menuIndex;
			GameCanvas.saveState.intsSecond[3] = invincibleLevel;
			GameCanvas.saveState.intsSecond[5] = maxLevel;
			SaveStore.saveGame(GameCanvas.saveState);
			transitionTimer = 0;
			bonusCoins = 0;
			scene = 6;
			GameCanvas.clearKey();
		}
	}

	/**
	 * Chooses between two modes before a level loads: confirm goes to loading with transitionTimer
	 * at 0, and cancel goes back to the map. Up and down keep menuIndex within 0..1 instead of
	 * wrapping, and reset the slide-in of the highlighted label.
	 */
	private void handleModeSelect() {
		switch (GameCanvas.getLastKey()) {
		case -7: //取消键
			releaseImages();
			scene = 11;
			GameCanvas.clearKey();

			break;
		case -6: //确认键
		case -5:
		case 53:
			transitionTimer = 0;
			scene = 6;
			GameCanvas.clearKey();
			break;
		case -1:
		case 50:
			menuIndex--;
			scrollX = 0;
			scrollY = 0;
			if (menuIndex < 0)
				menuIndex = 0;
			break;
		case -2:
		case 56:
			menuIndex++;
			scrollX = 0;
			scrollY = 0;
			if (menuIndex > 1)
				menuIndex = 1;
			break;

		default:
			break;
		}
		GameCanvas.clearKey();
	}

	/**
	 * During play, -7 opens the options list and -6 opens the shop. Both release the stage first,
	 * and updateMenu or updatePurchase calls stage.setup() when play resumes. menuBackground is
	 * loaded here because drawOptionsMenu and drawShop draw it without loading it.
	 */
	private void handlePlayKeys() {
		if (GameCanvas.getLastKey() == -7) { //取消键
			stage.release();
			if (MenuScreen.bottomBarImage == null)
				MenuScreen.bottomBarImage = loadImage("/UIxia.png");

			if (menuBackground == null)
				menuBackground = loadImage("/caidanbeij.png");

			if (MenuScreen.backgroundStrip == null)
				MenuScreen.backgroundStrip = loadImage("beijingxiao.png");

			stateTimer = 0;
			scene = 7;
			paused = false;
			GameCanvas.clearKey();
		}

		if (GameCanvas.getLastKey() == -6) { // 确认键
			stage.release();
			if (MenuScreen.bottomBarImage == null)
				MenuScreen.bottomBarImage = loadImage("/UIxia.png");
			if (menuBackground == null)
				menuBackground = loadImage("/caidanbeij.png");

			scene = 12;
			paused = false;
			GameCanvas.clearKey();
		}
	}

	/**
	 * Runs the map in two modes chosen by editing. With editing 0, keys 2 and 8 move progress
	 * between unlocked block starts and confirm starts a delayed switch to mode select. With
	 * editing 1 the card row is shown: the same keys change the hidden digit, a correct confirm
	 * starts the success sequence, and three wrong ones cost four levels of maxLevel.
	 */
	private void updateCodeEntry() {
		// While a dialogue page is open nothing below runs, not even the stateTimer count;
		// drawDialog reads and clears keys to page through the dialogue.
		if (isDialogShowing())
			return;

		// Two frames into a round (drawMap resets frameCount when the cards start sliding in),
		// dialogue 18 opens unless the inputs already equal the code.
		if (frameCount == 2)
			if (input0 != code0
					| (input1 != code1 | input2 != code2 | input3 != code3 | (input4 != code4))) {
				if (editing == 1 && messageTimer == 0) {
					dialog = resources.loadDialogue("duihua.bin", 18);
					nextDialogPage();
				}
			}
		// stateTimer starts at 1 on a confirm outside code entry and counts up on each call. At 10
		// the screen moves to scene 13, or to scene 14 when progress is 29 or more. Above 3,
		// drawMap draws the nodes in their pressed cell.
		if (stateTimer >= 1) // 确认后延时切换场景
			stateTimer++;
		if (stateTimer >= 10) {
			if (progress >= 29) {
				releaseImages(); // 游戏结束
				scene = 14;
			} else {
				releaseImages();
				scene = 13;
			}
			stateTimer = 0;
		}

		// On every call each digit except the one at cursor is set to the code's digit, so the
		// cards show those digits and only the cursor digit can be wrong. With cursor 3, only
		// input3 responds to keys, and the confirm below compares the full five digits.
		if (editing == 1) {
			if (cursor == 0) {
				input1 = code1;
				input2 = code2;
				input3 = code3;
				input4 = code4;
			}
			if (cursor == 1) {
				input0 = code0;
				input2 = code2;
				input3 = code3;
				input4 = code4;
			}
			if (cursor == 2) {
				input1 = code1;
				input0 = code0;
				input3 = code3;
				input4 = code4;
			}
			if (cursor == 3) {
				input1 = code1;
				input2 = code2;
				input0 = code0;
				input4 = code4;
			}
			if (cursor == 4) {
				input1 = code1;
				input2 = code2;
				input3 = code3;
				input0 = code0;
			}
		}
		// A round ends after the third wrong try. This runs on the first call after the last retry
		// dialogue closes, since the early return above holds it back while that dialogue is open.
		// maxLevel drops by 4, for example 9 to 5, which puts it back at the block's first level
		// so the block must be played again; phase 1 slides the cards out.
		if (attemptsLeft == 0) {
			phase = 1;
			transitionTimer = 0;
			attemptsLeft = 3;
			maxLevel -= 4;
			GameCanvas.saveState.intsSecond[5] = maxLevel;
			GameCanvas.saveState.rawBytes[6] = attemptsLeft;
			SaveStore.saveGame(GameCanvas.saveState);
		}

		switch (GameCanvas.getLastKey()) {
		case -7: //取消键

			// Cancel during a round only slides the cards out; outside a round, or during the
			// success sequence, it releases images and returns to the main menu.
			if (editing == 1 && phase != 2)
				phase = 1;
			else {
				releaseImages();
				GameCanvas.returnToMenu();
			}
			GameCanvas.clearKey();
			break;

		case -6: //确认键
		case -5:
		case 53:
			// A correct confirm resets the tries and starts phase 2; frameCount restarts, so
			// drawMap's success timeline and the check at 40 below count from this frame.
			if (input0 == code0 && input1 == code1 && input2 == code2 && input3 == code3
					&& input4 == code4 && editing == 1 && phase != 2) {

				transitionTimer = 0;
				attemptsLeft = 3;
				frameCount = 0;
				phase = 2;
			}
			// A wrong confirm costs one try. messageTimer is set to 2 and counted down per frame
			// in drawMap, so another confirm within that time is not charged. The new count
			// is saved at once.
			if (input0 != code0 | input1 != code1 | input2 != code2
					| (input3 != code3) | (input4 != code4)) {
				if (editing == 1 && messageTimer == 0) {
					messageTimer = 2;
					attemptsLeft--;
					if (attemptsLeft == 0) {
						dialog = resources.loadDialogue("duihua.bin", 13);
						nextDialogPage();
					} else {
						dialog = resources.loadDialogue("duihua.bin", 8);
						nextDialogPage();
					}
					GameCanvas.saveState.rawBytes[6] = attemptsLeft;
					SaveStore.saveGame(GameCanvas.saveState);
				}
			}
			// On the map outside a round, confirm only starts stateTimer; the switch to mode
			// select happens once the count above reaches 10.
			if (editing == 0) {
				stateTimer = 1;
			}

			GameCanvas.clearKey();

			break;
		case -2:
		case 56:
			if (editing == 1) {
				if (cursor == 0) {
					input0++;
					if (input0 > 9)
						input0 = 0;
				}
				if (cursor == 1) {
					input1++;
					if (input1 > 9)
						input1 = 0;
				}
				if (cursor == 2) {
					input2++;
					if (input2 > 9)
						input2 = 0;
				}
				if (cursor == 3) {
					input3++;
					if (input3 > 9)
						input3 = 0;
				}
				if (cursor == 4) {
					input4++;
					if (input4 > 9)
						input4 = 0;
				}
			}
			// Pressing down on a block whose levels are cleared but whose code is pending starts a
			// round: progress 0 with maxLevel 4, or progress 20 with maxLevel 24, sets editing to
			// 1.
			if (progress + 4 == maxLevel && progress <= 29)
				editing = 1;

			// Otherwise down moves to the next block start, up to the highest one reached: with
			// maxLevel 12 the limit is 10, so progress goes 0, 5, 10 and stops there.
			if (progress < maxLevel / 5 * 5 && editing == 0 && progress <= 29)
				progress += 5;

			GameCanvas.clearKey();

			break;
		case -1:
		case 50:
			if (editing == 1) {
				if (cursor == 0) {
					input0--;
					if (input0 < 0)
						input0 = 9;
				}
				if (cursor == 1) {
					input1--;
					if (input1 < 0)
						input1 = 9;
				}
				if (cursor == 2) {
					input2--;
					if (input2 < 0)
						input2 = 9;
				}
				if (cursor == 3) {
					input3--;
					if (input3 < 0)
						input3 = 9;
				}
				if (cursor == 4) {
					input4--;
					if (input4 < 0)
						input4 = 9;
				}
			}
			// Up moves back one block start, for example 10 to 5, and does nothing at 0.
			if (progress > 0 && editing == 0)
				progress -= 5;

			GameCanvas.clearKey();

			break;

		default:
			break;
		}
		// Each call takes 2 off slideOffset while drawMap adds 1 back during a round, so the cards
		// move out; once 2 or less is left, the round closes with editing and phase back at 0.
		if (phase == 1)
			if (slideOffset > 2)
				slideOffset -= 2;
			else {
				editing = 0;
				slideOffset = 0;
				phase = 0;
			}
		// After 40 success frames the next block opens: maxLevel 9 gives progress and maxLevel 10,
		// and maxLevel 4 gives 5. attempts and menuIndex are read back from the save before the
		// full save is written with the new progress.
		if (frameCount == 40 && phase == 2) {
			progress = (byte) (maxLevel / 5 * 5 + 5);
			maxLevel = progress;
			attempts = (byte) GameCanvas.saveState.intsFirst[7];
			menuIndex = GameCanvas.saveState.intsSecond[2];
			GameCanvas.saveState.rawBytes[0] = code0;
			GameCanvas.saveState.rawBytes[1] = code1;
			GameCanvas.saveState.rawBytes[2] = code2;
			GameCanvas.saveState.rawBytes[3] = code3;
			GameCanvas.saveState.rawBytes[4] = code4;
			GameCanvas.saveState.progress = progress;
			GameCanvas.saveState.intsSecond[5] = maxLevel;
			GameCanvas.saveState.intsFirst[6] = money;
			GameCanvas.saveState.intsFirst[7] = attempts;
			GameCanvas.saveState.intsSecond[2] = menuIndex;
			GameCanvas.saveState.intsSecond[3] = invincibleLevel;
			SaveStore.saveGame(GameCanvas.saveState);
		}
	}

	/**
	 * With paused false the options list is active: 2 and 8 cycle subState through 0..4, and
	 * confirm either resumes play (0) or opens that entry's page. With paused true, keys go to the
	 * open page, and -7 closes each page by clearing paused.
	 */
	private void updateMenu() {
		if (paused) {
			int key = GameCanvas.getLastKey();
			if (subState == 1) {
				switch (key) {
				case -7: // 取消键
					paused = false;
					stateTimer = 0;
					GameCanvas.clearKey();

					break;

				default:
					break;
				}
			}
			if (subState == 2) {
				switch (key) {
				case -7: // 取消键
					paused = false;
					stateTimer = 0;
					GameCanvas.clearKey();

					break;
				case -4:
				case 54:
					// Volume moves in steps of 10 while subIndex is 0, and GameCanvas.volumeSetting
					// holds the setting. Raising it calls resume() because lowering it to 0 pauses
					// the player.
					if (SoundPlayer.volume < 50 && subIndex == 0) {
						GameCanvas.volumeSetting += 10;
						GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
						GameCanvas.musicPlayer.resume();
					}
					GameCanvas.clearKey();
					return;
				case -3:
				case 52:
					// Lowering stops at 0: the stored volume is clamped, copied back to
					// GameCanvas.volumeSetting, and at 0 the player is paused.
					if (SoundPlayer.volume > 0 && subIndex == 0) {
						GameCanvas.volumeSetting -= 10;
						GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
						if (SoundPlayer.volume < 0)
							SoundPlayer.volume = 0;
						GameCanvas.volumeSetting = SoundPlayer.volume;
						if (GameCanvas.volumeSetting <= 0) {
							GameCanvas.musicPlayer.pause();
						}
					}
					GameCanvas.clearKey();
					return;
				case -1:
				case 50:
					if (subIndex > 0)
						subIndex--;

					GameCanvas.clearKey();
					return;
				default:
					break;
				}
				return;
			}
			// Each press moves the hint text 2 pixels. Down wraps it to 300 once its bottom, line
			// count times GameText.lineHeight plus menuY, rises above 90; up wraps it to just
			// above 90 once menuY passes 290. For 10 lines of 15 pixels, down wraps when menuY
			// drops below -60.
			if (subState == 3) {
				switch (key) {
				case -7: // 菜单取消键
					menuY = 110;
					stateTimer = 0;
					paused = false;
					GameText.clearMessage();
					break;
				case -2:
				case 56:
					menuY -= 2;
					if (GameText.lines.size() * GameText.lineHeight + menuY < 90) {
						menuY = 300;
						return;
					}
					return;
				case -1:
				case 50:
					menuY += 2;
					if (menuY > 290) {
						menuY = 90 - GameText.lines.size() * GameText.lineHeight;
						return;
					}
					return;
				default:
					break;
				}
				return;
			}
			// Confirm on the quit prompt stores the running score, writes the full save, releases
			// images and returns to the main menu, then falls through to the cancel case so that
			// paused and stateTimer are reset as well.
			if (subState == 4) {
				switch (key) {
				case -6: // 菜单确认键
					// Slots 7..11 are treated as a top-five list from high (7) to low (11), and
					// slot 6 is the current score. A score between two neighbours replaces the
					// lower one; a score above slot 7 moves the list down one place. With
					// 50,40,30,20,10 a score of 25 gives 50,40,30,25,10, a score of 60 gives
					// 60,50,40,30,20, and a tie changes nothing.
					if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot11
							&& MenuScreen.scoreSlot10 > MenuScreen.scoreSlot6)
						MenuScreen.scoreSlot11 = MenuScreen.scoreSlot6;

					if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot10
							&& MenuScreen.scoreSlot9 > MenuScreen.scoreSlot6)
						MenuScreen.scoreSlot10 = MenuScreen.scoreSlot6;

					if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot9
							&& MenuScreen.scoreSlot8 > MenuScreen.scoreSlot6)
						MenuScreen.scoreSlot9 = MenuScreen.scoreSlot6;

					if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot8
							&& MenuScreen.scoreSlot7 > MenuScreen.scoreSlot6)
						MenuScreen.scoreSlot8 = MenuScreen.scoreSlot6;

					if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot7) {
						MenuScreen.scoreSlot12 = MenuScreen.scoreSlot6;
						MenuScreen.scoreSlot11 = MenuScreen.scoreSlot10;
						MenuScreen.scoreSlot10 = MenuScreen.scoreSlot9;
						MenuScreen.scoreSlot9 = MenuScreen.scoreSlot8;
						MenuScreen.scoreSlot8 = MenuScreen.scoreSlot7;
						MenuScreen.scoreSlot7 = MenuScreen.scoreSlot6;
					}

					GameCanvas.saveState.intsSecond[6] = MenuScreen.scoreSlot6;
					GameCanvas.saveState.intsSecond[7] = MenuScreen.scoreSlot7;
					GameCanvas.saveState.intsSecond[8] = MenuScreen.scoreSlot8;
					GameCanvas.saveState.intsSecond[9] = MenuScreen.scoreSlot9;
					GameCanvas.saveState.intsSecond[10] = MenuScreen.scoreSlot10;
					GameCanvas.saveState.intsSecond[11] = MenuScreen.scoreSlot11;
					GameCanvas.saveState.intsSecond[12] = MenuScreen.scoreSlot12;
					GameCanvas.saveState.rawBytes[0] = code0;
					GameCanvas.saveState.rawBytes[1] = code1;
					GameCanvas.saveState.rawBytes[2] = code2;
					GameCanvas.saveState.rawBytes[3] = code3;
					GameCanvas.saveState.rawBytes[4] = code4;
					GameCanvas.saveState.progress = progress;
					GameCanvas.saveState.intsFirst[6] = money;
					GameCanvas.saveState.intsFirst[7] = attempts;
					GameCanvas.saveState.intsSecond[2] = menuIndex;
					GameCanvas.saveState.intsSecond[3] = invincibleLevel;
					GameCanvas.saveState.intsSecond[5] = maxLevel;
					SaveStore.saveGame(GameCanvas.saveState);
					releaseImages();
					GameCanvas.returnToMenu();
					GameCanvas.clearKey();
					// 继续执行取消键的处理
				case -7: // 菜单取消键
					paused = false;
					stateTimer = 0;
					GameCanvas.clearKey();
					break;

				default:
					break;
				}

				return;
			}
		} else {
			// Only confirm on entry 0 resumes play; it calls stage.setup() again on the stage that
			// handlePlayKeys released before opening this list.
			switch (GameCanvas.getLastKey()) {
			case -6: // 确认键
			case -5:
			case 53:
				if (subState == 0) {
					if (menuBackground != null)
						menuBackground = null;
					releaseImages();
					stage.setup();
					scene = 2;
				} else {
					if (subState == 4) {
						paused = true;
					} else {
						if (subState == 3) {
							paused = true;
						} else {
							if (subState == 2) {
								paused = true;
							} else {
								if (subState == 1) {
									paused = true;
								}
							}
						}
					}
				}
				GameCanvas.clearKey();
				break;

			case -2: // 向下导航
			case 56:
				// The list wraps: down from 4 goes to 0 and up from 0 goes to 4. subState is not
				// reset when the list opens, so the last highlighted entry stays highlighted.
				subState++;
				scrollX = 0;
				scrollY = 0;
				if (subState > 4)
					subState = 0;

				GameCanvas.clearKey();
				return;
			case -1: // 向上导航
			case 50:
				subState--;
				scrollX = 0;
				scrollY = 0;
				if (subState < 0)
					subState = 4;

				GameCanvas.clearKey();
				return;

			default:
				break;
			}
		}
	}

	/**
	 * Scene 12, the shop, with items 0..2. Item 0 costs 300 coins for one attempt, up to
	 * maxAttempts. Item 1 costs 2000 and raises speedLevel from 2 to 3. Item 2 costs 2000 and sets
	 * invincibleLevel to 4 when it is 0; game over sets it back to 0. messageTimer keeps the result
	 * visible for 10 frames in drawShop.
	 */
	private void updatePurchase() {
		switch (GameCanvas.getLastKey()) {
		case -7: // 取消键
			// Leaving the shop runs stage.setup() on the LevelScene that handlePlayKeys released,
			// and play resumes in scene 2.
			releaseImages();
			stage.setup();
			scene = 2;
			GameCanvas.clearKey();

			break;
		case -2: // 向下导航
		case 56:
			if (selectedItem < 2) {
				selectedItem++;
				scrollX = 0;
				scrollY = 0;
				menuScroll = 0;
			}
			GameCanvas.clearKey();

			return;

		case -1: // 向上导航
		case 50:
			if (selectedItem > 0) {
				selectedItem--;
				scrollX = 0;
				scrollY = 0;
				menuScroll = 0;
			}

			GameCanvas.clearKey();
			return;

		case -6: // 确认键
		case -5:
		case 53:
			// The else-if chain buys at most one item per press, and the conditions use the
			// current selectedItem, so a refused confirm only shows drawShop's refusal text for
			// the 10 frames.
			boughtFlag = false;
			messageTimer = 10;
			if (selectedItem == 0 && money >= 300 && attempts < maxAttempts) {
				attempts++;
				money -= 300;
				boughtFlag = true;
			} else {
				if (selectedItem == 1 && money >= 2000 && speedLevel == 2) {
					money -= 2000;
					speedLevel++;
					boughtFlag = true;
				} else {
					if (selectedItem == 2 && money >= 2000 && invincibleLevel == 0) {
						money -= 2000;
						invincibleLevel = 4;
						boughtFlag = true;
					}
				}
			}
			GameCanvas.clearKey();
			return;

		default:
			break;
		}
	}

	public final void logicTick() {
		switch (scene) {
		case 2:
			try {
				// When the stage reports isDone() the whole tick is skipped, so no clear, retry or
				// game over is handled in that frame.
				if (stage.isDone()) {
					return;
				}
				int commandId = stage.pollEvent();
				int statusCode = stage.status;
				stage.setOffset(menuIndex * 3);
				// Status 150 is a clear. Status 40 is a clear only below the highest block start
				// or once bonusFlag is set: with maxLevel 12 the limit is 12 - 2 = 10, so level 7
				// counts and level 11 does not.
				if (statusCode == 150
						|| (progress < maxLevel - maxLevel % 5 && statusCode == 40)
						|| (bonusFlag == 1 && statusCode == 40)) {
					progress = (byte) (progress + 1);
					if (progress > maxLevel) {
						maxLevel = progress;
					}
					// Normal play never leaves maxLevel at a value ending in 4. That value is
					// reserved for "block finished, code not yet entered", and only
					// updateLevelClear sets it. For example, clearing level 8 makes progress and
					// maxLevel 9, which is trimmed to 8. Clearing level 9 then makes both 10.
					if (maxLevel % 5 == 4) {
						maxLevel = (byte) (maxLevel - 1);
					}
					speedLevel = 2;
					counter = 0;
					cardFront = null;
					cardFaded = null;
					digitSheet = null;
					stage.release();
					scene = 5;
				}
				// An event id of 0 or less, or 99, ends the tick here. Any other positive id
				// restarts the level, and only id 10 costs an attempt on the way.
				if (commandId <= 0 || commandId == 99) {
					break;
				}

				if (commandId == 10) {
					attempts = (byte) (attempts - 1);
				}
				System.gc();
				// The restart uses the same call order as loading in scene 6, except that finish()
				// is not called. Music resumes only when GameCanvas.volumeSetting
				// is above zero.
				if (attempts > 0) {
					if (progress < 30) {
						if (stage != null)
							stage = null;

						stage = new LevelScene();
						stage.start(progress, GameCanvas.screenHeight);
						stage.update();
						stage.setup();
						stage.begin();
						if (GameCanvas.volumeSetting > 0) {
							GameCanvas.musicPlayer.resume();
							return;
						}
					}
					break;
				}
				// All attempts are gone. The save is rolled back to the start of the current block
				// (progress 13 is saved as 10) with 3 attempts. The in-memory progress is
				// left as it is.
				invincibleLevel = 0;
				levelBlock = progress / 5;
				GameCanvas.saveState.progress = levelBlock * 5;
				// Same top-five placement as the quit prompt in updateMenu, except that slot 12 is
				// left as it is.
				if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot11
						&& MenuScreen.scoreSlot10 > MenuScreen.scoreSlot6) {
					MenuScreen.scoreSlot11 = MenuScreen.scoreSlot6;
				}
				if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot10
						&& MenuScreen.scoreSlot9 > MenuScreen.scoreSlot6) {
					MenuScreen.scoreSlot10 = MenuScreen.scoreSlot6;
				}
				if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot9
						&& MenuScreen.scoreSlot8 > MenuScreen.scoreSlot6) {
					MenuScreen.scoreSlot9 = MenuScreen.scoreSlot6;
				}
				if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot8
						&& MenuScreen.scoreSlot7 > MenuScreen.scoreSlot6) {
					MenuScreen.scoreSlot8 = MenuScreen.scoreSlot6;
				}
				if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot7) {
					MenuScreen.scoreSlot11 = MenuScreen.scoreSlot10;
					MenuScreen.scoreSlot10 = MenuScreen.scoreSlot9;
					MenuScreen.scoreSlot9 = MenuScreen.scoreSlot8;
					MenuScreen.scoreSlot8 = MenuScreen.scoreSlot7;
					MenuScreen.scoreSlot7 = MenuScreen.scoreSlot6;
				}

				GameCanvas.saveState.intsSecond[7] = MenuScreen.scoreSlot7;
				GameCanvas.saveState.intsSecond[8] = MenuScreen.scoreSlot8;
				GameCanvas.saveState.intsSecond[9] = MenuScreen.scoreSlot9;
				GameCanvas.saveState.intsSecond[10] = MenuScreen.scoreSlot10;
				GameCanvas.saveState.intsSecond[11] = MenuScreen.scoreSlot11;
				GameCanvas.saveState.intsSecond[12] = MenuScreen.scoreSlot12;
				// The save's attempts go back to 3 and intsFirst 0..5, rawBytes 5 and intsSecond 1
				// are cleared, while money, menuIndex and invincibleLevel are written. maxLevel
				// and the code digits in the save are left untouched here, so blocks already
				// unlocked stay unlocked.
				GameCanvas.saveState.intsFirst[7] = 3;
				GameCanvas.saveState.rawBytes[5] = (byte) 3;
				GameCanvas.saveState.intsFirst[0] = 0;
				GameCanvas.saveState.intsFirst[1] = 0;
				GameCanvas.saveState.intsFirst[2] = 0;
				GameCanvas.saveState.intsFirst[3] = 0;
				GameCanvas.saveState.intsFirst[4] = 0;
				GameCanvas.saveState.intsFirst[5] = 0;
				GameCanvas.saveState.intsFirst[6] = money;
				GameCanvas.saveState.intsSecond[1] = 0;
				GameCanvas.saveState.intsSecond[2] = menuIndex;
				GameCanvas.saveState.intsSecond[3] = invincibleLevel;
				MenuScreen.scoreSlot6 = 0;
				GameCanvas.saveState.intsSecond[6] = MenuScreen.scoreSlot6;
				SaveStore.saveGame(GameCanvas.saveState);
				counter = 0;
				releaseImages();
				scene = 15;
				return;
			} catch (Exception e) {
				System.out.println(e);
				return;
			}

		case 5:
			// The tally keeps no stage; the reference is dropped on each tick and a collection is
			// requested.
			if (stage != null) {
				stage = null;
			}
			System.gc();
			break;

		case 6:
			// Starting from 0, fifty ticks take transitionTimer to 2500. Each milestone below is a
			// multiple of 50, so each stage step runs once and on its own tick, with drawLoading
			// drawing the bar between steps.
			transitionTimer += 50;
			// On the first tick a new code is drawn only when the level opens the newest block:
			// progress 5 with maxLevel 5 gives 10 > 5 and a new code, while progress 5 with
			// maxLevel 12 keeps the old one. The code is saved by later clears and checked on the
			// map once the block is finished.
			if (transitionTimer == 50 && progress % 5 == 0 && progress + 5 > maxLevel) {
				randomizeCode();
			}
			if (transitionTimer == 200) {
				releaseImages();
				try {
					if (GameCanvas.musicPlayer != null) {
						GameCanvas.musicPlayer.release();
					}
					Player player;
					if ((player = GameCanvas.loadPlayer("1.mid")) != null) {
						if (GameCanvas.musicPlayer == null)
							GameCanvas.musicPlayer = new SoundPlayer(null, true,
									null);
						else
							GameCanvas.musicPlayer.looping = true;

						GameCanvas.musicPlayer.attach(player, null);
						GameCanvas.musicPlayer.fileName = "1.mid";
					}
				} catch (Exception e) {
				}
			}

			if (transitionTimer == 400) {
				stage = new LevelScene();
				stage.start(progress, GameCanvas.screenHeight);
			} else if (transitionTimer == 1000) {
				stage.update();
			} else if (transitionTimer == 1600) {
				stage.setup();
			} else if (transitionTimer == 2000) {
				stage.finish();
			} else if (transitionTimer == 2200) {
				stage.begin();
			} else if (transitionTimer == 2400) {
				GameCanvas.musicPlayer.start();
			}
			// At 2500 play starts and the loading images are dropped; drawLoading would load them
			// again if scene 6 were drawn once more.
			if (transitionTimer >= 2500) {
				scene = 2;
				if (MenuScreen.loadingBar != null) {
					MenuScreen.loadingBar = null;
				}
				if (MenuScreen.loadingSprite != null) {
					MenuScreen.loadingSprite = null;
				}
				if (levelNumbers != null) {
					levelNumbers = null;
					return;
				}
			}

			break;

		default:
			break;
		}
	}

	public final void render(Graphics canvasGraphics) {
		switch (scene) {
		case 2:
			// The same menuIndex * 3 offset is passed to the stage's setOffset in logicTick.
			stage.render(canvasGraphics, menuIndex * 3);
			break;
		case 5:
			drawLevelClear(canvasGraphics);
			break;
		case 6:
			drawLoading(canvasGraphics);
			break;
		case 7:
			drawOptionsMenu(canvasGraphics);
			break;
		case 11:
			drawMap(canvasGraphics);
			break;
		case 12:
			drawShop(canvasGraphics);
			break;
		case 13:
			drawModeSelect(canvasGraphics);
			break;
		case 14:
			drawEnding(canvasGraphics);
			break;
		case 15:
			drawFailScreen(canvasGraphics);
			break;

		default:
			break;
		}
	}

	private void randomizeCode() {
		// The remainder of nextInt() by 10 lies in -9..9, so its absolute value is a digit 0..9.
		code0 = (byte) Math.abs(random.nextInt() % 10);
		code1 = (byte) Math.abs(random.nextInt() % 10);
		code2 = (byte) Math.abs(random.nextInt() % 10);
		code3 = (byte) Math.abs(random.nextInt() % 10);
		code4 = (byte) Math.abs(random.nextInt() % 10);
	}

	/**
	 * Until a key turns on the ranking panel, shows the failure picture, adds its caption after 10
	 * frames and blinks a small image, counting frames in counter, which updateGameOver reads for
	 * the tune and the key delay.
	 */
	private void drawFailScreen(Graphics g) {
		if (IntroScreen.anziImage == null) {
			IntroScreen.anziImage = loadImage("/anzi.png");
		}
		// The panel view drops the failure images and draws the ranking over the menu background,
		// reloading the shared menu images that releaseImages dropped before this scene.
		if (showingPanel == true) {
			if (failImage != null) {
				failImage = null;
			}
			if (failText != null) {
				failText = null;
			}
			if (MenuScreen.menuTitleImage == null) {
				MenuScreen.menuTitleImage = loadImage("/Menu3.png");
			}
			if (MenuScreen.headerImage == null && subState != 1) {
				MenuScreen.headerImage = loadImage("/UIshang1.png");
			}
			if (MenuScreen.bottomBarImage == null) {
				MenuScreen.bottomBarImage = loadImage("/UIxia.png");
			}
			if (menuBackground == null) {
				menuBackground = loadImage("/caidanbeij.png");
			}
			g.drawImage(menuBackground, 0, 0, 0);
			MenuScreen.drawClouds(g);
			MenuScreen.drawBackgroundTiles(g);
			MenuScreen.drawBottomBar(g);
			MenuScreen.drawRanking(g);
			MenuScreen.drawSoftkey(g, 2);
		} else {
			if (failImage == null) {
				failImage = loadImage("/sibai.png");
			}
			if (failText == null) {
				failText = loadImage("/sibaizi.png");
			}
			counter++;
			g.drawImage(failImage, 0, 0, 0);
			if (counter > 10) {
				g.drawImage(failText, 20, GameCanvas.screenHeight - 20, 36);
			}
			// The image is visible for 5 of every 9 frames, centred at the bottom (anchor 33 is
			// HCENTER|BOTTOM).
			if (counter % 9 < 5)
				g.drawImage(IntroScreen.anziImage,
						GameCanvas.screenWidth / 2,
						GameCanvas.screenHeight - 3, 33);
		}
	}

	private void drawModeSelect(Graphics g) {

		if (MenuScreen.headerImage == null) {
			MenuScreen.headerImage = loadImage("/UIshang1.png");
		}

		if (MenuScreen.bottomBarImage == null) {
			MenuScreen.bottomBarImage = loadImage("/UIxia.png");
		}

		if (menuBackground == null) {
			menuBackground = loadImage("/caidanbeij.png");
		}

		if (MenuScreen.menuTitleImage == null) {
			MenuScreen.menuTitleImage = loadImage("/Menu3.png");
		}

		if (MenuScreen.menuHelpImage == null) {
			MenuScreen.menuHelpImage = loadImage("/Menu5.png");
		}

		if (MenuScreen.extraImage == null) {
			MenuScreen.extraImage = loadImage("/Menu4.png");
		}

		if (MenuScreen.labelImage == null) {
			MenuScreen.labelImage = loadImage("/mainkuang1.png");
		}

		if (MenuScreen.backgroundStrip == null) {
			MenuScreen.backgroundStrip = loadImage("beijingxiao.png");
		}

		g.drawImage(menuBackground, 0, 0, 0);

		// The backing strip is built from its 28-pixel top, seven 16-pixel middle rows from y 102
		// to 198, and a 19-pixel bottom at 214, each centred with anchor 17 (HCENTER|TOP).
		g.drawRegion(MenuScreen.backgroundStrip, 0, 0, 124, 28, 0,
				GameCanvas.screenWidth / 2, 74, 17);
		for (int i = 0; i < 7; ++i) {
			g.drawRegion(MenuScreen.backgroundStrip, 0, 28, 124, 16, 0,
					GameCanvas.screenWidth / 2, 102 + 16 * i, 17);
		}
		g.drawRegion(MenuScreen.backgroundStrip, 0, 28, 124, 19, 0,
				GameCanvas.screenWidth / 2, 214, 17);

		MenuScreen.drawClouds(g);
		MenuScreen.drawBackgroundTiles(g);
		MenuScreen.drawBottomBar(g);
		MenuScreen.drawHeaderBar(g);

		g.drawRegion(MenuScreen.menuTitleImage, 732, 0, 122, 32, 0,
				GameCanvas.screenWidth / 2, 7, 17);

		if (scrollX > -10) {
			scrollX -= 2;
		}

		if (scrollY > -4) {
			scrollY -= 2;
		}

		// The two labels trade places by menuIndex: the selected one uses label cell 0 and
		// menuHelpImage and slides by scrollX and scrollY, while the other uses label cell 48 and
		// extraImage. Source x 120 is drawn at the top position and 150 at the bottom one.
		if(menuIndex != 0){
			
			g.drawRegion(MenuScreen.labelImage, 48, 0, 48, 26, 0,
					GameCanvas.screenWidth / 2, 120, 17);

			g.drawRegion(MenuScreen.extraImage, 120, 0, 30, 16, 0,
					GameCanvas.screenWidth / 2, 120+4, 17);
			
			g.drawRegion(MenuScreen.labelImage, 0, 0, 48, 26, 0,
					GameCanvas.screenWidth / 2 + scrollX,
					180 + scrollY, 17);

			g.drawRegion(MenuScreen.menuHelpImage, 150, 0, 30, 16, 0,
					GameCanvas.screenWidth / 2 + scrollX,
					184 + scrollY, 17);
			
		}else{
			
			g.drawRegion(MenuScreen.labelImage, 48, 0, 48, 26, 0,
					GameCanvas.screenWidth / 2, 170, 17);

			g.drawRegion(MenuScreen.extraImage, 150, 0, 30, 16, 0,
					GameCanvas.screenWidth / 2, 170+4, 17);
			
			g.drawRegion(MenuScreen.labelImage, 0, 0, 48, 26, 0,
					GameCanvas.screenWidth / 2 + scrollX,
					120 + scrollY, 17);

			g.drawRegion(MenuScreen.menuHelpImage, 120, 0, 30, 16, 0,
					GameCanvas.screenWidth / 2 + scrollX,
					120+4+scrollY, 17);
			
		}
		
		MenuScreen.drawSoftkey(g, 1);
		MenuScreen.drawSoftkey(g, 2);
	}

	/**
	 * Draws the three shop items at y 60, 98 and 136, 38 pixels apart, the selected one in cell 0
	 * of menuBox with a slide-in offset, then the text panel, the result or item text, and the
	 * coin count.
	 */
	private void drawShop(Graphics g) {
		if (MenuScreen.digitImage == null) {
			MenuScreen.digitImage = loadImage("/baifenshu1.png");
		}
		if (pointerImage == null) {
			pointerImage = loadImage("/xiaotu.png");
		}
		if (MenuScreen.menuTitleImage == null) {
			MenuScreen.menuTitleImage = loadImage("/Menu3.png");
		}
		if (menuBox == null) {
			menuBox = loadImage("/Menu6.png");
		}
		if (menuFrame == null) {
			menuFrame = loadImage("/Menu7.png");
		}
		if (MenuScreen.menuHelpImage == null) {
			MenuScreen.menuHelpImage = loadImage("/Menu5.png");
		}
		if (MenuScreen.extraImage == null) {
			MenuScreen.extraImage = loadImage("/Menu4.png");
		}
		if (MenuScreen.headerImage == null) {
			MenuScreen.headerImage = loadImage("/UIshang1.png");
		}
		if (MenuScreen.rankLabelImage == null) {
			MenuScreen.rankLabelImage = loadImage("/Menu8.png");
		}
		if (MenuScreen.rankBarImage == null) {
			MenuScreen.rankBarImage = loadImage("/Menu9.png");
		}
		g.drawImage(menuBackground, 0, 0, 0);
		MenuScreen.drawClouds(g);
		MenuScreen.drawBackgroundTiles(g);
		MenuScreen.drawBottomBar(g);
		MenuScreen.drawHeaderBar(g);
		g
				.drawRegion(MenuScreen.menuTitleImage, 122, 0, 122, 32, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 7, (int) 17);
		// menuScroll loops from 0 to 120, one step per frame, and moves the item text up from y
		// 245, so the text scrolls and starts over every 121 frames.
		if (menuScroll < 120) {
			menuScroll += 1;
		} else {
			menuScroll = 0;
		}
		if (scrollX > -14) {
			scrollX -= 2;
		}
		if (scrollY > -6) {
			scrollY -= 2;
		}
		if (selectedItem != 0) {
			g.drawRegion(menuBox, 84, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 60, (int) 17);
			g.drawRegion(MenuScreen.extraImage, 60, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 80, (int) 17);
			g.drawRegion(pointerImage, 42, 0, 14, 14, 0, (int) (GameCanvas.screenWidth / 2 + 50),
					(int) 80, (int) 0);
		} else {
			g.drawRegion(menuBox, 0, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (60 + scrollY), (int) 17);
			g.drawRegion(MenuScreen.menuHelpImage, 60, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (80 + scrollY), (int) 17);
			g.drawRegion(pointerImage, 0, 0, 14, 14, 0,
					(int) (GameCanvas.screenWidth / 2 + 50 + scrollX),
					(int) (80 + scrollY), (int) 0);
		}
		if (selectedItem != 1) {
			g.drawRegion(menuBox, 84, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 98, (int) 17);
			g.drawRegion(MenuScreen.extraImage, 179, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 118, (int) 17);
			g.drawRegion(pointerImage, 56, 0, 14, 14, 0, (int) (GameCanvas.screenWidth / 2 + 50),
					(int) 118, (int) 0);
		} else {
			g.drawRegion(menuBox, 0, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (98 + scrollY), (int) 17);
			g.drawRegion(MenuScreen.menuHelpImage, 179, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (118 + scrollY), (int) 17);
			g.drawRegion(pointerImage, 14, 0, 14, 14, 0,
					(int) (GameCanvas.screenWidth / 2 + 50 + scrollX),
					(int) (118 + scrollY), (int) 0);
		}
		if (selectedItem != 2) {
			g.drawRegion(menuBox, 84, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 136, (int) 17);
			g.drawRegion(MenuScreen.extraImage, 0, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 156, (int) 17);
			g.drawRegion(pointerImage, 70, 0, 14, 14, 0, (int) (GameCanvas.screenWidth / 2 + 50),
					(int) 156, (int) 0);
		} else {
			g.drawRegion(menuBox, 0, 0, 84, 46, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (60 + scrollY + 76), (int) 17);
			g.drawRegion(MenuScreen.menuHelpImage, 0, 0, 30, 16, 0,
					(int) (GameCanvas.screenWidth / 2 + scrollX),
					(int) (80 + scrollY + 76), (int) 17);
			g.drawRegion(pointerImage, 28, 0, 14, 14, 0,
					(int) (GameCanvas.screenWidth / 2 + 50 + scrollX),
					(int) (156 + scrollY), (int) 0);
		}
		// The text frame is built from three pieces of menuFrame: a left piece w - 2 wide at x 25,
		// four middle pieces w - 16 wide starting at x 25 + (w - 16), and a right piece from
		// source x 14 at x 25 + 5 * (w - 16). With w = 30 the middles sit at 39, 53, 67 and 81.
		for (int i = 1; i < 5; ++i) {
			g.drawRegion(menuFrame, 14, 0, menuFrame.getWidth() - 16,
					menuFrame.getHeight(), 0, (int) (25 + (menuFrame.getWidth() - 16)
							* i), (int) 182, 0);
		}
		g.drawRegion(menuFrame, 0, 0, menuFrame.getWidth() - 2,
				menuFrame.getHeight(), 0, (int) 25, (int) 182, 0);
		g
				.drawRegion(menuFrame, 14, 0, menuFrame.getWidth() - 14,
						menuFrame.getHeight(), 0, (int) (25+(menuFrame.getWidth() - 16)*5), (int) 182, 0);
		MenuScreen.drawRankRow(g, (int) (GameCanvas.screenHeight - 66));
		g.drawRegion(MenuScreen.rankLabelImage, 172, 0, 86, 16, 0, (int) 24,
				(int) (GameCanvas.screenHeight - 45), 36);
		MenuScreen.kuangshiSprite.setPosition((int) (GameCanvas.screenWidth - 34),
				(int) (GameCanvas.screenHeight - 46));
		MenuScreen.kuangshiSprite.draw(g);
		MenuScreen.kuangshiSprite.update();
		// While messageTimer runs, the result of the last confirm is shown: bought, not enough
		// coins, or for item 0 also the attempt limit. Otherwise the item's price or owned text
		// scrolls.
		if (selectedItem == 0) {
			if (messageTimer > 0) {
				messageTimer -= 1;
				if (boughtFlag) {
					GameText.setMessage("购买成功!", (int) GameCanvas.screenWidth - 80);
				} else if (money < 300) {
					GameText.setMessage(GameText.tipList[12],
							(int) GameCanvas.screenWidth - 80);
				} else if (attempts == maxAttempts) {
					GameText.setMessage(GameText.tipList[14],
							(int) GameCanvas.screenWidth - 80);
				}
				GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2 + 5),
						(int) GameCanvas.screenHeight - 110, (int) GameCanvas.screenHeight / 2 + 50, 45, 17);
			} else {
				GameText.setMessage(GameText.lifePriceText,
						(int) GameCanvas.screenWidth - 80);
				GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2 + 5),
						(int) (245 - menuScroll), (int) 200, 45, 17);
			}
		} else if (selectedItem == 1) {
			if (messageTimer > 0) {
				messageTimer -= 1;
				if (boughtFlag) {
					GameText.setMessage("购买成功!", (int) GameCanvas.screenWidth - 80);
				} else {
					GameText.setMessage(GameText.tipList[12],
							(int) GameCanvas.screenWidth - 60);
				}
				GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2 + 5),
						(int) GameCanvas.screenHeight - 110, (int) GameCanvas.screenHeight / 2 + 50, 45, 17);
			} else {
				if (speedLevel == 2) {
					GameText.setMessage(GameText.speedPriceText,
							(int) GameCanvas.screenWidth - 80);
				} else {
					GameText.setMessage(GameText.speedOwnedText,
							(int) GameCanvas.screenWidth - 80);
				}
				GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2 + 5),
						(int) (245 - menuScroll), (int) 200, 45, 17);
			}
		} else if (selectedItem == 2) {
			if (messageTimer > 0) {
				messageTimer -= 1;
				if (boughtFlag) {
					GameText.setMessage("购买成功!", (int) GameCanvas.screenWidth - 80);
				} else {
					GameText.setMessage(GameText.tipList[12],
							(int) GameCanvas.screenWidth - 60);
				}
				GameText.drawMessage(g, (int)(GameCanvas.screenWidth / 2 + 5),
						(int) GameCanvas.screenHeight - 110, (int) GameCanvas.screenHeight / 2 + 50, 45, 17);
			} else {
				if (invincibleLevel == 0) {
					GameText.setMessage(GameText.invinciblePriceText,
							(int) GameCanvas.screenWidth - 80);
				} else {
					GameText.setMessage(GameText.invincibleOwnedText,
							(int) GameCanvas.screenWidth - 80);
				}
				GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2 + 5),
						(int) (245 - menuScroll), (int) 200, 45, 17);
			}
		}
		g.setColor((int) 0xffffff);
		// Coins are drawn right to left from x screenWidth - 55 in 14-pixel steps, with each digit
		// taken as a 13-pixel cell of digitImage, and leading zeros are skipped: 2350 draws 0, 5,
		// 3 and 2 at offsets 0, -14, -28 and -42.
		if (money >= 1000000) {
			money = 999999;
		}
		g.drawRegion(MenuScreen.digitImage, money % 10
				* 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55), (int) (GameCanvas.screenHeight-44), 36);
		if (money >= 10) {
			g.drawRegion(MenuScreen.digitImage,
					money / 10 % 10 * 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55-14),
					(int) (GameCanvas.screenHeight-44), 36);
		}
		if (money >= 100) {
			g.drawRegion(MenuScreen.digitImage,
					money / 100 % 10 * 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55-28),
					(int) (GameCanvas.screenHeight-44), 36);
		}
		if (money >= 1000) {
			g.drawRegion(MenuScreen.digitImage,
					money / 1000 % 10 * 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55-42),
					GameCanvas.screenHeight-44, 36);
		}
		if (money >= 10000) {
			g.drawRegion(MenuScreen.digitImage,
					money / 10000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-56), (int) (GameCanvas.screenHeight-44), 36);
		}
		if (money >= 100000) {
			g.drawRegion(MenuScreen.digitImage, money / 100000
					% 10 * 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55-70), (int) (GameCanvas.screenHeight-44), 36);
		}
		MenuScreen.drawSoftkey(g, 1);
		MenuScreen.drawSoftkey(g, 2);
	}

	/**
	 * Draws the map: six block nodes, links between unlocked nodes, locks, the block marker and,
	 * during a round, the five cards with the entered digits. It also drives the card timing
	 * through slideOffset and frameCount, which updateCodeEntry reads, and at success frame 75 it
	 * moves on to loading or to the ending.
	 */
	private void drawMap(Graphics g) {
		if (menuBackground == null) {
			menuBackground = loadImage("/caidanbeij.png");
		}
		if (cardFront == null) {
			cardFront = loadImage("kamida.png");
		}
		if (cardFaded == null) {
			cardFaded = loadImage("kamixiao.png");
		}
		if (digitSheet == null) {
			digitSheet = loadImage("mishuzi.png");
		}
		if (MenuScreen.topBarImage == null) {
			MenuScreen.topBarImage = loadImage("/UIshang.png");
		}
		if (MenuScreen.bottomBarImage == null) {
			MenuScreen.bottomBarImage = loadImage("/UIxia.png");
		}
		if (frame0 == null) {
			frame0 = loadImage("/g-0.png");
		}
		if (frame1 == null) {
			frame1 = loadImage("/g-1.png");
		}
		if (frame2 == null) {
			frame2 = loadImage("/g-2.png");
		}
		if (frame3 == null) {
			frame3 = loadImage("/g-3.png");
		}
		if (frame4 == null) {
			frame4 = loadImage("/g-4.png");
		}
		if (frame5 == null) {
			frame5 = loadImage("/g-5.png");
		}
		if (frame6 == null) {
			frame6 = loadImage("/g-6.png");
		}
		if (lock1 == null) {
			lock1 = loadImage("/suo1.png");
		}
		if (lock2 == null) {
			lock2 = loadImage("/suo2.png");
		}
		if (tcbSprite == null) {
			tcbSprite = new Sprite();
			tcbSprite.load("/yanhuan/tcb.sprite", "/yanhuan/tcb.png",
					(byte) 0, (byte) 0);
			tcbSprite.setPosition(0, 0);
		}
		if (menuBackground == null) {
			menuBackground = loadImage("/caidanbeij.png");
		}
		g.drawImage(menuBackground, 0, 0, 0);
		// The other four link sprites copy the first one's data, so each can hold its own frame
		// and position while sharing the loaded sheet.
		if (linkSprite1 == null) {
			linkSprite1 = new Sprite();
			linkSprite1.load("/xingxing/lianxian.sprite",
					"/xingxing/lianxian.png", (byte) 0, (byte) 0);
			linkSprite1.setPosition(0, 0);
		}
		if (linkSprite2 == null) {
			linkSprite2 = new Sprite();
			linkSprite2.copyFrom(linkSprite1);
			linkSprite2.setPosition(0, 0);
		}
		if (linkSprite3 == null) {
			linkSprite3 = new Sprite();
			linkSprite3.copyFrom(linkSprite1);
			linkSprite3.setPosition(0, 0);
		}
		if (linkSprite4 == null) {
			linkSprite4 = new Sprite();
			linkSprite4.copyFrom(linkSprite1);
			linkSprite4.setPosition(0, 0);
		}
		if (linkSprite5 == null) {
			linkSprite5 = new Sprite();
			linkSprite5.copyFrom(linkSprite1);
			linkSprite5.setPosition(0, 0);
		}
		MenuScreen.drawClouds(g);
		MenuScreen.drawBackgroundTiles(g);
		MenuScreen.drawBottomBar(g);
		MenuScreen.drawTitleBar(g);
		// During the success sequence, frames 34..39 play the animated link that leads to the node
		// being unlocked, chosen by the old progress; updateCodeEntry moves progress forward only
		// at frame 40.
		if (phase == 2) {
			if (frameCount >= 34 && frameCount < 40 && progress == 0) {
				linkSprite1.setFrame(5);
				linkSprite1.setPosition(188, 92);
				linkSprite1.update();
				linkSprite1.draw(g);
			}
			if (frameCount >= 34 && frameCount < 40 && progress == 5) {
				linkSprite1.setFrame(6);
				linkSprite1.setPosition(55, 73);
				linkSprite1.update();
				linkSprite1.draw(g);
			}
			if (frameCount >= 34 && frameCount < 40 && progress == 10) {
				linkSprite1.setFrame(7);
				linkSprite1.setPosition(84, 132);
				linkSprite1.update();
				linkSprite1.draw(g);
			}
			if (frameCount >= 34 && frameCount < 40 && progress == 15) {
				linkSprite1.setFrame(8);
				linkSprite1.setPosition(122, 199);
				linkSprite1.update();
				linkSprite1.draw(g);
			}
			if (frameCount >= 34 && frameCount < 40 && progress == 20) {
				linkSprite1.setFrame(9);
				linkSprite1.setPosition(67, 259);
				linkSprite1.update();
				linkSprite1.draw(g);
			}
		}
		// Links are nested by maxLevel: reaching 5 draws the first link, 10 adds the second, and
		// so on up to 25 for all five.
		if (maxLevel >= 5) {
			linkSprite1.update();
			linkSprite1.setFrame(0);
			linkSprite1.setPosition(188, 92);
			linkSprite1.draw(g);
			if (maxLevel >= 10) {
				linkSprite2.setFrame(1);
				linkSprite2.setPosition(55, 73);
				linkSprite2.update();
				linkSprite2.draw(g);
				if (maxLevel >= 15) {
					linkSprite3.setFrame(2);
					linkSprite3.setPosition(84, 132);
					linkSprite3.update();
					linkSprite3.draw(g);
					if (maxLevel >= 20) {
						linkSprite4.setFrame(3);
						linkSprite4.setPosition(122, 199);
						linkSprite4.update();
						linkSprite4.draw(g);
						if (maxLevel >= 25) {
							linkSprite5.setFrame(4);
							linkSprite5.setPosition(67, 259);
							linkSprite5.update();
							linkSprite5.draw(g);
						}
					}
				}
			}
		}
		// Each node is drawn centred (anchor 3 is HCENTER|VCENTER) in its first cell. Blocks 0, 10
		// and 20 use 25-pixel nodes and blocks 5, 15 and 25 use 37-pixel nodes, which is why the
		// highlight below takes highlightW or highlightH.
		g.drawRegion(frame3, 0, 0, 25, 25, 0, (int) 187,
				(int) 91, (int) 3);
		g.drawRegion(frame1, 0, 0, 37, 37, 0, (int) 55,
				(int) 74, (int) 3);
		g.drawRegion(frame5, 0, 0, 25, 25, 0, (int) 84,
				(int) 133, (int) 3);
		g.drawRegion(frame2, 0, 0, 37, 37, 0, (int) 122,
				(int) 198, (int) 3);
		g.drawRegion(frame6, 0, 0, 25, 25, 0, (int) 67,
				(int) 260, (int) 3);
		g.drawRegion(frame4, 0, 0, 37, 37, 0, (int) 205,
				(int) 260, (int) 3);
		if (stateTimer > 3) {
			highlightW = 50;
			highlightH = 74;
			highlightDy = 5;
			highlightDx = 6;
		} else {
			highlightW = 25;
			highlightH = 37;
			highlightDy = 0;
			highlightDx = 0;
		}
		g.setColor((int) 2512509);
		if (progress == 0) {
			g.drawRegion(frame3, highlightW, 0, 25, 25, 0,
					(int) 187, (int) 91, (int) 3);
		} else if (progress == 5) {
			g.drawRegion(frame1, highlightH, 0, 37, 37, 0,
					(int) 55, (int) 74, (int) 3);
		} else if (progress == 10) {
			g.drawRegion(frame5, highlightW, 0, 25, 25, 0,
					(int) 84, (int) 133, (int) 3);
		} else if (progress == 15) {
			g.drawRegion(frame2, highlightH, 0, 37, 37, 0,
					(int) 122, (int) 198, (int) 3);
		} else if (progress == 20) {
			g.drawRegion(frame6, highlightW, 0, 25, 25, 0,
					(int) 67, (int)260, 3);
		} else if (progress == 25) {
			g.drawRegion(frame4, highlightH, 0, 37, 37, 0,
					(int) 205, (int) 260, (int) 3);
		}
		// Node k, the start of block 5 * k, stays locked while maxLevel is below 5 * k; block 0
		// has no lock.
		if (maxLevel < 5) {
			g.drawImage(lock1, (int) 55, (int) 74, (int) 3);
		}
		if (maxLevel < 10) {
			g.drawImage(lock2, (int) 84, (int) 133, (int) 3);
		}
		if (maxLevel < 15) {
			g.drawImage(lock1, (int) 122, (int) 198, (int) 3);
		}
		if (maxLevel < 20) {
			g.drawImage(lock2, (int) 67, (int) 260, (int) 3);
		}
		if (maxLevel < 25) {
			g.drawImage(lock1, (int) 205, (int) 260, (int) 3);
		}
		// The marker sits on the current block's node, and during a round it moves to the next
		// node, the block being unlocked: progress 0 with editing 1 marks the node near (57, 80).
		if (progress == 0 && editing == 0) {
			g.drawImage(frame0, 188, 96 - highlightDy, 0);
		}
		if (progress == 5
				|| (progress == 0 && editing == 1)) {
			g.drawImage(frame0, 57, 80 - highlightDx, 0);
		}
		if (progress == 10
				|| (progress == 5 && editing == 1)) {
			g.drawImage(frame0, 85, 138 - highlightDy, 0);
		}
		if (progress == 15
				|| (progress == 10 && editing == 1)) {
			g.drawImage(frame0, 124, 204 - highlightDx, 0);
		}
		if (progress == 20
				|| (progress == 15 && editing == 1)) {
			g.drawImage(frame0, 68, 265 - highlightDy, 0);
		}
		if (progress == 25
				|| (progress == 20 && editing == 1)) {
			g.drawImage(frame0, 210, 266 - highlightDx, 0);
		}
		// While editing, slideOffset climbs by one per frame up to 8, and at 1, the first frame of
		// a slide-in, frameCount and phase restart, which starts a new round's timing.
		if (editing == 1) {
			if (slideOffset < 8) {
				slideOffset += 1;
			}
			if (slideOffset == 1) {
				frameCount = 0;
			}
			if (slideOffset == 1) {
				phase = 0;
			}
			if (phase == 0 || phase == 1) {
				frameCount += 1;
				// Each card flips between its two cells every 3 frames. After frame 24 the cards
				// settle on the second cell, except the one at cursor, which keeps flipping and so
				// shows which digit is hidden. Cursor 0..4 maps to x offsets -84, -42, 0, +42 and
				// +84.
				if (cursor == 2) {
					if (frameCount % 6 < 3) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
					}
				} else if (frameCount > 24) {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
				} else if (frameCount % 6 < 3) {
					g.drawRegion(cardFront, 0, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
				} else {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
				}
				if (cursor == 4) {
					if (frameCount % 6 < 3)
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
					else
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
				} else if (frameCount > 24)
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
				else if (frameCount % 6 < 3)
					g.drawRegion(cardFront, 0, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
				else
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);

				if (cursor == 0) {
					if (frameCount % 6 < 3) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 84), slideOffset * 20, (int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 84), slideOffset * 20, (int) 3);
					}
				} else if (frameCount > 24) {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 84),
							slideOffset * 20, (int) 3);
				} else if (frameCount % 6 < 3) {
					g.drawRegion(cardFront, 0, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 84),
							slideOffset * 20, (int) 3);
				} else {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 84),
							slideOffset * 20, (int) 3);
				}

				if (cursor == 3) {
					if (frameCount % 6 < 3) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
								(int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
								(int) 3);
					}
				} else if (frameCount > 24) {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
							(int) 3);
				} else if (frameCount % 6 < 3) {
					g.drawRegion(cardFront, 0, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
							(int) 3);
				} else {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
							(int) 3);
				}

				if (cursor == 1) {
					if (frameCount % 6 < 3) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
								(int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
								(int) 3);
					}
				} else if (frameCount > 24) {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
							(int) 3);
				} else if (frameCount % 6 < 3) {
					g.drawRegion(cardFront, 0, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
							(int) 3);
				} else {
					g.drawRegion(cardFront, 42, 0, 42, 62, 0,
							(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
							(int) 3);
				}
				// From frame 21 the five digits are drawn in 13-pixel cells at the bottom cards'
				// height; at slideOffset 8 this is y 160, where both card rows meet. They are
				// hidden while the cards slide out.
				if (frameCount > 20 && phase != 1) {
					g.drawRegion(digitSheet, input0 * 13, 0, 13, 16,
							0, (int) (GameCanvas.screenWidth / 2 - 84),
							320 - slideOffset * 20, (int) 3);
					g.drawRegion(digitSheet, input1 * 13, 0, 13, 16,
							0, (int) (GameCanvas.screenWidth / 2 - 42),
							320 - slideOffset * 20, (int) 3);
					g.drawRegion(digitSheet, input2 * 13, 0, 13, 16,
							0, (int) (GameCanvas.screenWidth / 2),
							320 - slideOffset * 20, (int) 3);
					g.drawRegion(digitSheet, input3 * 13, 0, 13, 16,
							0, (int) (GameCanvas.screenWidth / 2 + 42),
							320 - slideOffset * 20, (int) 3);
					g.drawRegion(digitSheet, input4 * 13, 0, 13, 16,
							0, (int) (GameCanvas.screenWidth / 2 + 84),
							320 - slideOffset * 20, (int) 3);
				}
			}
			// Success timeline by frameCount: the outer top cards vanish after frame 1, the bottom
			// cards after frame 3 and the middle card after frame 8. The sprite plays for frames
			// 9..17, the screen flashes every 2 frames for 18..29, white bands shrink from 40 to
			// 10 pixels for 30..33, and the link animates for 34..39.
			if (phase == 2) {
				frameCount += 1;
				if (frameCount < 2) {
					if (frameCount % 4 < 2) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 84), slideOffset * 20, (int) 3);
					}
					if (frameCount % 4 < 2) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 84), slideOffset * 20, (int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 84), slideOffset * 20, (int) 3);
					}
				}
				if (frameCount < 4) {
					if (frameCount % 4 < 2) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
								(int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 - 42), 320 - slideOffset * 20,
								(int) 3);
					}
					if (frameCount % 4 < 2) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
								(int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0,
								(int) (GameCanvas.screenWidth / 2 + 42), 320 - slideOffset * 20,
								(int) 3);
					}
				}
				if (frameCount < 9) {
					if (frameCount % 4 < 2) {
						g.drawRegion(cardFront, 0, 0, 42, 62, 0, (int)(GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
					} else {
						g.drawRegion(cardFront, 42, 0, 42, 62, 0, (int)(GameCanvas.screenWidth / 2), slideOffset * 20, (int) 3);
					}
				} else if (frameCount < 18) {
					tcbSprite.setPosition((int) (GameCanvas.screenWidth / 2), (int) (GameCanvas.screenHeight / 2 + 10));
					tcbSprite.draw(g);
					tcbSprite.update();
				} else if (frameCount < 30) {
					if (frameCount % 4 < 2) {
						g.setColor((int) 10548472);
						g.fillRect(0, 0, GameCanvas.screenWidth, (int) GameCanvas.screenHeight);
					} else {
						g.setColor((int) 0xFFFFFF);
						g.fillRect(0, 0, GameCanvas.screenWidth, (int) GameCanvas.screenHeight);
					}
				} else if (frameCount < 32) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, (int) GameCanvas.screenHeight / 2 - 20, (int) GameCanvas.screenWidth, 40);
				} else if (frameCount < 34) {
					g.setColor(0xFFFFFF);
					g.fillRect(0, (int) GameCanvas.screenHeight / 2 - 5, (int) GameCanvas.screenWidth, 10);
				}

				// By frame 75 progress already points at the new block, so 29 or more means the
				// sixth block's code was entered (25 + 5 = 30): the score is placed in the table,
				// bonusFlag is saved and the ending follows. Otherwise the new block's first level
				// loads.
				if (frameCount == 75) {
					if (progress >= 29) {
						if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot11
								&& MenuScreen.scoreSlot10 > MenuScreen.scoreSlot6) {
							MenuScreen.scoreSlot11 = MenuScreen.scoreSlot6;
						}
						if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot10
								&& MenuScreen.scoreSlot9 > MenuScreen.scoreSlot6) {
							MenuScreen.scoreSlot10 = MenuScreen.scoreSlot6;
						}
						if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot9
								&& MenuScreen.scoreSlot8 > MenuScreen.scoreSlot6) {
							MenuScreen.scoreSlot9 = MenuScreen.scoreSlot6;
						}
						if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot8
								&& MenuScreen.scoreSlot7 > MenuScreen.scoreSlot6) {
							MenuScreen.scoreSlot8 = MenuScreen.scoreSlot6;
						}
						if (MenuScreen.scoreSlot6 > MenuScreen.scoreSlot7) {
							MenuScreen.scoreSlot12 = MenuScreen.scoreSlot6;
							MenuScreen.scoreSlot11 = MenuScreen.scoreSlot10;
							MenuScreen.scoreSlot10 = MenuScreen.scoreSlot9;
							MenuScreen.scoreSlot9 = MenuScreen.scoreSlot8;
							MenuScreen.scoreSlot8 = MenuScreen.scoreSlot7;
							MenuScreen.scoreSlot7 = MenuScreen.scoreSlot6;
						}
						GameCanvas.saveState.intsSecond[6] = MenuScreen.scoreSlot6;
						GameCanvas.saveState.intsSecond[7] = MenuScreen.scoreSlot7;
						GameCanvas.saveState.intsSecond[8] = MenuScreen.scoreSlot8;
						GameCanvas.saveState.intsSecond[9] = MenuScreen.scoreSlot9;
						GameCanvas.saveState.intsSecond[10] = MenuScreen.scoreSlot10;
						GameCanvas.saveState.intsSecond[11] = MenuScreen.scoreSlot11;
						GameCanvas.saveState.intsSecond[12] = MenuScreen.scoreSlot12;
						bonusFlag = 1;
						GameCanvas.saveState.rawBytes[7] = bonusFlag;
						SaveStore.saveGame(GameCanvas.saveState);
						releaseImages();
						scene = 14;
					} else {
						scene = 6;
					}
				}
			}
		}
		// Together the two checks take one off messageTimer per frame while it is positive and
		// attemptsLeft is not negative, so the 2 set by a wrong confirm lasts two frames.
		if (messageTimer > 0 && attemptsLeft > 0) {
			messageTimer -= 1;
		}
		if (messageTimer > 0 && attemptsLeft == 0) {
			messageTimer -= 1;
		}
		drawDialog(g);

		MenuScreen.drawSoftkey(g, 1);
		MenuScreen.drawSoftkey(g, 2);
	}


	/**
	 * Draws the tally: the count up to targetCount, star bonuses that add coins as the count
	 * passes each threshold, and the stars, bonus and coin totals. counter is both the shown
	 * number and the clock for the bonuses, so updateLevelClear reads it to decide when key 5 may
	 * leave.
	 */
	private void drawLevelClear(Graphics g) {

		if (finishImage == null) {
			finishImage = loadImage("/wanchen.png");
		}

		if (menuBackground == null) {
			menuBackground = loadImage("/caidanbeij.png");

		}

		if (MenuScreen.digitImage == null) {
			MenuScreen.digitImage = loadImage("/baifenshu1.png");

		}
		if (MenuScreen.bottomBarImage == null) {
			MenuScreen.bottomBarImage = loadImage("/UIxia.png");

		}
		if (MenuScreen.menuTitleImage == null) {
			MenuScreen.menuTitleImage = loadImage("/Menu3.png");

		}

		if (menuFrame == null) {
			menuFrame = loadImage("/Menu7.png");

		}

		if (MenuScreen.rankBarImage == null) {
			MenuScreen.rankBarImage = loadImage("/Menu9.png");

		}

		if (MenuScreen.rankLabelImage == null) {
			MenuScreen.rankLabelImage = loadImage("/Menu8.png");

		}

		if (MenuScreen.headerImage == null) {
			MenuScreen.headerImage = loadImage("/UIshang1.png");

		}
		if (MenuScreen.buttonFrame == null) {
			MenuScreen.buttonFrame = loadImage("/mainkuang.png");
		}

		if (ratingSprite == null) {
			ratingSprite = new Sprite();
			ratingSprite.load("/daoju/pingjiaxing.sprite",
					"/daoju/pingjiaxing.png", (byte) 0, (byte) 0);
			ratingSprite.setPosition(0, 0);
		}
		if (numberDigits == null) {
			numberDigits = loadImage("/dazi.png");
		}
		if (bottomBar == null) {
			bottomBar = loadImage("/Menu11.png");

		}

		g.drawImage(menuBackground, 0, 0, 0);

		// 绘制背景
		MenuScreen.drawClouds(g);

		MenuScreen.drawBackgroundTiles(g);

		MenuScreen.drawBottomBar(g);

		MenuScreen.drawHeaderBar(g);

		g.drawRegion(MenuScreen.menuTitleImage, 0, 0, 122, 32, 0,
				(int) (GameCanvas.screenWidth / 2), (int) 7, (int) 17);

		MenuScreen.drawRankRow(g, (int) 68);
		MenuScreen.drawRankRow(g, (int) 96);
		MenuScreen.drawRankRow(g, (int) 124);

		g.drawRegion(MenuScreen.rankLabelImage, 0, 0, 86, 16, 0, (int) 27,
				(int) 129, (int) 0);
		g.drawRegion(MenuScreen.rankLabelImage, 86, 0, 86, 16, 0,
				(int) 27, (int) 72,
				(int) 0);
		g.drawRegion(MenuScreen.rankLabelImage, 317, 0, 86, 16, 0, (int) 27,
				(int) 100, (int) 0);

		// Same three-piece frame as in drawShop, placed at mid-screen.
		for (int i = 1; i < 5; ++i) {

			g
				.drawRegion(menuFrame, 14, 0, menuFrame.getWidth() - 16,
								menuFrame.getHeight(), 0,
								(int) (25 + (menuFrame.getWidth() - 16) * i),
								(int) (GameCanvas.screenHeight / 2 + 20), (int) 0);
		}
		g.drawRegion(menuFrame, 0, 0, menuFrame.getWidth() - 2,
				menuFrame.getHeight(), 0, (int) 25,
				(int) (GameCanvas.screenHeight / 2 + 20), (int) 0);

		g.drawRegion(menuFrame, 14, 0, menuFrame.getWidth() - 14,
				menuFrame.getHeight(), 0, (int) (25 + (menuFrame.getWidth() - 16)
						* 5), (int) (GameCanvas.screenHeight / 2 + 20), (int) 0);
		g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
				(int) 20, (int) (GameCanvas.screenHeight / 2 + 5), (int) 0);
		g.drawImage(finishImage, (int) 24,
				(int) (GameCanvas.screenHeight / 2 + 10), (int) 0);

		// counter rises by one per frame up to targetCount. updateLevelClear accepts key 53 only
		// once counter >= targetCount - 1.
		if (counter < targetCount) {
			counter += 1;
		}

		// At the six threshold values counter is pushed one past targetCount and the drawing below
		// subtracts one back, so the shown number still equals targetCount; for 99 counter becomes
		// 100, which the tens branch handles.
		if (counter == targetCount
				&& (counter == 75 || counter == 80 || counter == 85
						|| counter == 90 || counter == 95 || counter == 99)) {
			counter += 1;
		}
		if (counter > targetCount) {
			g.drawRegion(numberDigits, (counter - 1) % 10
					* 36, 0, 36, 44, 0,
					(int) (GameCanvas.screenWidth / 2 + 20),
					(int) (GameCanvas.screenHeight / 2 + 34), (int) 0);
		} else {
			g.drawRegion(numberDigits, counter % 10
					* 36, 0, 36, 44, 0,
					(int) (GameCanvas.screenWidth / 2 + 20),
					(int) (GameCanvas.screenHeight / 2 + 34), (int) 0);
		}
		// With targetCount 10 or more a tens digit is drawn in 36-pixel cells of numberDigits,
		// including 0 while the count is below 10. At counter 100 the tens cell is 100 / 10 - 1 =
		// 9, so a tally of 99 still shows 99.
		if (targetCount >= 10) {
			if (counter == 100) {
				g.drawRegion(numberDigits,
						(counter / 10 - 1) * 36,
						0, 36, 44, 0, (int) (GameCanvas.screenWidth / 2 - 4),
						(int) (GameCanvas.screenHeight / 2 + 34), (int) 0);
			} else {
				g.drawRegion(numberDigits, counter / 10
						* 36, 0, 36, 44, 0,
						(int) (GameCanvas.screenWidth / 2 - 4),
						(int) (GameCanvas.screenHeight / 2 + 34), (int) 0);
			}
		}
		g.drawRegion(numberDigits, 360, 0, 36, 44, 0, (int) (GameCanvas.screenWidth
				/ 2 + 60 - 10), (int) (GameCanvas.screenHeight / 2 + 34), (int) 0);
		g.drawImage(bottomBar, (int) (GameCanvas.screenWidth / 2),
				(int) (GameCanvas.screenHeight / 2 + 81), (int) 17);
		// The count passes threshold - 1 exactly once on its way to targetCount, so each bonus
		// fires once: 50, 100, 150, 200, 500 and 1000 coins for 75, 80, 85, 90, 95 and 99, 2000 in
		// all, each added to bonusCoins and to money. The first loads the sound effect and the
		// later ones restart it.
		if (targetCount >= 75 && counter >= 74) {
			if (counter == 74) {

				try {
					if (GameCanvas.musicPlayer != null) {
						GameCanvas.musicPlayer.release();
					}
					Player player;
					if ((player = GameCanvas.loadPlayer("11.wav")) != null) {
						if (GameCanvas.musicPlayer == null) {
							GameCanvas.musicPlayer = new SoundPlayer(null, false, null);
						} else {
							GameCanvas.musicPlayer.looping = false;
						}
						GameCanvas.musicPlayer.attach(player, null);
						GameCanvas.musicPlayer.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				bonusCoins += 50;
				money += 50;
			}
			ratingSprite.update();
			ratingSprite.setPosition((int) (GameCanvas.screenWidth / 2 - 35),
					(int) (GameCanvas.screenHeight / 2 + 120));
			ratingSprite.draw(g);
			if (targetCount >= 80 && counter >= 79) {
				if (counter == 79) {
					GameCanvas.musicPlayer.start();
					bonusCoins += 100;
					money += 100;
				}
				ratingSprite.setPosition(
						(int) (GameCanvas.screenWidth / 2 - 20), (int) GameCanvas.screenHeight / 2 + 120);
				ratingSprite.draw(g);
			}
			if (targetCount >= 85 && counter >= 84) {
				if (counter == 84) {
					GameCanvas.musicPlayer.start();
					bonusCoins += 150;
					money += 150;
				}
				ratingSprite.setPosition((int) (GameCanvas.screenWidth / 2 - 5),
						(int) (GameCanvas.screenHeight / 2 + 120));
				ratingSprite.draw(g);
			}
			if (targetCount >= 90 && counter >= 89) {
				if (counter == 89) {
					GameCanvas.musicPlayer.start();
					bonusCoins += 200;
					money += 200;
				}
				ratingSprite.setPosition(
						(int) (GameCanvas.screenWidth / 2 + 10),
						(int) (GameCanvas.screenHeight / 2 + 120));
				ratingSprite.draw(g);
			}
			if (targetCount >= 95 && counter >= 94) {
				if (counter == 94) {
					GameCanvas.musicPlayer.start();
					bonusCoins += 500;
					money += 500;
				}
				ratingSprite.setPosition(
						(int) (GameCanvas.screenWidth / 2 + 25),
						(int) (GameCanvas.screenHeight / 2 + 120));
				ratingSprite.draw(g);
			}
			// A tally of 99 adds a sixth star and loads three firework sprites at frame 98; they
			// are drawn from then on and dropped by releaseImages.
			if (targetCount == 99 && counter >= 98) {
				if (counter == 98) {
					GameCanvas.musicPlayer.start();
					fireworkA = new Sprite();
					fireworkA.load("/yanhuan/yanhua1.sprite",
							"/yanhuan/yanhua1.png", (byte) 0, (byte) 0);
					fireworkA.setPosition(0, 0);
					fireworkB = new Sprite();
					fireworkB.load("/yanhuan/yanhua2.sprite",
							"/yanhuan/yanhua2.png", (byte) 0, (byte) 0);
					fireworkB.setPosition(0, 0);
					fireworkC = new Sprite();
					fireworkC.load("/yanhuan/yanhua3.sprite",
							"/yanhuan/yanhua3.png", (byte) 0, (byte) 0);
					fireworkC.setPosition(0, 0);
					bonusCoins += 1000;
					money += 1000;
				}
				ratingSprite.setPosition(
						(int) (GameCanvas.screenWidth / 2 + 40), (int) (GameCanvas.screenHeight / 2 + 120));
				ratingSprite.draw(g);
				fireworkB.setPosition((int) (GameCanvas.screenWidth / 2),
						(int) (GameCanvas.screenHeight / 2 - 10));
				fireworkB.update();
				fireworkB.draw(g);
				if (counter > 97) {
					fireworkA.setPosition(
							(int) (GameCanvas.screenWidth / 2 + 40),
							(int) (GameCanvas.screenHeight - 80));
					fireworkA.update();
					fireworkA.draw(g);
				}
				fireworkC.setPosition(
						(int) (GameCanvas.screenWidth / 2 - 40), (int) (GameCanvas.screenHeight - 70));
				fireworkC.update();
				fireworkC.draw(g);
			}
		}
		// Stars and bonus are drawn right to left with up to four digits, at y 72 and 100, the
		// same way as the coins in drawShop.
		g.drawRegion(MenuScreen.digitImage, stars % 10 * 13,
				0, 13, 19, 0, (int) (GameCanvas.screenWidth-55), (int) 72, 0);

		if (stars >= 10) {
			g.drawRegion(MenuScreen.digitImage,
					stars / 10 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-14),
					(int) 72, 0);
		}
		if (stars >= 100) {
			g.drawRegion(MenuScreen.digitImage,
					stars / 100 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-28),
					(int) 72, 0);
		}
		if (stars >= 1000) {
			g.drawRegion(MenuScreen.digitImage,
					stars / 1000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-42),
					(int) 72, 0);
		}
		g.drawRegion(MenuScreen.digitImage, bonusCoins % 10
				* 13, 0, 13, 19, 0, (int) (GameCanvas.screenWidth-55), (int) 100, (int) 0);

		if (bonusCoins >= 10) {
			g.drawRegion(MenuScreen.digitImage,
					bonusCoins / 10 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-14),
					(int) 100, (int) 0);
		}
		if (bonusCoins >= 100) {
			g.drawRegion(MenuScreen.digitImage,
					bonusCoins / 100 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-28),
					(int) 100, (int) 0);
		}
		if (bonusCoins >= 1000) {
			g.drawRegion(MenuScreen.digitImage,
					bonusCoins / 1000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-42),
					(int) 100, (int) 0);
		}
		MenuScreen.kuangshiSprite.setPosition((int) (GameCanvas.screenWidth - 34), (int) 145);
		MenuScreen.kuangshiSprite.draw(g);
		MenuScreen.kuangshiSprite.update();
		MenuScreen.kuangshiSprite.setPosition((int) (GameCanvas.screenWidth - 34), (int) 89);
		MenuScreen.kuangshiSprite.draw(g);
		MenuScreen.kuangshiSprite.update();

		MenuScreen.kuangshiSprite.setPosition((int) (GameCanvas.screenWidth - 34), (int) 117);
		MenuScreen.kuangshiSprite.draw(g);
		MenuScreen.kuangshiSprite.update();

		// On this screen money is capped at 99999 before its up to five digits are drawn at y 127.
		if (money >= 100000) {
			money = 99999;
		}
		g.drawRegion(MenuScreen.digitImage, money % 10 * 13,
				0, 13, 19, 0, (int) (GameCanvas.screenWidth-55), (int) 127, 0);
		if (money >= 10) {
			g.drawRegion(MenuScreen.digitImage,
					money / 10 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-14),
					(int) 127, 0);
		}
		if (money >= 100) {
			g.drawRegion(MenuScreen.digitImage,
					money / 100 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-28),
					(int) 127, 0);
		}
		if (money >= 1000) {
			g.drawRegion(MenuScreen.digitImage,
					money / 1000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-42),
					(int) 127, 0);
		}
		if (money >= 10000) {
			g.drawRegion(MenuScreen.digitImage,
					money / 10000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-56),
					(int) 127, 0);
		}
		if (money >= 100000) {
			g.drawRegion(MenuScreen.digitImage,
					money / 100000 % 10 * 13, 0, 13, 19, 0,
					(int) (GameCanvas.screenWidth-55-70),
					(int) 127, 0);
		}
		MenuScreen.drawSoftkey(g, 1);
	}

	/**
	 * Draws the loading screen that logicTick times with transitionTimer: a bar that fills with
	 * it, a runner and hero moving across, a random tip, and the block and level numbers being
	 * loaded.
	 */
	private void drawLoading(Graphics g) {
		if (MenuScreen.heroImage == null) {
			MenuScreen.heroImage = loadImage("/zhujue.png");
		}
		if (MenuScreen.loadingBar == null) {
			MenuScreen.loadingBar = loadImage("/LODING-1.png");
		}
		if (MenuScreen.loadingSprite == null) {
			MenuScreen.loadingSprite = loadImage("/loding.png");
		}
		if (levelNumbers == null) {
			levelNumbers = loadImage("/guankashu.png");
		}
		animFrame += 1;
		// A new random tip 0..7 is picked while transitionTimer is at most 50, so the same tip
		// stays for the rest of the load.
		if (transitionTimer <= 50) {
			tipIndex = Math.abs(random.nextInt() % 8);
		}
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		for (int i = 1; i < 8; ++i) {
			g
					.drawRegion(MenuScreen.loadingBar, 11, 0,
							MenuScreen.loadingBar.getWidth() - 22,
							MenuScreen.loadingBar.getHeight(), 0,
							5 + (MenuScreen.loadingBar.getWidth() - 22)
									* i,
							GameCanvas.screenHeight / 2 + 15, 0);
		}
		g
				.drawRegion(MenuScreen.loadingBar, 0, 0, 36, MenuScreen.loadingBar
						.getHeight(), 0, 1, GameCanvas.screenHeight / 2 + 15, 0);
		g.drawRegion(MenuScreen.loadingBar, 11, 0,
				MenuScreen.loadingBar.getWidth() - 11, MenuScreen.loadingBar.getHeight(), 0,
				GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 15, 24);
		// Bar segments are 10 pixels wide, and their number is transitionTimer / 100 - 3: at 1000
		// seven segments are drawn at x 10..70, and none before 400.
		for (int i = 1; i < transitionTimer / 100 - 2; ++i) {
			g.drawRegion(MenuScreen.loadingSprite, 5, 0, 10, 23, 0,
					10 * i, GameCanvas.screenHeight / 2 + 17, 0);
		}
		// The runner moves at transitionTimer / 10 - 10, for example x 90 at 1000, clipped to the
		// bar area; once it would pass screenWidth - 5 it is drawn fixed at the right edge without
		// the hero.
		if (transitionTimer / 10 < GameCanvas.screenWidth - 5) {
			g.setClip(7, 100, GameCanvas.screenWidth - 18, 200);
			g.drawRegion(MenuScreen.loadingSprite, 0, 0, 20, 23, 2,
					transitionTimer / 10 - 10, GameCanvas.screenHeight / 2 + 17, 24);
			// animFrame is 1..6 when read here: 1 draws the first hero cell, 2..3 the second and
			// 4..6 the third, mirrored (transform 2 is TRANS_MIRROR) like the runner.
			if (animFrame < 2) {
				g.drawRegion(MenuScreen.heroImage, 44, 0, 16, 16, 2,
						transitionTimer / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
			} else if (animFrame < 4) {
				g.drawRegion(MenuScreen.heroImage, 62, 0, 18, 16, 2,
						transitionTimer / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
			} else if (animFrame <= 6) {
				g.drawRegion(MenuScreen.heroImage, 81, 0, 19, 16, 2,
						transitionTimer / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
			}
		} else {
			g.drawRegion(MenuScreen.loadingSprite, 0, 0, 20, 23, 2,
					GameCanvas.screenWidth - 10, GameCanvas.screenHeight / 2 + 17, 24);
		}
		g.drawRegion(MenuScreen.loadingSprite, 0, 0, 5, 23, 0,
				7, GameCanvas.screenHeight / 2 + 17, 0);
		if (animFrame == 6) {
			animFrame = 0;
		}
		if (transitionTimer > 0) {
			GameText.setMessage(GameText.tipList[tipIndex],GameCanvas.screenWidth - 10);
			GameText.drawMessage(g,(GameCanvas.screenWidth / 2),(GameCanvas.screenHeight / 2 - 20), 0, GameCanvas.screenHeight, 33);
			
			// The label shows block and level from 1: progress 7 picks cells 2 (block) and 3
			// (level) of 15 pixels each, around the separator cell at x 150.
			g.drawRegion(levelNumbers, (progress % 5 + 1) * 15, 0,
					15, 21, 0, GameCanvas.screenWidth / 2 + 22, 80, 0);
			g.drawRegion(levelNumbers, (progress / 5 + 1) * 15, 0,
					15, 21, 0, GameCanvas.screenWidth / 2 - 22, 80, 24);
			g.drawRegion(levelNumbers, 150, 0, 20, 21, 0, GameCanvas.screenWidth / 2, 80, 17);
		}
	}

	/**
	 * Draws the options list or the open page. Each branch drops the images the other branch uses
	 * and loads its own, so switching between list and pages changes the images in memory.
	 */
	private void drawOptionsMenu(Graphics g) {
		if (MenuScreen.rankImage == null) {
			MenuScreen.rankImage = loadImage("/paihengxiao.png");
		}

		g.drawImage(menuBackground, 0, 0, 0);

		MenuScreen.drawClouds(g);
		MenuScreen.drawBackgroundTiles(g);
		MenuScreen.drawBottomBar(g);

		// List view: five entries at y 95, 124, 153, 182 and 211, 29 pixels apart, with the one at
		// subState drawn in the selected cell and slid by scrollX and scrollY.
		if (!paused) {
			if (MenuScreen.headerImage != null) {
				MenuScreen.headerImage = null;
			}
			if (MenuScreen.soundImage != null) {
				MenuScreen.soundImage = null;
			}
			if (MenuScreen.menuTitleImage != null) {
				MenuScreen.menuTitleImage = null;
			}
			if (MenuScreen.extraImage != null) {
				MenuScreen.extraImage = null;

			}
			if (MenuScreen.menuHelpImage != null) {
				MenuScreen.menuHelpImage = null;

			}
			if (MenuScreen.digitImage != null) {
				MenuScreen.digitImage = null;

			}
			if (MenuScreen.rankBarImage != null) {
				MenuScreen.rankBarImage = null;

			}
			if (MenuScreen.rankBigImage != null) {
				MenuScreen.rankBigImage = null;

			}
			if (MenuScreen.rankDigitImage != null) {
				MenuScreen.rankDigitImage = null;

			}

			if (MenuScreen.labelImage == null) {
				MenuScreen.labelImage = loadImage("/Menu1.png");

			}

			if (MenuScreen.labelSelectedImage == null) {
				MenuScreen.labelSelectedImage = loadImage("/Menu2.png");

			}

			if (MenuScreen.buttonFrame == null) {
				MenuScreen.buttonFrame = loadImage("/mainkuang.png");

			}
			if (MenuScreen.topBarImage == null) {
				MenuScreen.topBarImage = loadImage("/UIshang.png");

			}
			if (MenuScreen.backgroundStrip == null) {
				MenuScreen.backgroundStrip = loadImage("beijingxiao.png");

			}

			MenuScreen.drawTitleBar(g);

			g.drawRegion(MenuScreen.backgroundStrip, 0, 0, 124, 28, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 65, (int) 17);

			for (int i = 0; i < 9; ++i) {

				g.drawRegion(MenuScreen.backgroundStrip, 0, 28, 124, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) (93 + 16 * i),
						(int) 17);
			}

			g.drawRegion(MenuScreen.backgroundStrip, 0, 28, 124, 19, 0,
					(int) (GameCanvas.screenWidth / 2), (int) 237, (int) 17);

			if (scrollX > -10) {
				scrollX -= 2;
			}
			if (scrollY > -4) {
				scrollY -= 2;
			}
			if (subState != 0) {
				g.drawRegion(MenuScreen.buttonFrame, 0, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 95,
						(int) 17);
				g.drawRegion(MenuScreen.labelImage, 348, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 100,
						(int) 17);
			} else {
				g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (95 + scrollY), (int) 17);
				g.drawRegion(MenuScreen.labelSelectedImage, 348, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (100 + scrollY), (int) 17);
			}
			if (subState != 1) {
				g.drawRegion(MenuScreen.buttonFrame, 0, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 124,
						(int) 17);
				g.drawRegion(MenuScreen.rankImage, 0, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 129,
						(int) 17);
			} else {
				g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (124 + scrollY), (int) 17);
				g.drawRegion(MenuScreen.rankImage, 58, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (129 + scrollY), (int) 17);
			}
			if (subState != 2) {
				g.drawRegion(MenuScreen.buttonFrame, 0, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 153,
						(int) 17);
				g.drawRegion(MenuScreen.labelImage, 58, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 158,
						(int) 17);
			} else {
				g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (153 + scrollY), (int) 17);
				g.drawRegion(MenuScreen.labelSelectedImage, 58, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (158 + scrollY), (int) 17);
			}
			if (subState != 3) {
				g.drawRegion(MenuScreen.buttonFrame, 0, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 182,
						(int) 17);
				g.drawRegion(MenuScreen.labelImage, 174, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 187,
						(int) 17);
			} else {
				g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (182 + scrollY), (int) 17);
				g.drawRegion(MenuScreen.labelSelectedImage, 174, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (187 + scrollY), (int) 17);
			}
			if (subState != 4) {
				g.drawRegion(MenuScreen.buttonFrame, 0, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 211,
						(int) 17);
				g.drawRegion(MenuScreen.labelImage, 638, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2), (int) 216,
						(int) 17);
			} else {
				g.drawRegion(MenuScreen.buttonFrame, 79, 0, 79, 26, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (211 + scrollY), (int) 17);
				g.drawRegion(MenuScreen.labelSelectedImage, 638, 0, 58, 16, 0,
						(int) (GameCanvas.screenWidth / 2 + scrollX),
						(int) (216 + scrollY), (int) 17);
			}

			MenuScreen.drawSoftkey(g, 1);
			return;
		}
		// Page view: the list's images are dropped, and the page for subState is drawn on the same
		// background.
		g.setColor(0);

		if (MenuScreen.labelImage != null) {
			MenuScreen.labelImage = null;
		}
		if (MenuScreen.labelSelectedImage != null) {
			MenuScreen.labelSelectedImage = null;
		}

		if (MenuScreen.topBarImage != null) {
			MenuScreen.topBarImage = null;
		}
		if (MenuScreen.backgroundStrip != null) {
			MenuScreen.backgroundStrip = null;
		}
		if (MenuScreen.buttonFrame != null) {
			MenuScreen.buttonFrame = null;
		}
		if (subState == 1) {
			if (MenuScreen.headerImage == null) {
				MenuScreen.headerImage = loadImage("/UIshang1.png");
			}
			if (MenuScreen.menuTitleImage == null) {
				MenuScreen.menuTitleImage = loadImage("/Menu3.png");
			}
			g.setClip((int) (GameCanvas.screenWidth - 20), (int) (GameCanvas.screenHeight - 11), (int) 8, (int) 7);
			g.setClip((int) 0, (int) 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);

			MenuScreen.drawRanking(g);

			MenuScreen.drawSoftkey(g, 2);
		}
		if (subState == 2) {
			if (MenuScreen.headerImage == null) {
				MenuScreen.headerImage = loadImage("/UIshang1.png");
			}
			if (MenuScreen.menuTitleImage == null) {
				MenuScreen.menuTitleImage = loadImage("/Menu3.png");
			}
			g.setClip((int) (GameCanvas.screenWidth - 20), (int) (GameCanvas.screenHeight - 11), (int) 8, (int) 7);
			if (MenuScreen.menuHelpImage == null) {
				MenuScreen.menuHelpImage = loadImage("/Menu5.png");
			}
			if (MenuScreen.selectImage == null) {
				MenuScreen.selectImage = loadImage("/xuan.png");
			}
			if (MenuScreen.soundImage == null) {
				MenuScreen.soundImage = loadImage("/yinxiao.png");
			}
			if (MenuScreen.extraImage == null) {
				MenuScreen.extraImage = loadImage("/Menu4.png");
			}
			g.setClip((int) 0, (int) 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);
			g.drawImage(MenuScreen.selectImage, (int) (GameCanvas.screenWidth / 2),
					(int) (79 + 28 * subIndex), (int) 17);

			MenuScreen.drawHeaderBar(g);

			g.drawRegion(MenuScreen.menuTitleImage, 854, 0, 122, 32,
					0, (int) (GameCanvas.screenWidth / 2), (int) 7, (int) 17);
			g.drawRegion(MenuScreen.menuHelpImage, 209, 0, 30, 16, 0,
					(int) 20, (int) 82, (int) 0);
			g.drawRegion(MenuScreen.soundImage, 36, 0, 49, 20, 0,
					(int) (GameCanvas.screenWidth / 2 + 50), (int) 80, (int) 0);
			// The volume fill is SoundPlayer.volume pixels wide, up to the 49-pixel bar, so 0..49
			// shows a partial bar and 50 a full one.
			if (SoundPlayer.volume < 50) {
				g.drawRegion(MenuScreen.soundImage, 85, 0,
						SoundPlayer.volume, 20, 0,
						(int) (GameCanvas.screenWidth / 2 + 50), (int) 80, (int) 0);
			} else {
				g.drawRegion(MenuScreen.soundImage, 85, 0, 49, 20, 0,
						(int) (GameCanvas.screenWidth / 2 + 50), (int) 80, (int) 0);
			}

			MenuScreen.drawSoftkey(g, 2);
			return;
		}
		if (subState == 3) {
			if (MenuScreen.headerImage == null) {
				MenuScreen.headerImage = loadImage("/UIshang1.png");
			}
			if (MenuScreen.menuTitleImage == null) {
				MenuScreen.menuTitleImage = loadImage("/Menu3.png");
			}
			g.setClip((int) (GameCanvas.screenWidth - 20), (int) (GameCanvas.screenHeight - 11), (int) 8, (int) 7);
			g.setClip((int) 0, (int) 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);

			MenuScreen.drawHeaderBar(g);
			g.drawRegion(MenuScreen.menuTitleImage, 488, 0, 122,
					32, 0, (int) (GameCanvas.screenWidth / 2), (int) 7, (int) 17);

			GameText.setMessage(GameText.hintText,
					(int) GameCanvas.screenWidth - 60);
			GameText.drawMessage(g, (int) (GameCanvas.screenWidth / 2),
					(int) menuY,(int) 90, 200, 17);
			g.setClip((int) 0, (int) 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);

			g.setClip((int) 0, (int) 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);

			MenuScreen.drawSoftkey(g, 2);
			return;
		}
		// Quit prompt: black screen, the prompt text, and "是" (yes) at the bottom left and "否"
		// (no) at the bottom right, which match the -6 and -7 keys handled in updateMenu.
		if (subState == 4) {
			g.fillRect(0, 0, (int) GameCanvas.screenWidth,
					(int) GameCanvas.screenHeight);
			GameText.setMessage(GameText.menuPromptText,
				(int) (GameCanvas.screenWidth / 2));
			GameText.drawMessage(g,(int) (GameCanvas.screenWidth / 2), (int) menuY,
					(int) 90, (int) (GameCanvas.screenHeight / 2), 33);
			GameText.drawOutlinedText(g, "是", (int) 0,
					(int) GameCanvas.screenHeight, 36, (int) 0, (int) 0xFFFFFF);
			GameText.drawOutlinedText(g, "否",
					(int) GameCanvas.screenWidth, (int) GameCanvas.screenHeight, 40, (int) 0,
					(int) 0xFFFFFF);
			return;
		}
	}

	/**
	 * Types out the current dialogue page one character per frame and turns pages on key presses.
	 * It returns at once when no dialogue is open, and nextDialogPage closes the dialogue after
	 * the last page, which lets updateCodeEntry run again.
	 */
	private void drawDialog(Graphics g) {
		if (textLines == null || dialog == null)
			return;

		if (speakerId > 4) { // 显示人物头像
			textIndent = 20;
		} else {
			textIndent = 20;
		}
		drawDialogFrame(g, 16, textY - 6);
		g.drawImage(dialogBox, 16, textY - 5, 0);
		textDrawX = (short) (textX + 6);
		textDrawX += hasSpeaker ? 56 : 0;
		g.setColor(0xFFFFFF);
		g.setFont(GameText.defaultFont);
		textDrawX += 2;
		// Lines above lineIndex are drawn whole. The current line shows charIndex characters and
		// gains one per frame; when it is done lineIndex moves down, but only while below
		// linesPerPage - 1.
		for (int i = 0; i <= lineIndex && i + firstLine < textLines.length; i++) {
			// The last line of a full page is drawn whole once charIndex reaches its length, so
			// charIndex stops there instead of growing past the line.
			if (i < lineIndex
					|| (lineIndex == linesPerPage - 1 && charIndex == textLines[firstLine
							+ i].length())) {
				GameText.drawOutlinedText(g, textLines[firstLine + i],
						textDrawX + textIndent, textY + lineHeight * i, 20, 0, 0xFFFFFF);
			} else {
				GameText.drawOutlinedText(g, textLines[firstLine + i]
						.substring(0, charIndex), textDrawX + textIndent,
						textY + lineHeight * i, 20, 0, 0xFFFFFF);
				charIndex++;
				if (charIndex >= textLines[firstLine + i].length()
						&& lineIndex < linesPerPage - 1) {
					lineIndex++;
					charIndex = 0;
				}
			}
		}
		// Any key but -4 first finishes the line being typed, moving to the next line when the
		// page has room; a key on a finished page moves firstLine by linesPerPage, or opens the
		// next entry when the text is used up.
		if (GameCanvas.getLastKey() != -4 && GameCanvas.getLastKey() != 0) {
			if (firstLine + lineIndex < textLines.length
					&& charIndex < textLines[firstLine + lineIndex].length()) {
				if (lineIndex < linesPerPage - 1
						&& firstLine + lineIndex + 1 < textLines.length) {
					lineIndex++;
				}
				charIndex = (short) textLines[firstLine + lineIndex].length();
			} else {
				firstLine = (short) (firstLine + linesPerPage);
				if (firstLine >= textLines.length) {
					nextDialogPage();
				} else {
					lineIndex = 0;
					charIndex = 0;
				}
			}
			GameCanvas.clearKey();
		}
	}

	/**
	 * Draws a 195 by 48 box from 16-pixel tiles of dialogFrame: cell 16 repeated twelve times
	 * along the top and cell 48 along the bottom, cell 16 rotated for the sides (transforms 6 and
	 * 5 are TRANS_ROT270 and TRANS_ROT90), and cells 0 and 32 at the left ends, mirrored on the
	 * right (transform 2).
	 */
	private static void drawDialogFrame(Graphics g, int x, int y) {
		g.setColor(16756224);
		g.fillRect(x + 3, y + 3, 195, 48);
		for (int i = 1; i < 13; i++) {
			g
					.drawRegion(dialogFrame, 16, 0, 16, 16, 0,
							x + 16 * i, y, 0);
			g.drawRegion(dialogFrame, 48, 0, 16, 16, 0,
					x + 16 * i, y + 48, 0);
		}
		g.drawRegion(dialogFrame, 16, 0, 16, 16, 6, x, y + 16, 0);
		g.drawRegion(dialogFrame, 16, 0, 16, 16, 5, x + 195 - 1, y + 16, 0);
		g.drawRegion(dialogFrame, 16, 0, 16, 16, 6, x, y + 32, 0);
		g.drawRegion(dialogFrame, 16, 0, 16, 16, 5, x + 195 - 1, y + 32, 0);
		g.drawRegion(dialogFrame, 0, 0, 16, 16, 0, x, y, 0);
		g.drawRegion(dialogFrame, 32, 0, 16, 16, 0, x, y + 48, 0);
		g.drawRegion(dialogFrame, 0, 0, 16, 16, 2, x + 195 - 1, y, 0);
		g.drawRegion(dialogFrame, 32, 0, 16, 16, 2, x + 195 - 1, y + 48, 0);
		g.drawImage(dialogBox, x, y, 0);
	}

	private boolean isDialogShowing() {
		if ((textLines == null) || (dialog == null))
			return false;
		return true;
	}

	/**
	 * Loads the next dialogue entry: the flag at dialog.cursor chooses whether a speaker is shown,
	 * its text is wrapped into textLines, and the typing counters restart. When the cursor has
	 * passed the last flag, dialog, textLines and both dialogue images are dropped, which ends the
	 * dialogue for isDialogShowing.
	 */
	private void nextDialogPage() {
		if (dialog != null) {
			if (dialog.cursor >= dialog.flags.length) {
				dialog = null;
				textLines = null;
				if (dialogFrame != null) {
					dialogFrame = null;
				}
				if (dialogBox != null) {
					dialogBox = null;
				}
				System.gc();
				return;
			}
			firstLine = 0;
			lineIndex = 0;
			charIndex = 0;
			if (dialogBox == null) {
				dialogBox = loadImage("/dianNao.png");

			}
			if (dialogFrame == null) {
				dialogFrame = loadImage("/piantouk.png");

			}

			linesPerPage = 2;

			hasSpeaker = dialog.flags[dialog.cursor] > 4;
			speakerId = dialog.flags[dialog.cursor];
			textWidth = 220;

			// The wrap width is 220 - 6 - 60 - textIndent, 134 pixels with the indent of 20,
			// leaving room for the speaker area in front of the text.
			textLines = TextWrapper.wrapText(dialog.values[dialog.cursor],
					GameText.defaultFont, textWidth - 6 - 60 - textIndent, null);
			dialog.cursor++;
		}
	}

	/**
	 * First shows the ending picture; once updateEnding turns on showingPanel, the picture is
	 * dropped and the ranking is drawn on the menu background instead.
	 */
	private void drawEnding(Graphics g) {
		if (showingPanel) {
			if (overImage != null) {
				overImage = null;
			}
			if (MenuScreen.menuTitleImage == null) {
				MenuScreen.menuTitleImage = loadImage("/Menu3.png");
			}
			if (MenuScreen.headerImage == null && subState != 1) {
				MenuScreen.headerImage = loadImage("/UIshang1.png");
			}

			if (menuBackground == null) {
				menuBackground = loadImage("/caidanbeij.png");
			}
			if (MenuScreen.bottomBarImage == null) {
				MenuScreen.bottomBarImage = loadImage("/UIxia.png");
			}
			g.drawImage(menuBackground, 0, 0, 0);

			MenuScreen.drawClouds(g);
			MenuScreen.drawBackgroundTiles(g);
			MenuScreen.drawBottomBar(g);
			MenuScreen.drawRanking(g);
			MenuScreen.drawSoftkey(g, 2);
		} else {
			if (overImage == null) {
				overImage = loadImage("/over.png");
			}
			g.drawImage(overImage, 0, 0, 0);
		}
	}

	/**
	 * Drops this screen's images and sprites and the shared MenuScreen images by clearing their
	 * references, then requests a collection. Draw methods load what they need again when a field
	 * is null; the dialogue and loading images are dropped in nextDialogPage and logicTick
	 * instead.
	 */
	private void releaseImages() {
		if (frame0 != null) {
			frame0 = null;
		}
		if (frame1 != null) {
			frame1 = null;
		}
		if (frame2 != null) {
			frame2 = null;
		}
		if (frame3 != null) {
			frame3 = null;
		}
		if (frame4 != null) {
			frame4 = null;
		}
		if (frame5 != null) {
			frame5 = null;
		}
		if (frame6 != null) {
			frame6 = null;
		}
		if (lock1 != null) {
			lock1 = null;
		}
		if (lock2 != null) {
			lock2 = null;
		}
		if (tcbSprite != null) {
			tcbSprite = null;
		}
		if (fireworkA != null) {
			fireworkA = null;
		}
		if (fireworkB != null) {
			fireworkB = null;
		}
		if (fireworkC != null) {
			fireworkC = null;
		}
		if (linkSprite1 != null) {
			linkSprite1 = null;
		}
		if (linkSprite2 != null) {
			linkSprite2 = null;
		}
		if (linkSprite3 != null) {
			linkSprite3 = null;
		}
		if (linkSprite4 != null) {
			linkSprite4 = null;
		}
		if (linkSprite5 != null) {
			linkSprite5 = null;
		}
		if (numberDigits != null) {
			numberDigits = null;
		}
		if (ratingSprite != null) {
			ratingSprite = null;
		}

		if (bottomBar != null) {
			bottomBar = null;
		}
		if (MenuScreen.topBarImage != null) {
			MenuScreen.topBarImage = null;
		}
		if (MenuScreen.headerImage != null) {
			MenuScreen.headerImage = null;
		}
		if (MenuScreen.bottomBarImage != null) {
			MenuScreen.bottomBarImage = null;
		}
		if (MenuScreen.menuHelpImage != null) {
			MenuScreen.menuHelpImage = null;
		}
		if (MenuScreen.extraImage != null) {
			MenuScreen.extraImage = null;
		}
		if (MenuScreen.labelImage != null) {
			MenuScreen.labelImage = null;
		}
		if (MenuScreen.buttonFrame != null) {
			MenuScreen.buttonFrame = null;
		}
		if (menuBackground != null) {
			menuBackground = null;
		}
		if (MenuScreen.headerImage != null) {
			MenuScreen.headerImage = null;
		}
		if (MenuScreen.soundImage != null) {
			MenuScreen.soundImage = null;
		}
		if (MenuScreen.menuHelpImage != null) {
			MenuScreen.menuHelpImage = null;
		}
		if (MenuScreen.labelImage != null) {
			MenuScreen.labelImage = null;
		}

		if (MenuScreen.labelSelectedImage != null) {
			MenuScreen.labelSelectedImage = null;

		}
		if (MenuScreen.menuTitleImage != null) {
			MenuScreen.menuTitleImage = null;
		}
		if (MenuScreen.rankBarImage != null) {
			MenuScreen.rankBarImage = null;
		}
		if (MenuScreen.topBarImage != null) {
			MenuScreen.topBarImage = null;
		}
		if (MenuScreen.backgroundStrip != null) {
			MenuScreen.backgroundStrip = null;
		}
		if (MenuScreen.buttonFrame != null) {
			MenuScreen.buttonFrame = null;
		}
		if (menuBox != null) {
			menuBox = null;
		}
		if (menuFrame != null) {
			menuFrame = null;
		}
		if (MenuScreen.rankLabelImage != null) {
			MenuScreen.rankLabelImage = null;
		}
		if (MenuScreen.digitImage != null) {
			MenuScreen.digitImage = null;
		}
		if (pointerImage != null) {
			pointerImage = null;
		}
		if (overImage != null) {
			overImage = null;
		}
		if (finishImage != null) {
			finishImage = null;
		}
		if (cardFront != null) {
			cardFront = null;
		}
		if (cardFaded != null) {
			cardFaded = null;
		}
		if (digitSheet != null) {
			digitSheet = null;
		}
		if (MenuScreen.rankImage != null) {
			MenuScreen.rankImage = null;
		}
		System.gc();
	}

}
