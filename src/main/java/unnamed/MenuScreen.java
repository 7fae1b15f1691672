/*
 * Runs the game's title menu: a column of seven or eight buttons, the screen each button opens,
 * and the loading animation that hands control to the game screen. update acts on the last key
 * read from GameCanvas, draw paints the current frame, and tick fires loading milestones from the
 * progress that drawLoading advances. menuOpen picks between the button list and an open screen,
 * and menuState is both the highlighted button and the index of the open screen. Images are loaded
 * in draw when they are null, and set back to null when the other half (list or open screen) is
 * shown. The save in GameCanvas.saveState is read or created here, and the ranking screen shows
 * scores copied from it.
 */
package unnamed;

import com.calrero.midlet.Main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields and helpers (bars, softkeys, ranking) need no instance; the cursor, scroll and
 * loading state live in the instance.
 */
public final class MenuScreen {

    /**
     * Index of the highlighted button while the list shows, and of the open screen while menuOpen
     * is true; it runs 0 to 7 when menuOffset is 0 and 0 to 6 when it is 1.
     */
    public static byte menuState = 0;
    /**
     * Set by draw: false when index 0 is opened, true when index 1 is opened, just before
     * drawTransition runs.
     */
    public static boolean continueGame = false;
    public static boolean needsInit = false;
    private boolean menuOpen; //菜单是否打开
    /**
     * Grows by 50 on each drawLoading call, starting at 0; tick compares it to exact milestones,
     * which match because every value it takes is a multiple of 50.
     */
    private int loadProgress; // 加载进度
    /**
     * Runs 1 to 6 inside drawLoading and is reset to 0 there, choosing one of three hero poses.
     */
    private int loadFrame; // 加载动画帧
    /**
     * The three loading images are loaded on the first drawLoading frame and set to null by tick
     * at the hand-off.
     */
    public static Image loadingBar; //读取条
    public static Image heroImage; //英雄图片
    public static Image loadingSprite; //加载精灵
    /**
     * Y position passed to GameText.drawMessage by the index 3 screen and the two scrolling text
     * screens; starts at 110 and moves 2 px per scroll step.
     */
    private int scrollOffset; // 滚动偏移
    /**
     * Offset of the highlighted button: each cursor move resets both to 0, then drawMenuList steps
     * them by -2 down to -10 (shakeX) and -4 (shakeY), so the button slides up and left over five
     * frames.
     */
    private int shakeX; 
    private int shakeY;
    /**
     * Row of the settings screen: 0 is the volume bar, 1 the clear-save entry; the up and down
     * keys keep it within 0..1.
     */
    private int selectedIndex; // 选中项索引
    /**
     * Set to true in the constructor; it selects the eight-button layout and a menuOffset of 0.
     */
    private boolean isFullVersion; // 游戏版本状态
    /**
     * Subtracted from indexes 4 to 7 in update and draw, so the screens after index 3 move down by
     * one when the list has only seven buttons.
     */
    public int menuOffset; // 菜单偏移量
    private Image menuBackground; //菜单背景
    private Image aboutImage; //关于介绍
    private Image settingsImage; // 游戏设置
    private Image moreGamesImage; //更多链接
    private Image exitImage; // 退出链接
    private Image moreImage; //更多链接
    public static Image titleImage;
    public static Image digitImage; //数字文字
    public static Image rankDigitImage; //排行榜文字 
    public static Image rankLabelImage; //排行榜其他
    public static Image selectImage; //选择标记
    public static Image soundImage; //声音条
    public static Image tileImage; //背景瓦片图像
    public static Image rankBigImage; // 排行榜大标题
    public static Image rankImage; // 排行榜标题
    public static Image rankBarImage; // 排行分数条
    public static Image topBarImage; // 最上方上方封条
    public static Image headerImage;
    public static Image bottomBarImage;
    public static Image backgroundStrip;
    //按钮子图
    public static Image buttonFrame;
    public static Image spareImage;
    public static Image labelImage;
    public static Image labelSelectedImage;
    public static Image menuTitleImage;
    public static Image extraImage;
    public static Image menuHelpImage;
    
    //云初始坐标
    public static int cloudX;
    public static int cloudY;
    /**
     * Copies of saveState.intsSecond[6..12], refreshed in the constructor and after a save reset;
     * drawRanking shows slots 7 to 12.
     */
    public static int scoreSlot6;
    public static int scoreSlot7;
    public static int scoreSlot8;
    public static int scoreSlot9;
    public static int scoreSlot10;
    public static int scoreSlot11;
    public static int scoreSlot12;
    private Random random;
    /**
     * Index into GameText.tipList, picked at random in 0..7 on the first loading frame.
     */
    private byte tipIndex = 0;
    /**
     * While true, the settings screen draws the confirm box, and the back key only hides the box.
     */
    private boolean showClearConfirm = false; // 是否显示清空存档确认框
    /**
     * Set by the first -7 press on the exit screen; while it is true the screen draws its overlay
     * image, and another -7 press exits. draw clears it whenever the list is shown.
     */
    private boolean showMoreMenu = false;
    public static Sprite kuangshiSprite;

    /**
     * Reads or creates the save first, because the slot copies below index
     * GameCanvas.saveState.intsSecond up to 12, so it needs at least 13 entries. The rest returns
     * the menu to the closed list with the cursor on index 0 and scrollOffset at 110.
     */
    public MenuScreen() {
        loadProgress = 0;
        loadFrame = 0;
        tipIndex = 0;
        showClearConfirm = false;
        initGameData(); // 初始化游戏数据（读取存档/创建默认存档）
        // Slots 6 to 12 are copied here; the settings reset is the other place that refreshes
        // them.
        scoreSlot6 = GameCanvas.saveState.intsSecond[6];
        scoreSlot7 = GameCanvas.saveState.intsSecond[7];
        scoreSlot8 = GameCanvas.saveState.intsSecond[8];
        scoreSlot9 = GameCanvas.saveState.intsSecond[9];
        scoreSlot10 = GameCanvas.saveState.intsSecond[10];
        scoreSlot11 = GameCanvas.saveState.intsSecond[11];
        scoreSlot12 = GameCanvas.saveState.intsSecond[12];
        random = new Random();
        // The crystal sprite is made here, before GameScreen exists, because the shop and the
        // clear screen draw it as well as drawNumber.
        if (kuangshiSprite == null) {
            kuangshiSprite = new Sprite();
            kuangshiSprite.load("/daoju/kuangshi.sprite", "/daoju/kuangshi.png",
                    (byte) 0, (byte) 0);
            kuangshiSprite.setPosition(0, 0);
        }
        // With isFullVersion true, menuOffset is 0 and all eight indexes are in use.
        isFullVersion = true;
        cloudX = 0;
        cloudY = 0;
        if (isFullVersion) {
            menuOffset = 0;
        } else {
            menuOffset = 1;
        }
        continueGame = false;
        menuOpen = false; //菜单是否打开
        menuState = 0; // 当前菜单索引
        shakeX = 0;
        shakeY = 0;
        selectedIndex = 0; // 选中项索引
        needsInit = false;
        scrollOffset = 110;
    }

