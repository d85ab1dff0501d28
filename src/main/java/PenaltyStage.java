/*
 * Runs a menu screen drawn over an animated 3D stadium: enter() loads the figures, textures and
 * animations, builds 21 LayoutContext pages and registers 20 of them, update(int) runs one frame,
 * and leave() disposes what enter() made. Each frame update measures the elapsed time, takes at
 * most one key and hands it to the ScreenManager, then renderWorld draws the stadium through
 * worldCamera and calls drawHud for the 2D panel, title and page widgets. On page 5 (teamPage)
 * left and right cycle SaveStore.playerTeam and up and down also toggle the gender; both rebuild
 * the player figure through switchGender and applyPlayerAppearance, and renderFigures draws it on
 * top. Menu callbacks share state through SaveStore statics: one-shot intro flags, gameMode,
 * language, sound and vibration. update draws nothing until enter() has finished and set loaded.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Owns every resource it shows: enter() creates them, leave() disposes or drops them, and getMenu
 * hands the page manager to other code. Of the public methods, only update(int) draws, and it does
 * nothing while loaded is false.
 */
public final class PenaltyStage extends GameScreen {

    /**
     * Cleared at the start of enter() and leave() and set only as the last step of enter(). update
     * skips the whole frame while it is false.
     */
    private boolean loaded;
    /**
     * Page manager for the 20 registered pages. The anonymous callbacks built in enter() capture
     * this field, so they act on the manager of the instance that built them. Page indices follow
     * the addScreen order at the end of enter().
     */
    private ScreenManager pages;
    /**
     * Milliseconds left before another key is taken. It starts at 0 and must go below 0, so the
     * first key can only be taken on a frame with a nonzero elapsed time.
     */
    private int keyCooldown;
    /**
     * Wall-clock times of the current and previous frame, from System.currentTimeMillis().
     */
    private long lastTime;
    private long prevTime;
    /**
     * Elapsed milliseconds of the current frame. Every scene object's update gets it, and
     * renderFigures turns the player by half of it.
     */
    private long frameDelta;

    private Image logoImage;
    public static boolean showMoreGames = false;

    /**
     * Camera for the player preview on page 5. It has the same x and z as skyObject (-100, 1200)
     * but sits 250 higher, and it is never moved after enter().
     */
    private KeyframeInterpolator playerCamera;

    private Figure playerFigure;
    /**
     * Loops exerciseTables on playerFigure. applyPlayerAppearance builds a new one for each new
     * figure, because the previous one was built on a figure it has just disposed.
     */
    private CameraTrack playerAnimator;
    /**
     * A single slot. switchGender overwrites slot 0 with the male or female exercise table, but
     * the array object itself stays the same.
     */
    private ActionTable[] exerciseTables;
    /**
     * Slot 0 holds the face texture and slot 1 the recoloured cloth. Both are set on playerFigure
     * together as one array.
     */
    private Texture[] playerTextures;

    private Image flagsImage;
    private Image genderIcons;
    /**
     * Quad drawn behind the player in renderFigures. Its texture is a separate Texture read from
     * the same stadion.bmp as textures[1].
     */
    private TexturedQuad backdrop;
    private Texture backdropTexture;

    private SceneObject goalObject;
    private SceneObject stadiumObject;
    private SceneObject marksObject;
    private SceneObject skyObject;
    private SceneObject panelObject;
    /**
     * displayBoard and farDisplayBoard share figures[5] and one displayTables array. Only their
     * placement differs.
     */
    private FigureActor displayBoard;
    private FigureActor farDisplayBoard;
    private SceneObject flareObject;
    /**
     * The net figure with its three tables, net_left, net_middle and net_right. stopSwipe is
     * called once in enter(), and nothing in this class calls it again.
     */
    private SwipeActor netAnimator;

    /**
     * Filled in enter() with eight scene figures in index order 0 to 7: sky, goal, stadium, marks,
     * net, display, flare and panels. leave() disposes each slot.
     */
    public Figure[] figures;
    /**
     * Slot 0 is the sky texture. Slot 1 is the stadium texture shared by the stadium, net,
     * display, flare and panel figures.
     */
    public Texture[] textures;
    public ActionTable[] netTables;
    /**
     * Camera for the stadium scene. Each frame update calls applyKeyframe on it with idleShot and
     * the current time.
     */
    private KeyframeInterpolator worldCamera;
    /**
     * Shot id given to worldCamera.applyKeyframe. A new one is picked whenever worldCamera.started
     * reads false after a frame's keyframe has been applied.
     */
    public int idleShot;
    /**
     * Static, so all instances draw shot ids from one generator.
     */
    private static Random random = new Random();