    /**
     * Adds a leading slash when the path starts with neither / nor \, so "beijingxiao.png" becomes
     * "/beijingxiao.png". On any exception it prints the path and returns null, so a caller's null
     * check tries the load again on its next call.
     */
    private static Image loadImage(String path) { //提取图像函数
        if (!path.startsWith("/") && !path.startsWith("\\")) {
        	path = "/" + path;
    	}


        try {
        	return Image.createImage(path); //尝试提取目标路径
        } catch (IOException e) { //提取失败抛出异常
            System.out.println("getImage err: " + path);
        } catch (Exception e) { //提取失败抛出异常
            System.out.println("getImage err: " + path);
        }
        return null;
    }

    /**
     * Routes the key to the handler of the open screen, or to list navigation while the menu is
     * closed. The checks run in order and the first match returns. Open indexes 0 and 1 have no
     * handler here, so their keys are neither read nor cleared; their work happens in draw and
     * tick.
     */
    public final void update() {
        if (menuOpen) {
            if (menuState != 1) {
                if (menuState == 2) {
                    this.updateNotice();
                    return;
                }

                // With the non-short-circuit &, index 3 reaches updateHelp only in the full
                // layout; otherwise 3 equals 4 - menuOffset and opens the settings instead.
                if (menuState == 3 & isFullVersion) {
                    this.updateHelp();
                    return;
                }

                if (menuState == 4 - menuOffset) {
                    updateSettings();
                    return;
                }

                if (menuState == 5 - menuOffset) {
                    updateScrollMenu();
                    return;
                }

                if (menuState == 6 - menuOffset) {
                    updateScrollAbout();
                    return;
                }

                if (menuState == 7 - menuOffset) {
                    updateMoreGames();
                    return;
                }
            }
        }else {
            updateMenuNav();
        }
    }