    /**
     * Builds the stage in three phases. First it loads figures, textures and animations inside one
     * try block. Then it creates the pages and their widgets. Last it registers 20 pages and
     * activates the first. Inside the try the order matters: playerTextures, playerFigure and
     * exerciseTables must exist before switchGender(true), because that call disposes the figure,
     * walks the texture array and writes table slot 0. A loading failure is only printed; page
     * building and loaded = true still follow.
     */
    public final void enter()
    {
        // Cleared first, so a frame arriving during the rebuild draws nothing until the last line
        // of this method.
        loaded = false;
        try
        {
            logoImage = ImageLoader.loadImage("/data/graphics/logo.png");
            // Must exist before switchGender(true) below. applyPlayerAppearance loops over this
            // array, and on this first call both slots are still null.
            playerTextures = new Texture[2];
            // Loaded here only so that applyPlayerAppearance has a figure to dispose before it
            // loads the model for the chosen gender.
            playerFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
            // A strip of 16 equal flag slices, read only by drawHud on page 5.
            flagsImage = ImageLoader.loadReversedImage("/data/graphics/flags.png");
            // Holds two icons side by side; drawHud splits the width in half.
            genderIcons = ImageLoader.loadImage("/data/graphics/icon_male_female.png");
            // playerGender is set to 1 here and switchGender(true) below flips it to 0 before the
            // first appearance is built, so the player starts with gender 0 and face 0.
            SaveStore.playerTeam = 0;
            SaveStore.playerGender = 1;
            // Slot 0 gets exercise.mtra for now. switchGender(true) below replaces it with the
            // table for the new gender before the appearance is rebuilt.
            exerciseTables = new ActionTable[1];
            exerciseTables[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/exercise.mtra"));
            // A temporary animator that starts looping at once. applyPlayerAppearance replaces it
            // with a new animator for the rebuilt figure.
            playerAnimator = new CameraTrack(playerFigure, exerciseTables, 1000);
            playerAnimator.startLoop();
            // A Texture separate from textures[1] even though both read stadion.bmp. leave()
            // disposes each of them.
            backdropTexture = new Texture(ImageLoader.loadBytes("/data/graphics/stadion.bmp"), true);
            backdrop = new TexturedQuad(400, 194, 226, 222, 254, backdropTexture);
            // Trace of this call: playerGender goes from 1 to 0, exercise.mtra goes into table
            // slot 0, and with playerTeam 0 the rebuild loads player.mbac and player_face_04.bmp
            // and then recolours the cloth from PlayerStats row 0.
            switchGender(true);
            figures = new Figure[8];
            textures = new Texture[2];
            figures[0] = new Figure(ImageLoader.loadBytes("/data/graphics/skybox.mbac"));
            textures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/sky.bmp"), true);
            figures[0].setTexture(textures[0]);
            // The sky is placed at x -100, z 1200, the same x and z as playerCamera below.
            skyObject = new SkyObject(figures[0]);
            skyObject.setPosition(-100, 0, 1200);
            figures[1] = new Figure(ImageLoader.loadBytes("/data/graphics/goal.mbac"));
            goalObject = new Effect(figures[1], 3000);
            goalObject.setPosition(0, 0, -20);
            figures[2] = new Figure(ImageLoader.loadBytes("/data/graphics/stadion.mbac"));
            // Loaded once and set on five figures: stadium, net, display, flare and panels. It is
            // disposed once, through the textures loop in leave().
            textures[1] = new Texture(ImageLoader.loadBytes("/data/graphics/stadion.bmp"), true);
            figures[2].setTexture(textures[1]);
            stadiumObject = new Effect(figures[2], 32000);
            figures[3] = new Figure(ImageLoader.loadBytes("/data/graphics/marks.mbac"));
            marksObject = new Effect(figures[3], 32000);
            figures[4] = new Figure(ImageLoader.loadBytes("/data/graphics/net.mbac"));
            figures[4].setTexture(textures[1]);
            // Three net tables in the file order left, middle, right, all handed to one
            // SwipeActor.
            netTables = new ActionTable[3];
            netTables[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_left.mtra"));
            netTables[1] = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_middle.mtra"));
            netTables[2] = new ActionTable(ImageLoader.loadBytes("/data/graphics/net_right.mtra"));
            netAnimator = new SwipeActor(figures[4], netTables, 3000);
            netAnimator.stopSwipe();
            figures[5] = new Figure(ImageLoader.loadBytes("/data/graphics/display.mbac"));
            figures[5].setTexture(textures[1]);
            ActionTable[] displayTables;
            (displayTables = new ActionTable[1])[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/display.mtra"));
            // Placed at z -4100. farDisplayBoard below reuses the same figure and the same table
            // array and is posed through setPose instead.
            displayBoard = new FigureActor(figures[5], displayTables, 32000);
            displayBoard.setPosition(0, 0, -4100);
            farDisplayBoard = new FigureActor(figures[5], displayTables, 32000);
            farDisplayBoard.setPose(0, 0, 30100, 0, 2048, 0);
            figures[6] = new Figure(ImageLoader.loadBytes("/data/graphics/flare_big.mbac"));
            figures[6].setTexture(textures[1]);
            flareObject = new Effect(figures[6], 23000);
            figures[7] = new Figure(ImageLoader.loadBytes("/data/graphics/panels.mbac"));
            figures[7].setTexture(textures[1]);
            panelObject = new Effect(figures[7], 23000);
            // The stadium sound starts only when soundOn is set. The options toggle and leave()
            // also start or stop it.
            if(SaveStore.soundOn)
                SaveStore.sound.play();
        }
        catch(Exception e)
        {
            // Only printed. Every field not assigned before the failure keeps its old value, and
            // construction of the pages continues.
            e.printStackTrace();
        }

        // A fresh manager on every enter(). Callbacks created below close over this new instance
        // through the pages field.
        pages = new ScreenManager();
        // Indices come from the addScreen order at the end, not from this declaration order. For
        // example, helpPage is index 3 and languagePage is index 4.
        LayoutContext mainPage = new LayoutContext();
        LayoutContext trainingPage = new LayoutContext();
        LayoutContext optionsPage = new LayoutContext();
        LayoutContext languagePage = new LayoutContext();
        LayoutContext teamPage = new LayoutContext();
        LayoutContext helpPage = new LayoutContext();
        LayoutContext moreGamesPage = new LayoutContext();
        LayoutContext tipsPage = new LayoutContext();
        LayoutContext controlsPage = new LayoutContext();
        LayoutContext rulesPage = new LayoutContext();
        LayoutContext aboutPage = new LayoutContext();
        new LayoutContext();
        LayoutContext thanksPage = new LayoutContext();
        LayoutContext newVersionPage = new LayoutContext();
        LayoutContext targetIntroPage = new LayoutContext();
        LayoutContext keeperIntroPage = new LayoutContext();
        LayoutContext onlineIntroPage = new LayoutContext();
        LayoutContext onlineHelpPage = new LayoutContext();
        LayoutContext trainingHelpPage = new LayoutContext();
        LayoutContext cupIntroPage = new LayoutContext();
        LayoutContext cupHelpPage = new LayoutContext();

        // Both cameras use the screen size held in screenWidth (width) and screenHeight (height).
        playerCamera = new KeyframeInterpolator(SaveStore.screenWidth, SaveStore.screenHeight);
        // Looks along the same rotation as worldCamera (0, 2046, 0) with the same perspective of
        // 576. Only the positions differ.
        playerCamera.setPosition(-100, 250, 1200);
        playerCamera.setRotation(0, 2046, 0);
        playerCamera.setPerspective(576);

        worldCamera = new KeyframeInterpolator(SaveStore.screenWidth, SaveStore.screenHeight);
        worldCamera.setPosition(-1000, 800, 3200);
        worldCamera.setRotation(0, 2046, 0);
        worldCamera.setPerspective(576);

        // random.nextInt(9) returns 0..8, so idleShot lies in 9..17.
        idleShot = random.nextInt(9) + 9;

        // main menu
        mainPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_scroll.png", 	ImageLoader.scaleWidth(83), ImageLoader.scaleHeight(202),  (short)1, new GameContext() {
			// Does nothing: the scroll sprite is placed as soft key slot 1, and pressing it here
			// has no effect.
			public final void step() {
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // The back sprite on the main page quits the whole menu through SaveStore.menu.quit(), the
        // same as list text 5 below.
        mainPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new GameContext() {
			public final void step() {
                SaveStore.menu.quit();
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // The values 89,134,36 and 48,73,20 are the same green and dark green that drawPanelFrame
        // uses for the panel fill and its dark edges.
        ListItem2 mainList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(90), 0, ImageLoader.scaleHeight(80), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        mainList.add(new LocalizedLabel(SaveStore.texts, 5, SaveStore.graphics, new GameContext() {
			public final void step() {
                SaveStore.menu.quit();
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Read against the registration order, these indices lead to helpPage (3) and optionsPage
        // (2). Later entries lead to teamPage (5) and trainingPage (1).
        mainList.add(new LocalizedLabel(SaveStore.texts, 4, SaveStore.graphics, new ActionCallback(pages,3)));
        mainList.add(new LocalizedLabel(SaveStore.texts, 3, SaveStore.graphics, new ActionCallback(pages,2)));
        // Text 1 is the online entry. The same two-way test is repeated by the play key and the
        // list item of onlineIntroPage.
        mainList.add(new LocalizedLabel(SaveStore.texts, 1, SaveStore.graphics, new GameContext() {
			public final void step() {
                // showOnlineIntro is one-shot: the first activation opens page 15 and clears the flag, and
                // later activations go straight to screens[3].
                if (SaveStore.showOnlineIntro) {
                    SaveStore.showOnlineIntro = false;
                    pages.setPending(15);
                } else {
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Index 5 is teamPage, the page that shows the player model, the flag and the gender
        // icons.
        mainList.add(new LocalizedLabel(SaveStore.texts, 0, SaveStore.graphics, new ActionCallback(pages,5)));
        mainList.add(new LocalizedLabel(SaveStore.texts, 2, SaveStore.graphics, new ActionCallback(pages,1)));
        mainPage.add(mainList);

        // game mode menu
        trainingPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_scroll.png", 	ImageLoader.scaleWidth(83), ImageLoader.scaleHeight(202),  (short)1, new GameContext() {
			public final void step() {
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Back from trainingPage goes to index 0, mainPage.
        trainingPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        ListItem2 trainingList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(30), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        // Trace with showKeeperIntro set: the first activation clears the flag and sets index 14
        // (keeperIntroPage) pending. The play key there, with mode 6, then finds the flag false,
        // sets gameMode to 6 and switches to screens[0].
        trainingList.add(new LocalizedLabel(SaveStore.texts, 7, SaveStore.graphics, new GameContext() {
			private int mode;

            public final void step() {
				// mode is fixed to 6 before the tests, so only the showKeeperIntro branch or the
				// fallthrough can apply; the shared test chain is kept identical across all play
				// entries.
				mode = 6;
				// The entry chain: mode 5 with showTargetIntro shows page 13 once, mode 6 with showKeeperIntro
				// shows page 14 once, and mode 1 with showCupIntro shows page 18 once. In each case
				// the flag is cleared, so the next activation starts the penalty screen with
				// gameMode set to mode.
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Text 6 starts mode 5. With showTargetIntro set, the first activation shows index 13
        // (targetIntroPage) instead.
        trainingList.add(new LocalizedLabel(SaveStore.texts, 6, SaveStore.graphics, new GameContext() {
			private int mode;

            public final void step() {
				// Assigned before the shared test chain on every step, so only the mode 5 branch
				// or the fallthrough can run.
				mode = 5;
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        trainingPage.add(trainingList);

        // options menu
        optionsPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_scroll.png", 	ImageLoader.scaleWidth(83), ImageLoader.scaleHeight(202),  (short)1, new GameContext() {
			public final void step() {
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Back from optionsPage goes to index 0.
        optionsPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        ListItem2 optionsList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(45), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        // Index 4 is languagePage. drawHud titles that page with this same text 10.
        optionsList.add(new LocalizedLabel(SaveStore.texts, 10, SaveStore.graphics, new ActionCallback(pages,4)));
        if (SaveStore.vibrationOn) {
            // The two argument orders (11,12 vs 12,11) make the label start on the current
            // setting; step() flips vibrationOn and re-shows page 2 so the labels rebuild.
            optionsList.add(new TextButton(SaveStore.texts, 11, 12, SaveStore.graphics, new GameContext() {
                public final void step() {
                    if (SaveStore.vibrationOn) {
                        SaveStore.vibrationOn = false;
                    } else {
                        SaveStore.vibrationOn = true;
                    }
                    pages.setPending(2);
                }

                public final boolean isFinished() {
                    return true;
                }
            }));
        } else {
            // The same toggle as the branch above; only the order of the two text ids differs.
            optionsList.add(new TextButton(SaveStore.texts, 12, 11, SaveStore.graphics, new GameContext() {
                public final void step() {
                    if (SaveStore.vibrationOn) {
                        SaveStore.vibrationOn = false;
                    } else {
                        SaveStore.vibrationOn = true;
                    }
                    pages.setPending(2);
                }

                public final boolean isFinished() {
                    return true;
                }
            }));
        }
        if (SaveStore.soundOn) {
            // Toggling soundOn also starts or stops the stadium sound immediately, keeping playback
            // in step with the flag; enter() and leave() follow the same flag.
            optionsList.add(new TextButton(SaveStore.texts, 8, 9, SaveStore.graphics, new GameContext() {
                public final void step() {
                    if (SaveStore.soundOn) {
                        SaveStore.soundOn = false;
                        SaveStore.sound.stop();
                    } else {
                        SaveStore.soundOn = true;
                        SaveStore.sound.play();
                    }
                    pages.setPending(2);
                }

                public final boolean isFinished() {
                    return true;
                }
            }));
        } else {
            // The same toggle as the branch above, with the text ids in reversed order.
            optionsList.add(new TextButton(SaveStore.texts, 9, 8, SaveStore.graphics, new GameContext() {
                public final void step() {
                    if (SaveStore.soundOn) {
                        SaveStore.soundOn = false;
                        SaveStore.sound.stop();
                    } else {
                        SaveStore.soundOn = true;
                        SaveStore.sound.play();
                    }
                    pages.setPending(2);
                }

                public final boolean isFinished() {
                    return true;
                }
            }));
        }
        optionsPage.add(optionsList);

        // language menu
        languagePage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_scroll.png", 	ImageLoader.scaleWidth(83), ImageLoader.scaleHeight(202),  (short)1, new GameContext() {
			public final void step() {
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Back from languagePage goes to index 2 (optionsPage), not to the main page.
        languagePage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,2)));
        // The language list is placed at scaleHeight(90), lower than the options list at
        // scaleHeight(45).
        ListItem2 languageList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(90), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        // Each language entry stores its own index in language and applies it at once. Re-showing
        // page 2 redraws labels in the new language.
        languageList.add(new LocalizedLabel("Deutsch", SaveStore.graphics, new GameContext() {
            // Each entry keeps its own index as a public field of its anonymous callback: 5 down
            // to 0 in list order. step stores it in SaveStore.language and loads that text set.
            public int language = 5;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languageList.add(new LocalizedLabel("Espa\u00f1ol", SaveStore.graphics, new GameContext() {
            public int language = 4;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languageList.add(new LocalizedLabel("Italiano", SaveStore.graphics, new GameContext() {
            public int language = 3;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languageList.add(new LocalizedLabel("Fran\u00e7ais", SaveStore.graphics, new GameContext() {
            public int language = 2;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languageList.add(new LocalizedLabel("English", SaveStore.graphics, new GameContext() {
            public int language = 1;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languageList.add(new LocalizedLabel("\u0420\u0423\u0421\u0421\u041a\u0418\u0419", SaveStore.graphics, new GameContext() {
            public int language = 0;
            public final void step() {
                SaveStore.language = language;
                SaveStore.texts.loadLanguage(language);
                pages.setPending(2);
            }

            public final boolean isFinished() {
                return true;
            }
        }));
        languagePage.add(languageList);

        // team selection page
        teamPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        // The select sprite on teamPage (soft key slot 1) leads to index 1, trainingPage.
        teamPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_select.png", 	ImageLoader.scaleWidth(76), ImageLoader.scaleHeight(200),  (short)1, new ActionCallback(pages,1)));
        // The play sprite (slot 2) starts mode 1 through the shared chain. On the first use with
        // showCupIntro set, it shows index 18 (cupIntroPage) instead.
        teamPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(160), ImageLoader.scaleHeight(203),  (short)2, new GameContext() {
            // Here mode is a fixed initial value, unlike the training entries, which assign it
            // inside step. The behaviour is the same.
            private int mode = 1;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Holds one item with an empty text, so activating the list runs the same mode 1 start as
        // the play sprite.
        MenuButton teamPlayList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(130), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        teamPlayList.add(new LocalizedLabel("", SaveStore.graphics, new GameContext() {
			private int mode;
            public final void step() {
				mode = 1;
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        teamPage.add(teamPlayList);

        // help menu
        helpPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        // Does nothing; this help page's scroll sprite has no action.
        helpPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_scroll.png", 	ImageLoader.scaleWidth(83), ImageLoader.scaleHeight(202),  (short)1, new GameContext() {
			public final void step() {
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        ListItem2 helpList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(100), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        // The help entries lead to text pages by index: 12 aboutPage, 11 rulesPage, 10
        // controlsPage, 16 onlineHelpPage, 19 cupHelpPage and 17 trainingHelpPage.
        helpList.add(new LocalizedLabel(SaveStore.texts, 19, SaveStore.graphics, new ActionCallback(pages,12)));
        helpList.add(new LocalizedLabel(SaveStore.texts, 17, SaveStore.graphics, new ActionCallback(pages,11)));
        helpList.add(new LocalizedLabel(SaveStore.texts, 15, SaveStore.graphics, new ActionCallback(pages,10)));
        helpList.add(new LocalizedLabel(SaveStore.texts, 1, SaveStore.graphics, new ActionCallback(pages,16)));
        helpList.add(new LocalizedLabel(SaveStore.texts, 0, SaveStore.graphics, new ActionCallback(pages,19)));
        helpList.add(new LocalizedLabel(SaveStore.texts, 2, SaveStore.graphics, new ActionCallback(pages,17)));
        helpPage.add(helpList);

        // text pages
        moreGamesPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        // Asks the MIDlet platform to open an external link and then quits the menu. If either
        // call throws, the exception is swallowed and the menu stays open.
        moreGamesPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(160), ImageLoader.scaleHeight(203),  (short)2, new GameContext() {
			public final void step() {
				try {
                    SaveStore.menu.midlet.platformRequest("http://wap.publisher.example/redirect/penalty-None-/");
                    SaveStore.menu.quit();
				} catch (Exception ignore) {
				}
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        // Text 24 fills an area inset by scaleWidth(10) on the left and right (width screenWidth -
        // scaleWidth(20)) and scaleHeight(180) tall. All the text pages below use the same box.
        moreGamesPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 24, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));

        // tipsPage, controlsPage, rulesPage and aboutPage all return to index 3 (helpPage) on
        // back.
        tipsPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        tipsPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 14, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        controlsPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        controlsPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 16, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        rulesPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        rulesPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 18, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        aboutPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        aboutPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 20, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));

        // thanksPage and newVersionPage go back to index 0 and offer the same external-link play
        // key as moreGamesPage, with texts 50 and 51.
        thanksPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        thanksPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(160), ImageLoader.scaleHeight(203),  (short)2, new GameContext() {
			public final void step() {
				try {
                    SaveStore.menu.midlet.platformRequest("http://wap.publisher.example/redirect/penalty-None-/");
                    SaveStore.menu.quit();
				} catch (Exception ignore) {
				}
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        thanksPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 50, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));

        newVersionPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        newVersionPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(160), ImageLoader.scaleHeight(203),  (short)2, new GameContext() {
			public final void step() {
				try {
                    SaveStore.menu.midlet.platformRequest("http://wap.publisher.example/redirect/penalty-None-/");
                    SaveStore.menu.quit();
				} catch (Exception ignore) {
				}
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        newVersionPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 51, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        // Back on the target and keeper intro pages goes to index 1 (trainingPage), where those
        // modes are chosen.
        targetIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,1)));
        // When this page is reached from the training list, showTargetIntro is already cleared, so
        // this key falls through and starts mode 5.
        targetIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(82), ImageLoader.scaleHeight(203),  (short)1, new GameContext() {
            private int mode = 5;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        targetIntroPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 75, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        // An item with an empty text that gives list activation the same mode 5 start as the play
        // sprite.
        MenuButton targetPlayList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(130), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        targetPlayList.add(new LocalizedLabel("", SaveStore.graphics, new GameContext() {
            private int mode = 5;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        targetIntroPage.add(targetPlayList);
        keeperIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,1)));
        // The keeper intro play key, mode 6. Reached after showKeeperIntro was cleared, it starts
        // the game directly.
        keeperIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(82), ImageLoader.scaleHeight(203),  (short)1, new GameContext() {
            private int mode = 6;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        keeperIntroPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 76, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        // An item with an empty text that gives list activation the same mode 6 start as the play
        // sprite.
        MenuButton keeperPlayList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(130), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        keeperPlayList.add(new LocalizedLabel("", SaveStore.graphics, new GameContext() {
            private int mode = 6;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        keeperIntroPage.add(keeperPlayList);
        // Back from onlineIntroPage goes to index 0.
        onlineIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        // Reached only after showOnlineIntro was cleared by the main list, so this key switches to
        // screens[3]. It does not set gameMode or fromOnline.
        onlineIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(82), ImageLoader.scaleHeight(203),  (short)1, new GameContext() {
			public final void step() {
                if (SaveStore.showOnlineIntro) {
                    SaveStore.showOnlineIntro = false;
                    pages.setPending(15);
                } else {
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        onlineIntroPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 77, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        MenuButton onlinePlayList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(130), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        // An item with an empty text that gives list activation the same online start as the play
        // sprite.
        onlinePlayList.add(new LocalizedLabel("", SaveStore.graphics, new GameContext() {
			public final void step() {
                if (SaveStore.showOnlineIntro) {
                    SaveStore.showOnlineIntro = false;
                    pages.setPending(15);
                } else {
                    SaveStore.menu.setScreen(SaveStore.screens[3]);
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        onlineIntroPage.add(onlinePlayList);
        // onlineHelpPage shows text 77, the same text as onlineIntroPage, but it has no play key
        // and goes back to helpPage.
        onlineHelpPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        onlineHelpPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 77, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));

        // trainingHelpPage shows text 78 and goes back to helpPage.
        trainingHelpPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        trainingHelpPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 78, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        // cupIntroPage is reached from teamPage, but its back key goes to index 0, mainPage.
        cupIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,0)));
        cupIntroPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_play.png", 	ImageLoader.scaleWidth(82), ImageLoader.scaleHeight(203),  (short)1, new GameContext() {
            private int mode = 1;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        cupIntroPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 79, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));
        // An item with an empty text that gives list activation the same mode 1 start as the play
        // sprite.
        MenuButton cupPlayList = new MenuButton(SaveStore.screenWidth, ImageLoader.scaleHeight(130), 0, ImageLoader.scaleHeight(60), SaveStore.graphics, 89, 134, 36, 48, 73, 20);
        cupPlayList.add(new LocalizedLabel("", SaveStore.graphics, new GameContext() {
            private int mode = 1;

            public final void step() {
				if (mode == 5 && SaveStore.showTargetIntro) {
                    SaveStore.showTargetIntro = false;
                    pages.setPending(13);
                } else {
                    if (mode == 6 && SaveStore.showKeeperIntro) {
                        SaveStore.showKeeperIntro = false;
                        pages.setPending(14);
                    } else {
                        if (mode == 1 && SaveStore.showCupIntro) {
                            SaveStore.showCupIntro = false;
                            pages.setPending(18);
                        } else {
                            SaveStore.gameMode = mode;
                            ((PenaltyScreen)SaveStore.screens[0]).fromOnline = false;
                            SaveStore.menu.setScreen(SaveStore.screens[0]);
                        }
                    }
                }
			}

            public final boolean isFinished() {
                return true;
            }
        }));
        cupIntroPage.add(cupPlayList);
        // cupHelpPage reuses text 79 from cupIntroPage and goes back to helpPage.
        cupHelpPage.add(new ImageSprite(SaveStore.graphics, "/data/graphics/soft_back.png", 	0, ImageLoader.scaleHeight(202),  (short)0, new ActionCallback(pages,3)));
        cupHelpPage.add(new ListItem(SaveStore.graphics, SaveStore.texts, 79, ImageLoader.scaleWidth(10), ImageLoader.scaleHeight(10), SaveStore.screenWidth - ImageLoader.scaleWidth(20), ImageLoader.scaleHeight(180)));

        // register pages; the order gives the page indices
        pages.addScreen(mainPage);
        pages.addScreen(trainingPage);
        pages.addScreen(optionsPage);
        pages.addScreen(helpPage);
        pages.addScreen(languagePage);
        pages.addScreen(teamPage);
        pages.addScreen(thanksPage);
        pages.addScreen(newVersionPage);
        pages.addScreen(moreGamesPage);
        pages.addScreen(tipsPage);
        pages.addScreen(controlsPage);
        pages.addScreen(rulesPage);
        pages.addScreen(aboutPage);
        pages.addScreen(targetIntroPage);
        pages.addScreen(keeperIntroPage);
        pages.addScreen(onlineIntroPage);
        pages.addScreen(onlineHelpPage);
        pages.addScreen(trainingHelpPage);
        pages.addScreen(cupIntroPage);
        pages.addScreen(cupHelpPage);
        // Shows index 0 (mainPage) first. The showMoreGames check below can then move straight to
        // index 8, moreGamesPage.
        pages.activateFirst();
        // showMoreGames is static and is read once per load, then cleared below, so a request to
        // open page 8 survives only until the next load.
        if (this.showMoreGames) {
            pages.switchTo(8);
        }
        showMoreGames = false;
        // Both timestamps get the same value, so the first frameDelta in update measures the time
        // since this line.
        lastTime = System.currentTimeMillis();
        prevTime = lastTime;
        loaded = true;
    }

    /**
     * Rebuilds the player figure, its two textures and the animator that draws it: slot 0 is the
     * face chosen by the team, and slot 1 is the cloth recoloured from the PlayerStats rows.
     * team must be 0..15, because it indexes PlayerStats directly.
     */
    private void applyPlayerAppearance(boolean forPlayer) {
        // The whole rebuild sits in one try. On failure the stack trace is printed, and whatever
        // was replaced up to that point stays as it is.
        try
        {
            int team, gender;
            // forPlayer picks either the player pair or the opponent pair (team and gender) from
            // SaveStore.
            if(forPlayer)
            {
                team = SaveStore.playerTeam;
                gender = SaveStore.playerGender;
            } else
            {
                team = SaveStore.opponentTeam;
                gender = SaveStore.opponentGender;
            }
            // The previous figure and textures are disposed as they are replaced.
            playerFigure.dispose();
            // On the first call from enter() both slots are null and are skipped. Later calls
            // dispose the face and cloth from the previous rebuild.
            for(int i = 0; i < playerTextures.length; i++)
                if(playerTextures[i] != null)
                    playerTextures[i].dispose();
            // Gender 0 loads player.mbac; any other value loads player_female.mbac.
            if(gender == 0)
                playerFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player.mbac"));
            else
                playerFigure = new Figure(ImageLoader.loadBytes("/data/graphics/player_female.mbac"));
            // Trace: team 7 with gender 1 falls in the 1, 7, 9, 11 group and loads
            // player_f_face_06.bmp. Team 15 with gender 0 loads player_face_02.bmp.
            switch(team)
            {
            // Every value 0..15 is covered by a case, so default is reached only out of range and
            // then leaves the disposed previous face texture in slot 0.
            default:
                break;

            case 14:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_05.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_05.bmp"), true);
                break;

            case 3:
            case 4:
            case 6:
            case 13:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_03.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_03.bmp"), true);
                break;

            case 5:
            case 10:
            case 12:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_01.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_01.bmp"), true);
                break;

            case 1:
            case 7:
            case 9:
            case 11:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_06.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_06.bmp"), true);
                break;

            case 0:
            case 2:
            case 8:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_04.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_04.bmp"), true);
                break;

            case 15:
                if(gender == 0)
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_face_02.bmp"), true);
                else
                    playerTextures[0] = new Texture(ImageLoader.loadBytes("/data/graphics/player_f_face_02.bmp"), true);
                break;
            }
            // cloth never becomes a texture itself. Its bytes seed trim below, and trim alone
            // becomes slot 1.
            PaletteTexture cloth;
            (cloth = new PaletteTexture("/data/graphics/player_cloth.bmp")).setSize(102, 187);
            // A colour step of -1 or -2 is also passed through advanceAndFade before the special
            // mode is applied on top.
            cloth.advanceAndFade(PlayerStats.clothColorSteps[team], 100);
            // The special modes are applied after advanceAndFade, so they work on the already
            // shifted colours.
            if(PlayerStats.clothColorSteps[team] == -1)
                cloth.applyMode(2);
            if(PlayerStats.clothColorSteps[team] == -2)
                cloth.applyMode(0);
            // trim starts from cloth.getBytes(), so it must be built after all recolouring of
            // cloth. It is sized 8 x 95 and recoloured again by the team's trim entry.
            PaletteTexture trim;
            (trim = new PaletteTexture(cloth.getBytes())).setSize(8, 95);
            trim.advanceAndFade(PlayerStats.trimColorSteps[team], 100);
            // The trim row has a special case only for -1; a trim value of -2 gets only
            // advanceAndFade.
            if(PlayerStats.trimColorSteps[team] == -1)
                trim.applyMode(2);
            // Slot 1 is set only here, after all recolouring, so one setTexture call hands both
            // slots to the figure.
            playerTextures[1] = trim.toTexture();
            playerFigure.setTexture(playerTextures);
            // The previous animator was built on the disposed figure, so a new one is made and its
            // loop started.
            playerAnimator = new CameraTrack(playerFigure, exerciseTables, 1000);
            playerAnimator.startLoop();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Flips the stored gender for the chosen team, then loads the exercise animation to match and
     * rebuilds the appearance.
     */
    private void switchGender(boolean forPlayer)
    {
        // A toggle: 0 becomes 1, and any other value becomes 0.
        int gender;
        if(forPlayer)
        {
            if(SaveStore.playerGender == 0)
                SaveStore.playerGender = 1;
            else
                SaveStore.playerGender = 0;
            gender = SaveStore.playerGender;
        } else
        {
            if(SaveStore.opponentGender == 0)
                SaveStore.opponentGender = 1;
            else
                SaveStore.opponentGender = 0;
            // The opponent branch flips opponentGender but reads playerGender for the animation choice.
            gender = SaveStore.playerGender;
        }
        // Only slot 0 is replaced and the array object stays the same, so the animator built in
        // applyPlayerAppearance gets the updated table.
        try
        {
            if(gender == 0)
                exerciseTables[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/exercise.mtra"));
            else
                exerciseTables[0] = new ActionTable(ImageLoader.loadBytes("/data/graphics/f_exercise.mtra"));
        }
        catch(Exception e)
        {
			e.printStackTrace();
		}
        // The table is loaded first, so the animator the appearance rebuild makes starts its loop
        // on it; if the load throws, the previous table is used.
        applyPlayerAppearance(forPlayer);
    }

    /**
     * One frame: measure the elapsed time, take at most one key, advance the world camera, then
     * draw the world, the HUD and, on page 5, the player. A frame arriving before enter() has
     * finished, or after leave(), does nothing.
     */
    public final void update(int keys)
    {
        if(loaded)
        {
            // Page 5 is teamPage in registration order; this is the page where the player
            // figure, flags and gender icons are shown and where left/right cycle playerTeam.
            int page = pages.currentPage;
            prevTime = lastTime;
            lastTime = System.currentTimeMillis();
            // Example: with the previous frame at 10,000 ms and this one at 10,040, frameDelta is
            // 40.
            frameDelta = lastTime - prevTime;
            // keys are accepted at most once per 150 ms
            keyCooldown -= frameDelta;
            // On page 5, switchGender runs after the menu handles the key, so the gender toggle
            // follows whatever selectNext did to the page.
            if(keyCooldown < 0 && (keys & GameCanvas.DOWN_PRESSED) != 0)
            {
                // Each branch tests keyCooldown again, so once one key is taken the rest fail this
                // frame. The priority is down, up, fire, 0x4000, 0x2000, left, right. With 40 ms
                // frames the cooldown runs 150, 110, 70, 30, -10, so the next key is taken four
                // frames later.
                keyCooldown = 150;
                pages.selectNext();
                if(page == 5)
                    switchGender(true);
            }
            if(keyCooldown < 0 && (keys & GameCanvas.UP_PRESSED) != 0)
            {
                keyCooldown = 150;
                pages.selectPrevious();
                if(page == 5)
                    switchGender(true);
            }
            if(keyCooldown < 0 && (keys & GameCanvas.FIRE_PRESSED) != 0)
            {
                keyCooldown = 150;
                pages.activateSelected();
            }
            // Bit 0x4000 presses soft key slot 0, the slot every back sprite is registered on.
            if(keyCooldown < 0 && (keys & 0x4000) != 0)
            {
                keyCooldown = 150;
                pages.pressSoftKey((short)0);
            }
            // Bit 0x2000 presses slot 2, the slot of the play sprites on teamPage and the link
            // pages. This method presses only slots 0 and 2.
            if(keyCooldown < 0 && (keys & 0x2000) != 0)
            {
                keyCooldown = 150;
                pages.pressSoftKey((short)2);
            }
            // On pages other than 5, left and right still reset the cooldown but change nothing.
            if(keyCooldown < 0 && (keys & GameCanvas.LEFT_PRESSED) != 0)
            {
                keyCooldown = 150;
                if(page == 5)
                {
                    // playerTeam wraps in 0..15 in both directions (0 - 1 becomes 15, 15 + 1
                    // becomes 0); this range must match the 16 flag slices, the PlayerStats arrays
                    // and the face switch.
                    SaveStore.playerTeam--;
                    if(SaveStore.playerTeam < 0)
                        SaveStore.playerTeam = 15;
                    applyPlayerAppearance(true);
                }
            }
            if(keyCooldown < 0 && (keys & GameCanvas.RIGHT_PRESSED) != 0)
            {
                keyCooldown = 150;
                if(page == 5)
                {
                    SaveStore.playerTeam++;
                    if(SaveStore.playerTeam > 15)
                        SaveStore.playerTeam = 0;
                    applyPlayerAppearance(true);
                }
            }
            
            SaveStore.graphics.setColor(0x3c6986);
            SaveStore.graphics.fillRect(0, 0, SaveStore.screenWidth, SaveStore.screenHeight);
            // applyKeyframe receives the absolute time lastTime, not frameDelta.
            worldCamera.applyKeyframe(idleShot, lastTime);
            // The new shot is drawn independently each time, so the same shot id can come up twice
            // in a row.
            if(!worldCamera.started)
                idleShot = random.nextInt(9) + 9;
            // renderWorld ends by calling drawHud. renderFigures below therefore draws the player
            // over the 2D panel.
            renderWorld();
            if(loaded && pages.currentPage == 5)
                renderFigures();
        }
    }

    /**
     * Draws a raised panel: a black outline, a green fill, light lines on the top and left in the
     * one-pixel gap between the fill and the outline, and dark lines on the right and bottom. It
     * then draws a bottom bar. The colours match those given to MenuButton.
     */
    private static void drawPanelFrame()
    {
        Graphics gfx = SaveStore.graphics;
        gfx.setColor(0);
        gfx.drawRect(ImageLoader.scaleWidth(20) - 3, ImageLoader.scaleHeight(14) - 3, ImageLoader.scaleWidth(137) + 4, ImageLoader.scaleHeight(165) + 4);
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(ImageLoader.scaleWidth(20) - 1, ImageLoader.scaleHeight(14) - 1, ImageLoader.scaleWidth(137) + 2, ImageLoader.scaleHeight(165) + 2);
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(14) - 2, ImageLoader.scaleWidth(137) + ImageLoader.scaleWidth(20) - 1, ImageLoader.scaleHeight(14) - 2);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(14) - 2, ImageLoader.scaleWidth(20) - 2, ImageLoader.scaleHeight(179) - 1);
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(14) - 1, ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(179));
        SaveStore.graphics.drawLine(ImageLoader.scaleWidth(19), ImageLoader.scaleHeight(179), ImageLoader.scaleWidth(20) + ImageLoader.scaleWidth(137), ImageLoader.scaleHeight(179));
        SaveStore.graphics.setColor(0);
        // The bottom bar: a black line at scaleHeight(198), a light line below it, a green fill
        // from scaleHeight(200) to the bottom, and a dark strip over the last two rows.
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(198), SaveStore.screenWidth, ImageLoader.scaleHeight(198));
        SaveStore.graphics.setColor(199, 223, 154);
        SaveStore.graphics.drawLine(0, ImageLoader.scaleHeight(199), SaveStore.screenWidth, ImageLoader.scaleHeight(199));
        SaveStore.graphics.setColor(89, 134, 36);
        SaveStore.graphics.fillRect(0, ImageLoader.scaleHeight(200), SaveStore.screenWidth, SaveStore.screenHeight - ImageLoader.scaleHeight(200));
        SaveStore.graphics.setColor(48, 73, 20);
        SaveStore.graphics.fillRect(0, SaveStore.screenHeight - 2, SaveStore.screenWidth, 2);
    }

    /**
     * Draws a sunken box from (25,50) to (151,173) in unscaled units: dark top and left edges,
     * light bottom and right edges, and a dark green fill inset by one pixel. drawHud uses it on
     * every page except 0.
     */
    private static void drawInnerFrame()
    {
        Graphics gfx = SaveStore.graphics;
        gfx.setColor(0);
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(151) - 1, ImageLoader.scaleHeight(50));
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(173) - 1);
        gfx.setColor(199, 223, 154);
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(173), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        gfx.drawLine(ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(50), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        gfx.setColor(48, 73, 20);
        gfx.fillRect(ImageLoader.scaleWidth(25) + 1, ImageLoader.scaleHeight(50) + 1, ImageLoader.scaleWidth(151) - ImageLoader.scaleWidth(25) - 2, ImageLoader.scaleHeight(173) - ImageLoader.scaleHeight(50) - 1);
    }

    /**
     * The same sunken box, starting at y 77 instead of 50. This leaves room above it for the logo
     * drawn at y 16 on page 0.
     */
    private static void drawStatsFrame()
    {
        Graphics gfx = SaveStore.graphics;
        gfx.setColor(0);
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(77), ImageLoader.scaleWidth(151) - 1, ImageLoader.scaleHeight(77));
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(77), ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(173) - 1);
        gfx.setColor(199, 223, 154);
        gfx.drawLine(ImageLoader.scaleWidth(25), ImageLoader.scaleHeight(173), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        gfx.drawLine(ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(77), ImageLoader.scaleWidth(151), ImageLoader.scaleHeight(173));
        gfx.setColor(48, 73, 20);
        gfx.fillRect(ImageLoader.scaleWidth(26), ImageLoader.scaleHeight(78), ImageLoader.scaleWidth(126) - 1, ImageLoader.scaleHeight(96) - 1);
    }

    /**
     * Paints the 2D layer after the 3D world: the panel and inner frame, a title for pages 1 to 5,
     * the team details on page 5, and last pages.update().
     */
    private void drawHud()
    {
        int page = pages.currentPage;
        drawPanelFrame();
        if(page == 0)
        {
            drawStatsFrame();
            SaveStore.graphics.drawImage(logoImage, ImageLoader.scaleWidth(26), ImageLoader.scaleHeight(16), Graphics.TOP | Graphics.LEFT);
        } else
        {
            drawInnerFrame();
        }
        SaveStore.graphics.setColor(0);
        String label = "";
        // Each title reuses the text id of the menu entry that opens the page: 2 for trainingPage,
        // 3 for optionsPage, 4 for helpPage and 10 for languagePage. teamPage uses 31, not the 0
        // of its entry.
        switch (page) {
            default:
                break;

            case 5:
                label = SaveStore.texts.getString(31).toUpperCase();
                break;
            case 4:
                label = SaveStore.texts.getString(10).toUpperCase();
                break;

            case 3:
                label = SaveStore.texts.getString(4).toUpperCase();
                break;

            case 2:
                label = SaveStore.texts.getString(3).toUpperCase();
                break;

            case 1:
                label = SaveStore.texts.getString(2).toUpperCase();
                break;
        }
        // Pages without a case (0 and 6 to 19) keep the initial "" and get no title.
        if(label != "")
        {
            // Two black copies offset by one pixel right and one pixel down form a shadow under
            // the white text drawn last. The anchor TOP | HCENTER centres the text horizontally at the
            // top.
            SaveStore.graphics.drawString(label, SaveStore.screenWidth / 2 + 1, ImageLoader.scaleHeight(25), Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.drawString(label, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(25) + 1, Graphics.TOP | Graphics.HCENTER);
            SaveStore.graphics.setColor(0xffffff);
            SaveStore.graphics.drawString(label, SaveStore.screenWidth / 2, ImageLoader.scaleHeight(25), Graphics.TOP | Graphics.HCENTER);
        }
        if(loaded && page == 5)
        {
            SaveStore.graphics.setColor(0);
            // Both shadow copies sit one pixel to the right, one on the same row and one a row
            // lower, unlike the title's pair, which offsets right and down separately.
            SaveStore.graphics.drawString(PlayerStats.countryCodes[SaveStore.playerTeam], ImageLoader.scaleWidth(30) + 1, ImageLoader.scaleHeight(70), Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.drawString(PlayerStats.countryCodes[SaveStore.playerTeam], ImageLoader.scaleWidth(30) + 1, ImageLoader.scaleHeight(70) + 1, Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.setColor(0xffffff);
            SaveStore.graphics.drawString(PlayerStats.countryCodes[SaveStore.playerTeam], ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(70), Graphics.TOP | Graphics.LEFT);
            if(flagsImage != null)
            {
                // The flag strip holds 16 equal slices, one per playerTeam value; for example, a
                // 320 px wide strip gives 20 px per flag, and index 3 starts at x=60.
                int flagWidth = flagsImage.getWidth() / 16;
                SaveStore.graphics.drawRegion(flagsImage, SaveStore.playerTeam * flagWidth, 0, flagWidth, flagsImage.getHeight(), Sprite.TRANS_NONE, ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(86), Graphics.TOP | Graphics.LEFT);
            }
            SaveStore.graphics.setColor(0xff0000);
            // The icon sheet is split in half: the left half is drawn at scaleHeight(126) and the
            // right half at scaleHeight(148).
            int iconWidth = genderIcons.getWidth() / 2;
            int iconHeight = genderIcons.getHeight();
            // The red rectangle is one pixel larger than an icon on every side, so it shows as a
            // border around the selected icon. Gender 0 marks the upper one.
            if(SaveStore.playerGender == 0)
                SaveStore.graphics.fillRect(ImageLoader.scaleWidth(30) - 1, ImageLoader.scaleHeight(126) - 1, iconWidth + 2, iconHeight + 2);
            else
                SaveStore.graphics.fillRect(ImageLoader.scaleWidth(30) - 1, ImageLoader.scaleHeight(148) - 1, iconWidth + 2, iconHeight + 2);
            SaveStore.graphics.drawRegion(genderIcons, 0, 0, iconWidth, iconHeight, Sprite.TRANS_NONE, ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(126), Graphics.TOP | Graphics.LEFT);
            SaveStore.graphics.drawRegion(genderIcons, iconWidth, 0, iconWidth, iconHeight, Sprite.TRANS_NONE, ImageLoader.scaleWidth(30), ImageLoader.scaleHeight(148), Graphics.TOP | Graphics.LEFT);
        }
        // Runs after all the HUD drawing, so whatever the page widgets paint lies over the frames
        // and the title.
        pages.update();
    }

    /**
     * Draws the player preview with playerCamera in its own bind and release pair. It is called
     * after renderWorld has already released Graphics3D.
     */
    private void renderFigures()
    {
        try
        {
            SaveStore.graphics3D.bind(SaveStore.graphics);
            playerCamera.draw();
            SaveStore.graphics3D.flush();
            // Turns the figure about y by half the frame time each frame; a 40 ms frame turns it
            // 20 units.
            playerAnimator.rotate(0, (int)(frameDelta / 2L), 0);
            playerAnimator.update(frameDelta);
            // The backdrop is rendered before the player, in the same batch that the final flush
            // ends.
            backdrop.update(frameDelta);
            backdrop.render(playerCamera, SaveStore.graphics3D, SaveStore.effect3D);
            playerAnimator.render(playerCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            SaveStore.graphics3D.release(SaveStore.graphics);
        }
        catch(Exception e)
        {
            // Releasing in the catch as well means every bind attempt in this method is followed
            // by a release, even when drawing throws.
            SaveStore.graphics3D.release(SaveStore.graphics);
            e.printStackTrace();
        }
    }

    /**
     * Draws the stadium with worldCamera in a fixed order: sky, stadium, both display boards,
     * marks, net, then flare, panels and goal. Flushes between the groups end each batch before
     * the next is queued. Graphics3D is released before drawHud paints the 2D layer.
     */
    private void renderWorld()
    {
        try
        {
            // This fill fully overwrites the fill done in update just before renderWorld.
            SaveStore.graphics.setColor(0x768a52);
            SaveStore.graphics.fillRect(0, 0, SaveStore.screenWidth, SaveStore.screenHeight);
            SaveStore.graphics.setColor(0, 0, 255);
            SaveStore.graphics3D.bind(SaveStore.graphics);
            worldCamera.draw();
            // Each object's update advances it by frameDelta before that object is rendered.
            skyObject.update(frameDelta);
            skyObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            stadiumObject.update(frameDelta);
            stadiumObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            // Both boards share one figure, but each actor is updated and rendered on its own.
            displayBoard.update(frameDelta);
            displayBoard.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            farDisplayBoard.update(frameDelta);
            farDisplayBoard.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            marksObject.update(frameDelta);
            marksObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            netAnimator.update(frameDelta);
			netAnimator.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
			// With the world camera past z 500, the net is flushed on its own before the front objects;
			// below that, it is drawn in the same batch as them.
			if (worldCamera.posZ > 500)
			     SaveStore.graphics3D.flush();
            flareObject.update(frameDelta);
            flareObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            panelObject.update(frameDelta);
            panelObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            goalObject.update(frameDelta);
            goalObject.render(worldCamera, SaveStore.graphics3D, SaveStore.effect3D);
            SaveStore.graphics3D.flush();
            SaveStore.graphics3D.release(SaveStore.graphics);
            // drawHud runs inside the same try, so a failure in the 2D layer is also caught and
            // printed.
            drawHud();
        }
        catch(Exception e)
        {
            // The same release as in renderFigures, so a failed frame also ends with a release.
            SaveStore.graphics3D.release(SaveStore.graphics);
            e.printStackTrace();
        }
    }

    /**
     * Releases everything enter() created; the instance must be loaded again before update draws.
     * playerTextures and figures are disposed slot by slot, so every slot must be non-null here.
     */
    public final void leave()
    {
        // Cleared first, so a frame arriving during teardown skips drawing.
        loaded = false;
        playerAnimator = null;
        goalObject = null;
        stadiumObject = null;
        marksObject = null;
        skyObject = null;
        panelObject = null;
        displayBoard = null;
        farDisplayBoard = null;
        flareObject = null;
        netAnimator = null;
        // The tables and actors are only dereferenced. Figures and textures are disposed
        // explicitly below.
        for(int i = 0; i < netTables.length; i++)
            netTables[i] = null;

        netTables = null;
        // playerFigure holds the model built by the last appearance rebuild, not the one loaded
        // first in enter().
        playerFigure.dispose();
        playerFigure = null;
        // Disposes each of the eight scene figures. figures[5] is disposed once, even though two
        // board actors used it.
        for(int i = 0; i < figures.length; i++)
        {
            figures[i].dispose();
            figures[i] = null;
        }

        figures = null;
        for(int i = 0; i < textures.length; i++)
        {
            textures[i].dispose();
            textures[i] = null;
        }

        textures = null;
        playerCamera = null;
        worldCamera = null;
        pages = null;
        logoImage = null;
        for(int i = 0; i < exerciseTables.length; i++)
            exerciseTables[i] = null;
        exerciseTables = null;
        for(int i = 0; i < playerTextures.length; i++)
        {
            playerTextures[i].dispose();
            playerTextures[i] = null;
        }
        playerTextures = null;
        flagsImage = null;
        genderIcons = null;
        backdrop = null;
        // backdropTexture is a separate Texture from textures[1], so it needs its own dispose.
        backdropTexture.dispose();
        backdropTexture = null;
        // Requested after all references are dropped, so the disposed objects can be collected.
        System.gc();
        // The sound stops whatever the value of soundOn.
        SaveStore.sound.stop();
    }

    /**
     * Static accessor for the private pages of a given stage; the value is null once leave() has
     * run and before enter() has built it.
     */
    public static ScreenManager getMenu(PenaltyStage stage)
    {
        return stage.pages;
    }
}