    /**
     * Ranking screen handler: only key -7 is acted on; it closes the screen and restores menuState
     * to 2 so the cursor returns to the ranking button. Other keys are not cleared here.
     */
    private void updateNotice() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            case -7:
                menuOpen = false;
                menuState = 2;
                GameCanvas.clearKey();
            default:
                break;
        }
    }

    /**
     * Exit screen handler. The first -7 press sets showMoreMenu; a -7 press while it is set stops
     * the canvas and exits. Key -6 closes the screen and puts the cursor back on the last index.
     * If the overlay was showing, -6 also requests the platform URL and then exits in finally,
     * even when the request throws.
     */
    private void updateMoreGames() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            case -7:
                if (showMoreMenu) {
                    GameCanvas.instance.stop();
                    Main.instance.exit();
                }

                showMoreMenu = true;
                GameCanvas.clearKey();
             // Putting default before case -6 does not change matching; -7 falls through into it
             // and stops at break.
             default:
            	    break;
            case -6:
                menuOpen = false;
                if (isFullVersion) {
                    menuState = 7;
                } else {
                    menuState = 6;
                }

                if (showMoreMenu) {
                    try {
                        GameCanvas.instance.stop();
                        Main.instance.platformRequest(
                                "http://moregames.example/go");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        Main.instance.exit();
                    }
                }

                GameCanvas.clearKey();
                return;

        }
    }

    /**
     * List navigation while the menu is closed; shakeX and shakeY are zeroed on each move so the
     * highlight slide starts over.
     */
    private void updateMenuNav() {
        int lastKey = GameCanvas.getLastKey();


        keys:
        {
            // Keys -1 and 50 (Canvas.KEY_NUM2) skip both inner branches and fall through to the
            // decrement below. Every other key ends with break keys, so only these two move the
            // cursor up.
            if (lastKey != -1) {
                if (lastKey != 50) {
                    // Keys -2 and 56 (Canvas.KEY_NUM8) step forward and wrap past the last index
                    // to 0; with menuOffset 0, index 7 becomes 0.
                    if (lastKey == -2 || lastKey == 56) {
                        shakeX = 0;
                        shakeY = 0;
                        ++menuState;
                        if (menuState > 7 - menuOffset) {
                            menuState = 0;
                        }

                        break keys;
                    }

                    // A select press only opens a screen once IntroScreen.curtainStep reaches 20,
                    // so presses during the opening curtain are ignored. Every index opens the same
                    // way, and update and draw then pick the screen from menuState.
                    if (IntroScreen.curtainStep >= 20 && (lastKey == -5 || lastKey == -6)) {
                        if (menuState == 0) {
                            menuOpen = true;
                        } else if (menuState == 1) {
                            menuOpen = true;
                        } else if (menuState == 2) {
                            menuOpen = true;
                        } else if (menuState == 3) {
                            menuOpen = true;
                        } else if (menuState == 4) {
                            menuOpen = true;
                        } else if (menuState == 5) {
                            menuOpen = true;
                        } else if (menuState == 6) {
                            menuOpen = true;
                        } else if (menuState == 7) {
                            menuOpen = true;
                        }
                    }

                    break keys;
                }
            }

            // Stepping back below 0 wraps to the last index: 7 in the full layout, 6 otherwise.
            shakeX = 0;
            shakeY = 0;
            --menuState;
            if (menuState < 0) {
                if (isFullVersion) {
                    menuState = 7;
                } else {
                    menuState = 6;
                }
            }
        }

        // Every path through the labelled block reaches this clear, including keys that changed
        // nothing.
        GameCanvas.clearKey();
    }

    /**
     * Settings handler; selectedIndex picks the row that the left, right and select keys act on.
     */
    private void updateSettings() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            // Key -7 leaves the screen only when no confirm box is showing; with the box up it
            // hides the box and stays in settings.
            case -7:
                if (!showClearConfirm) {
                    menuOpen = false;
                    if (isFullVersion) {
                        menuState = 4;
                    } else {
                        menuState = 3;
                    }
                }

                if (showClearConfirm) {
                    showClearConfirm = false;
                }

                GameCanvas.clearKey();
                return;
            // The reset runs before the toggle below. On row 1 the first select press shows the
            // box, and the second rebuilds the default save and then hides the box.
            case -6:
            case -5:
                if (showClearConfirm) {
                	// Builds the same default save as the no-save branch of initGameData: ranking
                	// scores 10000, 7000, 5000, 3000 and 2000 in intsSecond[7..11], intsFirst[7]
                	// and rawBytes[5..6] set to 3, and all five flags true. It is written at once,
                	// and the slot copies are refreshed so the ranking shows the new values.
                	GameCanvas.saveStore = SaveStore.getInstance();
                    GameCanvas.saveState = new SaveState(); //存档数据
                    GameCanvas.saveState.progress = 0;
                    int[] scores = new int[13];
                    scores[7] = 10000;
                    scores[8] = 7000;
                    scores[9] = 5000;
                    scores[10] = 3000;
                    scores[11] = 2000;
                    GameCanvas.saveState.intsSecond = scores;
                    int[] ints = new int[9];
                    ints[7] = 3;
                    GameCanvas.saveState.intsFirst = ints;
                    byte[] bytes = new byte[8];
                    bytes[5] = 3;
                    bytes[6] = 3;
                    GameCanvas.saveState.rawBytes = bytes;
                    GameCanvas.saveState.mode = 0;
                    GameCanvas.saveState.flags = new boolean[]{true, true,
                            true, true, true};
                    SaveStore.saveGame(GameCanvas.saveState);
                    scoreSlot6 = GameCanvas.saveState.intsSecond[6];
                    scoreSlot7 = GameCanvas.saveState.intsSecond[7];
                    scoreSlot8 = GameCanvas.saveState.intsSecond[8];
                    scoreSlot9 = GameCanvas.saveState.intsSecond[9];
                    scoreSlot10 = GameCanvas.saveState.intsSecond[10];
                    scoreSlot11 = GameCanvas.saveState.intsSecond[11];
                    scoreSlot12 = GameCanvas.saveState.intsSecond[12];

                }
                if(selectedIndex == 1){
                    if(!showClearConfirm){
                        showClearConfirm = true;
                    }else{
                        showClearConfirm = false;
                    }
                }

                GameCanvas.clearKey();
                break;
    		// Key -4 raises volumeSetting by 10 and resumes the music, only while
    		// SoundPlayer.volume is under 50 and row 0 is selected.
    		case -4:
                if (SoundPlayer.volume < 50 && selectedIndex == 0) {
                    GameCanvas.volumeSetting += 10;
                    GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
                    GameCanvas.musicPlayer.resume();
                }

                GameCanvas.clearKey();
                return;
            case -3:
                if (SoundPlayer.volume > 0 && selectedIndex == 0) {
                    // After the clamp, volumeSetting is copied back from SoundPlayer.volume so the
                    // two agree. At 0 the music is paused, and the raise branch resumes it.
                    GameCanvas.volumeSetting -= 10;
                    GameCanvas.musicPlayer.setVolume(GameCanvas.volumeSetting);
                    if (SoundPlayer.volume < 0) {
                        SoundPlayer.volume = 0;
                    }

                    GameCanvas.volumeSetting = SoundPlayer.volume;
                    if (GameCanvas.volumeSetting <= 0) {
                        GameCanvas.musicPlayer.pause();
                    }
                }

                GameCanvas.clearKey();
                return;
            // Rows stay within 0..1: down stops at 1, and up (-1 or KEY_NUM2) stops at 0.
            case -2:
                if (selectedIndex < 1) {
                    ++selectedIndex;
                }

                GameCanvas.clearKey();
                return;
            case -1:
            case 50:
                if (selectedIndex > 0) {
                    --selectedIndex;
                }

                GameCanvas.clearKey();
                return;
        }
    }

    /**
     * Handler for index 3 in the full layout. Key -7 closes the screen back onto index 3. Key -6
     * stops the canvas and requests the platform URL; the exit sits in finally so it runs even
     * when the request throws.
     */
    private void updateHelp() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            case -7:
                menuOpen = false;
                menuState = 3;
            default:
                    break;
            case -6:
                try {
                    GameCanvas.instance.stop();
                    Main.instance.platformRequest(
                            "http://moregames.example/go");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Main.instance.exit();
                }

                GameCanvas.clearKey();
                return;
        }
    }

    /**
     * Scrolls the hint text: keys -2 and 56 move it up 2 px, keys -1 and 50 move it down 2 px, and
     * each end wraps to the other. The scroll branches return without calling clearKey.
     */
    private void updateScrollMenu() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            case -7:
                menuOpen = false;
                if (isFullVersion) {
                    menuState = 5;
                } else {
                    menuState = 4;
                }

                // Closing resets the scroll to the constructor's 110, so the next text screen
                // starts at that offset.
                scrollOffset = 110;
            default:
                    break;
            case -2:
            case 56:
                scrollOffset -= 2;
                // Wraps once lines × lineHeight + scrollOffset falls below 90. With 20 lines of 16
                // px, that happens when scrollOffset drops below -230, and it jumps to 300.
                if (GameText.lines.size() * GameText.lineHeight + scrollOffset < 90) {
                    scrollOffset = 300;
                }
                return;
            case -1:
            case 50:
                scrollOffset += 2;
                // Past 290 it jumps to the value the other wrap tests for: 90 - 320 = -230 in the
                // same example, so lines × lineHeight + scrollOffset equals 90.
                if (scrollOffset > 290) {
                    scrollOffset = 90 - GameText.lines.size()
                            * GameText.lineHeight;
                }
                return;
        }
    }

    /**
     * Same scrolling as updateScrollMenu, for the about text, but the branches break instead of
     * returning and none clears the key. Closing never resets scrollOffset, so it keeps its last
     * value.
     */
    private void updateScrollAbout() {
        int lastKey = GameCanvas.getLastKey();
        switch (lastKey) {
            case -7:
                menuOpen = false;
                if (isFullVersion) {
                    menuState = 6;
                    return;
                } else {
                    menuState = 5;
                }
            default:
                break;
            case -2:
            case 56:
                scrollOffset -= 2;
                if (GameText.lines.size() * GameText.lineHeight + scrollOffset < 90) {
                    scrollOffset = 300;
                }
                break;
            case -1:
            case 50:
                scrollOffset += 2;
                if (scrollOffset > 290) {
                    scrollOffset = 90 - GameText.lines.size()
                            * GameText.lineHeight;
                }
                break;
        }
    }

    /**
     * Fires loading milestones from loadProgress, which only drawLoading advances. The equality
     * tests match because loadProgress moves in steps of 50 from 0: 200 is reached on draw 4, 400
     * on draw 8, 500 on draw 10, 2500 on draw 50, and 2600 on draw 52.
     */
    public final void tick() {
        if (loadProgress == 200) {
            // Music is paused from draw 4 for the rest of the loading.
            GameCanvas.musicPlayer.pause();
        }

        // The save is read at 400 and the game screen is built at 500, so the two jobs land on
        // different frames of the loading animation.
        if (loadProgress == 400) {
            initGameData();
        }

        if (loadProgress == 500) {
            GameCanvas.gameScreen = new GameScreen(Main.instance);
        }

        // Music resumes only when volumeSetting is above 0, so a muted player stays paused after
        // loading.
        if (loadProgress == 2500 && GameCanvas.volumeSetting > 0) {
            GameCanvas.musicPlayer.resume();
        }

        // Switches to scene 4 and drops the loading images; drawLoading loads them again only when
        // loadProgress is 0, as in a new MenuScreen.
        if (loadProgress >= 2600) {
            GameCanvas.sceneId = 4;
            loadingBar = null;
            loadingSprite = null;
            heroImage = null;
        }

    }

    /**
     * Fills GameCanvas.saveState: loads the stored save when SaveStore.hasSave reports one,
     * otherwise builds defaults and writes them at once. The constructor, tick at loadProgress 400
     * and drawTransition all call it.
     */
    private static void initGameData() {
        GameCanvas.saveStore = SaveStore.getInstance(); //读取存档
        boolean hasSave = SaveStore.hasSave(); //判断存档
        if (hasSave) {
            GameCanvas.saveState = SaveStore
                    .loadSave(new boolean[]{true, true, true, true, true});//重读数据
        } else {
            GameCanvas.saveState = new SaveState(); //新建存档
            GameCanvas.saveState.progress = 0;
            // intsSecond needs 13 entries because the constructor and the ranking read indexes up
            // to 12; indexes 7 to 11 hold the default ranking scores.
            int[] ints = new int[13];
            ints[7] = 10000;
            ints[8] = 7000;
            ints[9] = 5000;
            ints[10] = 3000;
            ints[11] = 2000;
            GameCanvas.saveState.intsSecond = ints;
            ints = new int[9];
            ints[7] = 3;
            GameCanvas.saveState.intsFirst = ints;
            byte[] b = new byte[8];
            b[5] = 3;
            b[6] = 3;
            GameCanvas.saveState.rawBytes = b;
            GameCanvas.saveState.mode = 0;
            GameCanvas.saveState.flags = new boolean[]{true, true, true,
                    true, true};
            SaveStore.saveGame(GameCanvas.saveState);
        }
    }

    /**
     * Continue path, run from draw for open index 1. It blanks the screen, drops two menu images,
     * reads the save again and builds the game screen before switching to scene 4. All of this
     * happens inside one draw call, with no loading animation.
     */
    private void drawTransition(Graphics graphics) { //刷新缓存
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (menuBackground != null) {
            menuBackground = null;
        }

        if (rankImage != null) {
            rankImage = null;
        }

        initGameData();
        GameCanvas.gameScreen = new GameScreen(Main.instance);
        GameCanvas.sceneId = 4;
    }

    /**
     * Paints either the open screen picked by menuState or the button list. Each half first sets
     * to null images that only the other half uses. The open screens still draw menuBackground,
     * tileImage and bottomBarImage, which only the list half loads, so they depend on those images
     * surviving from the last list frame.
     */
    public final void draw(Graphics g) {
        // Each frame starts from a white fill.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (menuOpen) {
            if (moreGamesImage != null) {
                moreGamesImage = null;
            }

            if (topBarImage != null) {
                topBarImage = null;
            }

            if (backgroundStrip != null) {
                backgroundStrip = null;
            }

            if (labelImage != null) {
                labelImage = null;
            }

            if (labelSelectedImage != null) {
                labelSelectedImage = null;
            }

            if (buttonFrame != null) {
                buttonFrame = null;
            }

            // Settings screen. The selection marker is drawn at y 79 + 28 × selectedIndex, so 79
            // for row 0 and 107 for row 1. This lines it up with the volume bar at y 80 and the
            // clear entry at y 110.
            if (menuState == 4 - menuOffset) {
                if (menuTitleImage == null) {
                    menuTitleImage = loadImage("/Menu3.png");
                }

                if (headerImage == null && menuState != 1) {
                    headerImage = loadImage("/UIshang1.png");
                }

                if (menuHelpImage == null) {
                    menuHelpImage = loadImage("/Menu5.png");
                }

                if (selectImage == null) {
                    selectImage = loadImage("/xuan.png");
                }

                if (settingsImage == null) {
                    settingsImage = loadImage("/youxishezhi.png");
                }

                if (soundImage == null) {
                    soundImage = loadImage("/yinxiao.png");
                }

                g.drawImage(menuBackground, 0, 0, 0);
                drawClouds(g);
                drawBackgroundTiles(g);
                drawBottomBar(g);
                g.drawImage(selectImage, GameCanvas.screenWidth / 2,
                        79 + 28 * selectedIndex, 17);
                drawHeaderBar(g);
                g.drawRegion(menuTitleImage, 854, 0, 122, 32, 0,
                        GameCanvas.screenWidth / 2, 7, 17);
                g.drawRegion(menuHelpImage, 209, 0, 30, 16, 0, 20, 82, 0);
                g.drawRegion(settingsImage, 90, 0, 30, 16, 0,
                        GameCanvas.screenWidth / 2 + 50, 110, 0);
                g.drawRegion(settingsImage, 60, 0, 30, 16, 0, 20, 110, 0);

                // Confirm box. The filled height is 4 + 2 × (6 + font height), the outline is 6 +
                // 2 × (6 + font height), and an inner outline sits 1 px in; with a 16 px font that
                // gives 48, 50 and 48 px. The question is centred near the top, with yes at
                // bottom-left (anchor 36, LEFT|BOTTOM) and no at bottom-right (anchor 40,
                // RIGHT|BOTTOM).
                if (showClearConfirm) {
                    g.setColor(8264);
                    g.fillRect(20, GameCanvas.screenHeight / 2, 200,
                            4 + 2 * (6 + (GameText.defaultFont
                                    .getHeight())));
                    g.setColor(1601680);
                    g.drawRect(20, GameCanvas.screenHeight / 2, 200,
                            6 + 2 * (6 + (GameText.defaultFont
                                    .getHeight())));
                    g.drawRect(
                            21,
                            GameCanvas.screenHeight / 2 + 1,
                            198,
                            (6 + (GameText.defaultFont.getHeight())) * 2 + 4);
                    GameText.drawOutlinedText(g, "是否清空存档？",
                            GameCanvas.screenWidth / 2,
                            GameCanvas.screenHeight / 2 + 10, 17, 0, 1599616);
                    GameText.drawOutlinedText(
                            g,
                            "否",
                            GameCanvas.screenWidth - 24,
                            GameCanvas.screenHeight / 2
                                    + 10
                                    + (4 + (GameText.defaultFont
                                            .getHeight())) * 2, 40, 0, 1599616);
                    GameText.drawOutlinedText(
                            g,
                            "是",
                            24,
                            GameCanvas.screenHeight / 2
                                    + 10
                                    + (4 + (GameText.defaultFont
                                            .getHeight())) * 2, 36, 0, 1599616);
                    drawSoftkey(g, 2);
                }

                // Volume bar: the 49 px empty frame first, then as many px of the filled strip as
                // SoundPlayer.volume, capped at 49; a volume of 30 shows 30 px.
                g.drawRegion(soundImage, 36, 0, 49, 20, 0,
                        GameCanvas.screenWidth / 2 + 50, 80, 0);
                if (SoundPlayer.volume < 50) {
                    g.drawRegion(soundImage, 85, 0, SoundPlayer.volume,
                            20, 0, GameCanvas.screenWidth / 2 + 50,
                            80, 0);
                } else {
                    g.drawRegion(soundImage, 85, 0, 49, 20, 0,
                            GameCanvas.screenWidth / 2 + 50, 80, 0);
                }

                drawSoftkey(g, 2);
                return;
            }

            // Index 0 starts the loading animation and marks a new game; drawLoading advances
            // loadProgress, and tick acts on it.
            if (menuState == 0) {
                drawLoading(g); // 绘制加载进度条
                continueGame = false;
                return;
            }

            // Index 1 marks a continued game and switches straight to the game screen.
            if (menuState == 1) {
                continueGame = true;
                drawTransition(g);
                return;
            }

            // Ranking screen; headerImage is loaded here because drawRanking draws it without
            // loading it.
            if (menuState == 2) {
                if (menuTitleImage == null) {
                    menuTitleImage = loadImage("/Menu3.png");
                }

                if (headerImage == null && menuState != 1) {
                    headerImage = loadImage("/UIshang1.png");
                }

                g.drawImage(menuBackground, 0, 0, 0);
                drawClouds(g);
                drawBackgroundTiles(g);
                drawBottomBar(g);
                drawRanking(g);
                drawSoftkey(g, 2);
                return;
            }

            // Index 3 in the full layout drops the list images and draws an image centred on the
            // screen (anchor 3, HCENTER|VCENTER). It adds the prompt text at scrollOffset and two
            // corner labels; its keys go to updateHelp.
            if (menuState == 3 & isFullVersion) {
                if (buttonFrame != null) {
                    buttonFrame = null;
                }

                if (moreGamesImage != null) {
                    moreGamesImage = null;
                }

                if (menuBackground != null) {
                    menuBackground = null;
                }

                if (topBarImage != null) {
                    topBarImage = null;
                }

                if (bottomBarImage != null) {
                    bottomBarImage = null;
                }

                if (tileImage != null) {
                    tileImage = null;
                }

                if (titleImage == null) {
                    titleImage = loadImage("/11.png");
                }

                g.drawImage(titleImage, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2, 3);
                GameText.setMessage(GameText.exitPromptText, GameCanvas.screenWidth / 2);
                GameText.drawMessage(g, GameCanvas.screenWidth / 2, scrollOffset,
                        90, GameCanvas.screenHeight / 2, 33);
                GameText.drawOutlinedText(g, "确定", 0, GameCanvas.screenHeight,
                        36, 0, 0xFFFFFF);
                GameText.drawOutlinedText(g, "返回", GameCanvas.screenWidth,
                        GameCanvas.screenHeight, 40, 0, 0xFFFFFF);
                return;
            }

            // Scrolling hint screen: setMessage gets screenWidth - 60, and the text is drawn at
            // scrollOffset, which updateScrollMenu changes.
            if (menuState == 5 - menuOffset) {
                if (menuTitleImage == null) {
                    menuTitleImage = loadImage("/Menu3.png");
                }

                if (headerImage == null && menuState != 1) {
                    headerImage = loadImage("/UIshang1.png");
                }

                g.drawImage(menuBackground, 0, 0, 0);
                drawClouds(g);
                drawBackgroundTiles(g);
                drawBottomBar(g);
                drawHeaderBar(g);
                g.drawRegion(menuTitleImage, 488, 0, 122, 32, 0,
                        GameCanvas.screenWidth / 2, 7, 17);
                GameText.setMessage(GameText.hintText,
                        GameCanvas.screenWidth - 60); // 提示文本
                GameText.drawMessage(g, GameCanvas.screenWidth / 2, scrollOffset,
                        90, 200, 17);
                //=================剪切
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                drawSoftkey(g, 2);
                return;
            }

            // About screen, drawn like the hint screen but with the about image as its title;
            // updateScrollAbout scrolls it.
            if (menuState == 6 - menuOffset) {
                if (menuTitleImage == null) {
                    menuTitleImage = loadImage("/Menu3.png");
                }

                if (headerImage == null && menuState != 1) {
                    headerImage = loadImage("/UIshang1.png");
                }

                if (aboutImage == null) {
                    aboutImage = loadImage("/guanyu.png");
                }

                g.drawImage(menuBackground, 0, 0, 0);
                drawClouds(g);
                drawBackgroundTiles(g);
                drawBottomBar(g);
                drawHeaderBar(g);
                g.drawImage(aboutImage, GameCanvas.screenWidth / 2, 7, 17);
                GameText.setMessage(GameText.aboutText,
                        GameCanvas.screenWidth - 60); // 关于文本
                GameText.drawMessage(g, GameCanvas.screenWidth / 2, scrollOffset,
                        90, 200, 17);
                //====================剪切
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                drawSoftkey(g, 2);
                return;
            }

            // Exit screen: releases list images and draws the exit image centred; once
            // showMoreMenu is set, the overlay image is drawn over it.
            if (menuState == 7 - menuOffset) {
                if (buttonFrame != null) {
                    buttonFrame = null;
                }

                if (moreGamesImage != null) {
                    moreGamesImage = null;
                }

                if (menuBackground != null) {
                    menuBackground = null;
                }

                if (topBarImage != null) {
                    topBarImage = null;
                }

                if (bottomBarImage != null) {
                    bottomBarImage = null;
                }

                if (tileImage != null) {
                    tileImage = null;
                }

                if (exitImage == null) {
                    exitImage = loadImage("/tuichu.png");
                }

                g.drawImage(exitImage, GameCanvas.screenWidth / 2,
                        GameCanvas.screenHeight / 2, 3);
                if (showMoreMenu) {
                    if (moreImage == null) {
                        moreImage = loadImage("/gengduo.png");
                    }

                    g.drawImage(moreImage, GameCanvas.screenWidth / 2,
                            GameCanvas.screenHeight / 2, 3);
                    return;
                }
            }
        } else {
            // List half: first releases every image the open screens load, then loads the list
            // images.
            if (selectImage != null) {
                selectImage = null;
            }

            if (rankDigitImage != null) {
                rankDigitImage = null;
            }

            if (headerImage != null) {
                headerImage = null;
            }
            if (rankBigImage != null) {
                rankBigImage = null;
            }

            if (settingsImage != null) {
                settingsImage = null;
            }

            if (soundImage != null) {
                soundImage = null;
            }

            if (menuTitleImage != null) {
                menuTitleImage = null;
            }

            if (menuHelpImage != null) {
                menuHelpImage = null;
            }

            if (digitImage != null) {
                digitImage = null;
            }

            if (rankLabelImage != null) {
                rankLabelImage = null;
            }

            if (rankBarImage != null) {
                rankBarImage = null;
            }

            if (aboutImage != null) {
                aboutImage = null;
            }

            if (titleImage != null) {
                titleImage = null;
            }

            if (buttonFrame == null) {
                buttonFrame = loadImage("/mainkuang.png");
            }

            if (moreGamesImage == null) {
                moreGamesImage = loadImage("/genduoyouxi.png");
            }

            if (menuBackground == null) {
                menuBackground = loadImage("/caidanbeij.png");
            }

            if (topBarImage == null) {
                topBarImage = loadImage("/UIshang.png");
            }

            if (bottomBarImage == null) {
                bottomBarImage = loadImage("/UIxia.png");
            }

            if (tileImage == null) {
                tileImage = loadImage("/UI-4.png");
            }

            if (backgroundStrip == null) {
                backgroundStrip = loadImage("beijingxiao.png");
            }

            if (rankImage == null) {
                rankImage = loadImage("/paihengxiao.png");
            }

            if (labelImage == null) {
                labelImage = loadImage("/Menu1.png");
            }

            if (labelSelectedImage == null) {
                labelSelectedImage = loadImage("/Menu2.png");
            }

            if (topBarImage == null) {
                topBarImage = loadImage("/UIshang.png");
            }

            if (backgroundStrip == null) {
                backgroundStrip = loadImage("beijingxiao.png");
            }

            // Clearing showMoreMenu here means the exit screen always opens without the overlay.
            showMoreMenu = false;
            g.drawImage(menuBackground, 0, 0, 0);
            drawClouds(g);
            drawBackgroundTiles(g);
            drawBottomBar(g);
            drawMenuList(g);
        }
    }

    /**
     * Draws the title bar, the background column and one button per index. The highlighted button
     * uses the second frame of buttonFrame (source x 79), the selected label strip and the shake
     * offset. The left softkey and the opening curtain are drawn after the buttons.
     */
    private void drawMenuList(Graphics g) { 

        drawTitleBar(g); // 主菜单标题
        int row = 0;

        // The offsets step once per drawn frame, so the slide speed follows the frame rate.
        if (shakeX > -10) {
            shakeX = shakeX - 2;
        }

        if (shakeY > -4) {
            shakeY = shakeY - 2;
        }

        // Seven-button layout: column cap at y 40, then 12 rows of 16 px from 68 to 244, and a
        // closing piece at 260 = 244 + 16. Buttons sit every 29 px from 65, with labels 5 px
        // lower.
        if (!isFullVersion) {
            g.drawRegion(backgroundStrip, 0, 0, 124, 28, 0,
                    GameCanvas.screenWidth / 2, 40, 17);

            while (row < 12) {
                g.drawRegion(backgroundStrip, 0, 28, 124, 16, 0,
                        GameCanvas.screenWidth / 2, 68 + 16 * row, 17);
                ++row;
            }

            g.drawRegion(backgroundStrip, 0, 28, 124, 19, 0,
                    GameCanvas.screenWidth / 2, 260, 17);
            if (menuState != 0) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 65, 17);
                g.drawRegion(labelImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 70, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        65 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        70 + shakeY, 17);
            }

            if (menuState != 1) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 94, 17);
                g.drawRegion(labelImage, 348, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 99, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        94 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 348, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        99 + shakeY, 17);
            }

            // Index 2 takes its label from rankImage rather than labelImage: source x 0 when
            // normal, 58 when highlighted.
            if (menuState != 2) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 123, 17);
                g.drawRegion(rankImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 128, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        123 + shakeY, 17);
                g.drawRegion(rankImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        128 + shakeY, 17);
            }

            if (menuState != 3) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 152, 17);
                g.drawRegion(labelImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 157, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        152 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        157 + shakeY, 17);
            }

            if (menuState != 4) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 181, 17);
                g.drawRegion(labelImage, 174, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 186, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        181 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 174, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        186 + shakeY, 17);
            }

            if (menuState != 5) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 210, 17);
                g.drawRegion(labelImage, 232, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 215, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        210 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 232, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        215 + shakeY, 17);
            }

            if (menuState != 6) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 239, 17);
                g.drawRegion(labelImage, 290, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 244, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        239 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 290, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        244 + shakeY, 17);
            }
        } else {

            // Eight-button layout: cap at 35, then 13 rows from 63 to 255, and a closing piece at
            // 271 = 255 + 16. Buttons sit every 29 px from 55, with labels 5 px lower.
            g.drawRegion(backgroundStrip, 0, 0, 124, 28, 0,
                    GameCanvas.screenWidth / 2, 35, 17);

            while (row < 13) {
                g.drawRegion(backgroundStrip, 0, 28, 124, 16, 0,
                        GameCanvas.screenWidth / 2, 63 + 16 * row, 17);
                ++row;
            }

            g.drawRegion(backgroundStrip, 0, 28, 124, 19, 0,
                    GameCanvas.screenWidth / 2, 271, 17);
            if (menuState != 0) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 55, 17);
                g.drawRegion(labelImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 60, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        55 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        60 + shakeY, 17);
            }

            if (menuState != 1) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 84, 17);
                g.drawRegion(labelImage, 348, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 89, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        84 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 348, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        89 + shakeY, 17);
            }

            if (menuState != 2) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 113, 17);
                g.drawRegion(rankImage, 0, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 118, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        113 + shakeY, 17);
                g.drawRegion(rankImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        118 + shakeY, 17);
            }

            // Index 3 uses the two halves of moreGamesImage: the left half when highlighted, the
            // right half otherwise.
            if (menuState != 3) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 142, 17);
                g.drawRegion(moreGamesImage, moreGamesImage.getWidth() /
                        2, 0, moreGamesImage.getWidth() / 2,
                        moreGamesImage.getHeight(), 0,
                        GameCanvas.screenWidth / 2, 147, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        142 + shakeY, 17);
                g.drawRegion(moreGamesImage, 0, 0, moreGamesImage
                        .getWidth() / 2, moreGamesImage.getHeight(), 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        147 + shakeY, 17);
            }

            if (menuState != 4) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 171, 17);
                g.drawRegion(labelImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 176, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        171 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 58, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        176 + shakeY, 17);
            }

            if (menuState != 5) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 200, 17);
                g.drawRegion(labelImage, 174, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 205, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        200 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 174, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        205 + shakeY, 17);
            }

            if (menuState != 6) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 229, 17);
                g.drawRegion(labelImage, 232, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 234, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        229 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 232, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        234 + shakeY, 17);
            }

            if (menuState != 7) {
                g.drawRegion(buttonFrame, 0, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2, 258, 17);
                g.drawRegion(labelImage, 290, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2, 263, 17);
            } else {
                g.drawRegion(buttonFrame, 79, 0, 79, 26, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        258 + shakeY, 17);
                g.drawRegion(labelSelectedImage, 290, 0, 58, 16, 0,
                        GameCanvas.screenWidth / 2 + shakeX,
                        263 + shakeY, 17);
            }
        }

        drawSoftkey(g, 1);

        // 开场黑幕向四周展开
        if (IntroScreen.curtainStep < 21) {
            // curtainStep climbs to 21 and then stays. The four black rectangles leave a centred
            // hole 16 × step wide and 20 × step tall, so 160 by 200 at step 10. They are drawn
            // last, so they cover the buttons.
            int step = IntroScreen.curtainStep + 1;
            IntroScreen.curtainStep = step;
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth / 2 - 8 * step, GameCanvas.screenHeight);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 2 -
                    10 * step);
            g.fillRect(GameCanvas.screenWidth / 2 + step * 8, 0,
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight);
            g.fillRect(0, GameCanvas.screenHeight / 2 + step * 10,
                    GameCanvas.screenWidth, GameCanvas.screenHeight / 2);
        }

    }

    /**
     * Draws one half of IntroScreen.okImage. Side 1 draws the left 28 px at the bottom-left corner
     * (anchor 36); any other value draws the right 28 px at the bottom-right corner (anchor 40).
     */
    public static void drawSoftkey(Graphics g, int side) {
        if (side == 1) {
            g.drawRegion(IntroScreen.okImage, 0, 0, 28, 16, 0, 6,
                    GameCanvas.screenHeight - 7, 36);
            return;
        } else {
            g.drawRegion(IntroScreen.okImage, 28, 0, 28, 16, 0,
                    GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 7, 40);
            return;
        }
    }

    /**
     * Draws one frame of the loading animation and, through loadProgress, drives tick. The first
     * call (loadProgress 0) releases menu images and loads the three loading images.
     */
    private void drawLoading(Graphics g) {
        ++loadFrame;
        if (loadProgress == 0) {
            if (menuBackground != null) {
                menuBackground = null;
            }

            if (rankImage != null) {
                rankImage = null;
            }

            if (headerImage != null) {
                headerImage = null;
            }

            if (menuTitleImage != null) {
                menuTitleImage = null;
            }

            if (heroImage == null) {
                heroImage = loadImage("/zhujue.png");
            }

            if (loadingBar == null) {
                loadingBar = loadImage("/LODING-1.png");
            }

            if (loadingSprite == null) {
                loadingSprite = loadImage("/loding.png");
            }

            // random.nextInt() % 8 lies in -7..7, so its absolute value is an index in 0..7 of
            // tipList.
            tipIndex = (byte)Math.abs(random.nextInt() % 8);
        }

        int col = 1;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth,
                GameCanvas.screenHeight);

        // Bar body: seven copies of the image with 11 px cut from each end, at x = 5 + (width -
        // 22) × col. The caps drawn next cover the ends: a 36 px left cap at x 1, and the right
        // part anchored to the screen's right edge.
        while (col < 8) {
            g.drawRegion(loadingBar, 11, 0, loadingBar
                    .getWidth() - 22, loadingBar.getHeight(), 0, 5 + (loadingBar
                    .getWidth() - 22) * col, GameCanvas.screenHeight / 2 + 15, 0);
            ++col;
        }

        g.drawRegion(loadingBar, 0, 0, 36, loadingBar
                .getHeight(), 0, 1, GameCanvas.screenHeight / 2 + 15, 0);
        g.drawRegion(loadingBar, 11, 0, loadingBar
                .getWidth() - 11, loadingBar.getHeight(), 0,
                GameCanvas.screenWidth, GameCanvas.screenHeight / 2 + 15, 24);
        col = 1;

        // Fill cells are 10 px wide at x = 10 × col, for col from 1 while col < loadProgress / 100
        // - 2. The first cell appears at 400, and at 800 there are 5 cells.
        while (col < loadProgress / 100 - 2) {
            g.drawRegion(loadingSprite, 5, 0, 10, 23, 0,
                    10 * col, GameCanvas.screenHeight / 2 + 17, 0);
            ++col;
        }

        // The runner (mirrored, transform 2) is anchored by its right edge at x = loadProgress /
        // 10 - 10, and the hero is centred on the same x; at 1000 that x is 90. Once loadProgress
        // / 10 reaches screenWidth - 5, the runner stays at screenWidth - 10 and the hero is no
        // longer drawn.
        if (loadProgress / 10 < GameCanvas.screenWidth - 5) {
            g.setClip(7, 100, GameCanvas.screenWidth - 18, 200);
            g.drawRegion(loadingSprite, 0, 0, 20, 23, 2,
                    loadProgress / 10 - 10, GameCanvas.screenHeight / 2 + 17, 24);
            // loadFrame 1 shows the first pose, 2 and 3 the second, and 4 to 6 the third.
            if (loadFrame < 2) {
                g.drawRegion(heroImage, 44, 0, 16, 16, 2,
                        loadProgress / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
            } else if (loadFrame < 4) {
                g.drawRegion(heroImage, 62, 0, 18, 16, 2,
                        loadProgress / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
            } else if (loadFrame <= 6) {
                g.drawRegion(heroImage, 81, 0, 19, 16, 2,
                        loadProgress / 10 - 10, GameCanvas.screenHeight / 2 + 20, 17);
            }
        } else {
            g.drawRegion(loadingSprite, 0, 0, 20, 23, 2,
                    GameCanvas.screenWidth - 10, GameCanvas.screenHeight / 2 + 17, 24);
        }

        // Draws the left 5 px of loadingSprite at x 6, where the fill starts.
        g.drawRegion(loadingSprite, 0, 0, 5, 23, 0, 6,
                GameCanvas.screenHeight / 2 + 17, 0);
        // Reset after the frame is drawn, so the next call starts again at 1.
        if (loadFrame == 6) {
            loadFrame = 0;
        }

        // Advanced after drawing, so tick sees the value this frame ends with. The tip text is
        // then drawn above the bar, anchored centre-bottom (33).
        loadProgress += 50;
        if (loadProgress > 0) {
            GameText.setMessage(GameText.tipList[tipIndex],
                    GameCanvas.screenWidth - 10);
            GameText.drawMessage(g, GameCanvas.screenWidth / 2,
                    GameCanvas.screenHeight / 2 - 20, 0, GameCanvas.screenHeight, 33);
        }

    }

    /**
     * Draws 20 rows at y = tileImage width × i for i from 1 to 20. Each row is a copy at x 0
     * (anchor 20) plus a mirrored copy ending at screenWidth + 1 (anchor 24). The step is the
     * image's width, so a 16 px wide tile gives rows from 16 to 320.
     */
    public static void drawBackgroundTiles(Graphics graphics) {
        int tileHeight = 1;
        int tileIndex = 20;
        while (tileHeight < tileIndex + 1) {
            graphics.drawImage(tileImage, 0, tileImage.getWidth() * tileHeight, 20); 
            graphics.drawRegion(tileImage, 0, 0, tileImage.getWidth(), tileImage.getHeight(), 2,
                    GameCanvas.screenWidth + 1,
                    tileImage.getWidth() * tileHeight, 24);
            ++tileHeight;
        }

    }

    /**
     * Two phase counters each move 12 px per frame. Each wraps to -20 only after every line drawn
     * from it is past the right edge: cloudX lines reach up to 80 px left of it, cloudY lines up
     * to 30 px left.
     */
    public static void drawClouds(Graphics graphics) {
        if (cloudX > GameCanvas.screenWidth + 100) {
            cloudX = -20;
        } else {
            cloudX += 12;
        }

        if (cloudY > GameCanvas.screenWidth + 30) {
            cloudY = -20;
        } else {
            cloudY += 12;
        }

        // Six lines at fixed heights: the two drawn from cloudY start 30 px left of it or 10 px
        // right, and the four drawn from cloudX start 0, 40, 60 or 80 px left of it.
        graphics.setColor(2512509);
        graphics.drawLine(cloudY - 30, 36, cloudY - 30 + 20, 36);
        graphics.drawLine(cloudX, 60, cloudX + 22, 60);
        graphics.drawLine(cloudX - 60, 108, cloudX - 60 + 20, 108);
        graphics.drawLine(cloudY + 10, 164, cloudY + 10 + 22, 164);
        graphics.drawLine(cloudX - 80, 196, cloudX - 80 + 20, 196);
        graphics.drawLine(cloudX - 40, 268, cloudX - 40 + 30, 268);
    }

    /**
     * Draws the number right-aligned with its last digit at x. Each digit is a 13 × 19 cell cut at
     * digit × 13 from the strip, placed 14 px left of the digit after it, and values of 100000 and
     * up show as 99999. For 7000, zeros go at x, x-14 and x-28, and 7 at x-42 from source x 91; 0
     * draws a single zero.
     */
    private static void drawNumber(Graphics graphics, int number, int x, int y) {

        if (digitImage == null) {
            digitImage = loadImage("/baifenshu1.png");
        }

        if (number >= 100000) {
            number = 99999;
        }

        graphics.drawRegion(digitImage, number % 10 * 13, 0, 13, 19, 0, x, y, 0);
        if (number >= 10) {
            graphics.drawRegion(digitImage, number / 10 % 10 * 13, 0, 13,
                    19, 0, x - 14, y, 0);
        }

        if (number >= 100) {
            graphics.drawRegion(digitImage, number / 100 % 10 * 13, 0, 13,
                    19, 0, x - 28, y, 0);
        }

        if (number >= 1000) {
            graphics.drawRegion(digitImage, number / 1000 % 10 * 13, 0, 13,
                    19, 0, x - 42, y, 0);
        }

        if (number >= 10000) {
            graphics.drawRegion(digitImage, number / 10000 % 10 * 13, 0, 13,
                    19, 0, x - 56, y, 0);
        }

        if (number >= 100000) {
            graphics.drawRegion(digitImage, number / 100000 % 10 * 13, 0, 13,
                    19, 0, x - 70, y, 0);
        }

        // One Sprite is shared by every call and stepped on each one, so with six ranking
        // rows it advances six times per frame. It is drawn 24 px right of and 17 px below x, y.



        kuangshiSprite.setPosition(x + 24, y + 17);
        kuangshiSprite.draw(graphics);
        kuangshiSprite.update();
    }


    /**
     * Ranking screen body: header bar, big title, and six score bars 30 px apart from y 96. Down
     * the left go five rankDigitImage cells and one rankLabelImage cell. scoreSlot7 to scoreSlot12
     * are drawn with their last digit at screenWidth - 60, on y 100 to 250.
     */
    public static void drawRanking(Graphics g) {

        if (rankImage == null) {
            rankImage = loadImage("/paihengxiao.png");
        }

        if (rankBigImage == null) {
            rankBigImage = loadImage("/paihengda.png");
        }

        if (rankDigitImage == null) {
            rankDigitImage = loadImage("/paihengshuzi.png");
        }

        if (rankBarImage == null) {
            rankBarImage = loadImage("/Menu9.png");
        }

        if (rankLabelImage == null) {
            rankLabelImage = loadImage("/Menu8.png");
        }

        // Draws the whole header image first, then the same stretching steps as drawHeaderBar.
        g.drawImage(headerImage, 0, 0, 0);

        int col = 0;
        while (col < 4) {
            g.drawRegion(headerImage, 55, 0, 35, headerImage.getHeight(), 0,
                    55 + 35 * col, 0, 0);
            ++col;
        }

        g.drawRegion(headerImage, 0, 0, 75, headerImage.getHeight(), 0, 0, 0,
                0);
        g.drawRegion(headerImage, 55, 0, headerImage.getWidth() - 55,
                headerImage.getHeight(), 0, GameCanvas.screenWidth, 0, 24);
        g.drawImage(rankBigImage, GameCanvas.screenWidth / 2, 7, 17);
        g.drawRegion(rankImage, 117, 0, 30, 16, 0, 30, 60, 0);
        g.drawRegion(rankImage, 147, 0, 61, 16, 0, GameCanvas.screenWidth - 40, 70,
                24);

        int row = 0;
        while (row < 6) {
            MenuScreen.drawRankRow(g, 96 + 30 * row);
            ++row;
        }

        // Cells are cut at source x 0, 12, 25, 38 and 51; the first is 12 px wide, the rest 13.
        g.drawRegion(rankDigitImage, 0, 0, 12, 19, 0, 40, 100, 0);
        g.drawRegion(rankDigitImage, 12, 0, 13, 19, 0, 40, 130, 0);
        g.drawRegion(rankDigitImage, 25, 0, 13, 19, 0, 40, 160, 0);
        g.drawRegion(rankDigitImage, 38, 0, 13, 19, 0, 40, 190, 0);
        g.drawRegion(rankDigitImage, 51, 0, 13, 19, 0, 40, 220, 0);
        g.drawRegion(rankLabelImage, 258, 0, 59, 16, 0, 30, 250, 0);

        MenuScreen.drawNumber(g, scoreSlot7, GameCanvas.screenWidth - 60, 100);
        MenuScreen.drawNumber(g, scoreSlot8, GameCanvas.screenWidth - 60, 130);
        MenuScreen.drawNumber(g, scoreSlot9, GameCanvas.screenWidth - 60, 160);
        MenuScreen.drawNumber(g, scoreSlot10, GameCanvas.screenWidth - 60, 190);
        MenuScreen.drawNumber(g, scoreSlot11, GameCanvas.screenWidth - 60, 220);
        MenuScreen.drawNumber(g, scoreSlot12, GameCanvas.screenWidth - 60, 250);
    }

    /**
     * One bar at y: six copies of the middle (the image minus 6 px each side) from x 30, then a 30
     * px left cap at x 20 and the right part ending at screenWidth - 20. The caps are drawn last,
     * so they cover the joins.
     */
    public static void drawRankRow(Graphics g, int y) {
        int col = 0;

        while (col < 6) {
            g.drawRegion(rankBarImage, 6, 0, rankBarImage.getWidth() - 12, rankBarImage.getHeight(), 0,
                    30 + (rankBarImage.getWidth() - 12) * col, y, 0);
            ++col;
        }

        g.drawRegion(rankBarImage, 0, 0, 30, rankBarImage.getHeight(), 0,
                20, y, 0);
        g.drawRegion(rankBarImage, 6, 0, rankBarImage.getWidth() - 6,
                rankBarImage.getHeight(), 0, GameCanvas.screenWidth - 20, y,
                24);
    }

    /**
     * Bottom bar anchored to the screen bottom: four 35 px middle pieces every 33 px from x 56, so
     * neighbours overlap by 2 px. Then the 75 px left cap (anchor 36), and the right part ending
     * at screenWidth (anchor 40).
     */
    public static void drawBottomBar(Graphics graphics) {
        for (int tile_idx = 0; tile_idx < 4; ++tile_idx) {
            graphics.drawRegion(bottomBarImage, 56, 0, 35, bottomBarImage.getHeight(), 0,
                    56 + 33 * tile_idx, GameCanvas.screenHeight, 36);
        }
        graphics.drawRegion(bottomBarImage, 0, 0, 75, bottomBarImage.getHeight(), 0, 0,
                GameCanvas.screenHeight, 36);
        graphics.drawRegion(bottomBarImage, 56, 0, bottomBarImage.getWidth()
                - 56, bottomBarImage.getHeight(), 0, GameCanvas.screenWidth, GameCanvas.screenHeight,
                40);
    }

    /**
     * Top bar from headerImage, which must already be loaded: four 35 px middle pieces every 35 px
     * from x 55, then the 75 px left cap, and the part from source x 55 ending at screenWidth.
     */
    public static void drawHeaderBar(Graphics g) {
        int col = 0;

        while (col < 4) {
            g.drawRegion(headerImage, 55, 0, 35, headerImage.getHeight(), 0,
                    55 + 35 * col, 0, 0);
            ++col;
        }

        g.drawRegion(headerImage, 0, 0, 75, headerImage.getHeight(), 0, 0, 0, 0);
        g.drawRegion(headerImage, 55, 0, headerImage.getWidth() - 55,
                headerImage.getHeight(), 0, GameCanvas.screenWidth, 0, 24);
    }

    /**
     * List title bar from topBarImage: 18 copies of its middle (width - 95 px from source x 16)
     * every 7 px from x 10. Then a 33 px left cap, and the part from source x 16 anchored to the
     * right edge.
     */
    public static void drawTitleBar(Graphics g) {
        int col = 0;
        while (col < 18) {
            g.drawRegion(topBarImage, 16, 0, topBarImage.getWidth() - 16 - 79,
                    topBarImage.getHeight(), 0, 10 + 7 * col, 0, 0);
            ++col;
        }

        g.drawRegion(topBarImage, 0, 0, 33, topBarImage.getHeight(), 0, 0,
                0, 0);
        g.drawRegion(topBarImage, 16, 0, topBarImage.getWidth() - 16,
                topBarImage.getHeight(), 0, GameCanvas.screenWidth, 0, 24);
    }

}
