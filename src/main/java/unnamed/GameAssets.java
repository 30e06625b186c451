/*
 * Holds the game's shared images, screen metrics and saved scores as static state, and draws the
 * stage backdrops and soft-key labels. Class initialization loads the always-present sprites, then
 * the static block seeds or reads three RecordStores into bestScores and scoreRecords before it
 * sets layout defaults. A stage is shown by calling loadStage once, which resets the scroll
 * counters and loads that stage's backdrop images. drawScene is then called with the same stage id
 * each frame; it advances the counters and tiles the images. The spawn methods push Bullet
 * formations into BattleScreen.missiles, and evaluateExpression turns layout formulas that use the
 * screen size into integers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameAssets {
   private static Image backgroundTile;
   private static Image backgroundOverlay;
   /**
    * Raw scroll counter for the main backdrop. drawScene adds scrollStep each frame and divides by
    * four when drawing, so the default step of 16 moves the tile 4 pixels a frame.
    */
   private static int scrollOffsetA = 0;
   /**
    * Public, so the backdrop speed can be changed from outside; a step of 4 would move the tile 1
    * pixel per frame.
    */
   public static int scrollStep = 16;
   /**
    * Counter for the slower side strips of stages 41, 42 and 51. It grows by 4 a frame, which is 1
    * pixel after the divide by four.
    */
   private static int scrollOffsetB = 0;
   /**
    * Counter for the faster side strips. It grows by 8 a frame, which is 2 pixels after the divide
    * by four.
    */
   private static int scrollOffsetC = 0;
   /**
    * Holds both soft-key labels side by side; each draw method takes one half of its width.
    */
   private static Image optionsImage = GameUtils.loadImage("/options.png");
   public static Image ljImage = GameUtils.loadImage("/lj.png");
   public static Image bottomImage;
   /**
    * The assignment inside the initializer loads bottom.png first, so its height is read once at
    * class load and stays fixed from then on.
    */
   public static final int bottomImageHeight = (bottomImage = GameUtils.loadImage("/bottom.png")).getHeight();
   public static Image planeImage = null;
   public static Image wingImage = null;
   public static Image bulletImage = null;
   public static Image missileImage = null;
   public static Image bombImage = null;
   public static Image lifeImage = null;
   public static Image heroImage0 = GameUtils.loadImage("/p0.png");
   public static Image heroImage1 = GameUtils.loadImage("/p1.png");
   public static Image heroImage2 = GameUtils.loadImage("/p2.png");
   public static Image ballImage = GameUtils.loadImage("/ball.png");
   public static Image hero2CenterImage = GameUtils.loadImage("/hero2Center.png");
   public static Image hero2SideImage = GameUtils.loadImage("/hero2Side.png");
   // Each fighter type's special-skill images, loaded by Hero for its own type only.
   public static Image thunderImage;
   public static Image soundExplodeImage;
   public static Image shapeImage;
   public static Image ball0Image;
   public static Image ball0LightImage;
   /**
    * Side strips are used only by stages 41, 42 and 51. loadStage sets all four to null before
    * loading, so other stages keep no stale strips.
    */
   private static Image slowSideLeft = null;
   private static Image slowSideRight = null;
   private static Image fastSideLeft = null;
   private static Image fastSideRight = null;
   /**
    * One best score per difficulty, indexed 0 to 2, mirroring records 1 to 3 of the "twfx" store.
    */
   public static byte[] bestScores = new byte[3];
   /**
    * Eight values read from records 1 to 8 of the "phoenixDances" store during class
    * initialization.
    */
   public static byte[] scoreRecords = new byte[8];
   public static Image propertyImage;
   public static Image[] explosionImages;
   public static Image enemyShootImage;
   public static Image smallExplodeImage;
   public static Image bigExplodeImage;
   public static Image menuImage;
   public static Image titleImage;
   public static Image helpImage;
   public static Image pauseImage;
   public static Image snImage;
   public static Image goalNumberImage;
   public static Image digitImage;
   /**
    * playTop and playBottom get 38 and 34 in the static block, which runs after these field
    * initializers.
    */
   public static int playTop;
   public static int playBottom;
   /**
    * Both are 0 after class load. They must be assigned before the draw methods or
    * evaluateExpression use them; otherwise drawing lands at the wrong edges and 'w' and 'h'
    * evaluate to 0.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static long lastTime;
   public static byte speedFactor;

   /**
    * Draws the left half of the options image 15 pixels from the left and 5 from the bottom.
    * Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, and transform 0 draws the region unrotated. A
    * null image draws nothing.
    */
   public static void drawLeftOption(Graphics g) {
      if (optionsImage == null) {
         return;
      }
      g.drawRegion(optionsImage, 0, 0, optionsImage.getWidth() / 2, optionsImage.getHeight(), 0, 15, screenHeight - 5, 36);
   }

   public static void drawRightOption(Graphics g) {
      if (optionsImage == null) {
         return;
      }
      // Takes the right half of the image, starting at half its width. Anchor 40 is
      // Graphics.BOTTOM | Graphics.RIGHT, so the label's right edge sits 15 pixels inside the
      // screen's right edge.
      g.drawRegion(optionsImage, optionsImage.getWidth() / 2, 0, optionsImage.getWidth() / 2, optionsImage.getHeight(), 0, screenWidth - 15, screenHeight - 5, 40);
   }

   /**
    * Drops the stage backdrop references and the static enemy sprites, so the previous stage's
    * images are no longer held through these fields.
    */
   public static void clearImages() {
      backgroundTile = null;
      backgroundOverlay = null;
      FighterEnemy.sprite = null;
      BomberEnemy.sprite = null;
      HelicopterEnemy.sprite = null;
      TankEnemy.sprite = null;
      HeavyEnemy.sprite = null;
      TurretEnemy.sprite = null;
   }

   /**
    * Must run before drawScene for the same stage id, because drawScene reads the images loaded
    * here without null checks. Ids other than the listed stages load nothing, and drawScene draws
    * nothing for them.
    */
   public static void loadStage(byte stageId) {
      // The previous stage's backdrop and sprites are released before any new image loads.
      clearImages();
      // Resetting the counters starts each new stage's scroll at offset 0 instead of where the
      // last stage stopped.
      scrollOffsetA = 0;
      scrollOffsetB = 0;
      scrollOffsetC = 0;
      slowSideLeft = null;
      slowSideRight = null;
      fastSideLeft = null;
      fastSideRight = null;
      switch(stageId) {
         // Stage ids ending in 1 or 2 load a scrolling tile into backgroundTile. Ids ending in 3
         // load the same file into backgroundOverlay, which drawScene draws once at the origin
         // without scrolling.
         case 11:
            backgroundTile = null;
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/1.png");
            break;
         case 12:
            backgroundTile = null;
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/1.png");
            break;
         case 13:
            backgroundTile = null;
            backgroundOverlay = GameUtils.loadImage("/1.png");
            break;
         case 21:
            backgroundTile = null;
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/2.png");
            break;
         case 22:
            backgroundTile = null;
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/2.png");
            break;
         case 23:
            backgroundTile = null;
            backgroundOverlay = GameUtils.loadImage("/2.png");
            break;
         case 31:
            backgroundTile = null;
            backgroundTile = GameUtils.loadImage("/3.png");
            break;
         case 32:
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/3.png");
            break;
         case 33:
            backgroundTile = null;
            backgroundOverlay = GameUtils.loadImage("/3.png");
            break;
         // Stages 41, 42 and 51 share one tile plus left and right strip pairs that scroll over it
         // at two different speeds.
         case 41:
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/4.png");
            slowSideLeft = GameUtils.loadImage("/5.png");
            slowSideRight = GameUtils.loadImage("/6.png");
            fastSideLeft = GameUtils.loadImage("/7.png");
            fastSideRight = GameUtils.loadImage("/8.png");
            break;
         case 42:
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/4.png");
            slowSideLeft = GameUtils.loadImage("/5.png");
            slowSideRight = GameUtils.loadImage("/6.png");
            fastSideLeft = GameUtils.loadImage("/7.png");
            fastSideRight = GameUtils.loadImage("/8.png");
            break;
         case 51:
            backgroundOverlay = null;
            backgroundTile = GameUtils.loadImage("/4.png");
            slowSideLeft = GameUtils.loadImage("/5.png");
            slowSideRight = GameUtils.loadImage("/6.png");
            fastSideLeft = GameUtils.loadImage("/7.png");
            fastSideRight = GameUtils.loadImage("/8.png");
            break;
         default:
            break;
      }

   }

   /**
    * scrollOffsetX stays 0, so every left-hand copy is drawn at x = 0. Anchor 20 is Graphics.TOP |
    * Graphics.LEFT.
    */
   public static void drawScene(Graphics g, byte stageId) {
      int scrollOffsetX = 0;
      switch(stageId) {
         case 11: {
            // Tiles the image vertically. bgScrollY is the quarter-offset wrapped into the tile
            // height; one copy is drawn with its top at bgScrollY and another one tile height
            // above. With a 320-pixel tile, a 320-pixel screen and scrollOffsetA at 1000,
            // bgScrollY is 250 % 320 = 250, so the copies start at 250 and -70 and fill the screen
            // together.
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            // The lower copy is skipped once its top reaches the screen bottom, where it would be
            // off screen. The upper copy at bgScrollY - bgHeight is always drawn.
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 12: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 13:
            // Stage ids ending in 3 draw the overlay fixed at the origin and leave every counter
            // unchanged.
            g.drawImage(backgroundOverlay, 0, 0, 20);
            break;
         case 21: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 22: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 23:
            g.drawImage(backgroundOverlay, 0, 0, 20);
            break;
         case 31: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 32: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            break;
         }
         case 33:
            g.drawImage(backgroundOverlay, 0, 0, 20);
            break;
         case 41: {
            // The tile wraps the same way as on the plain stages. The two strip pairs are then
            // layered on top, slow pair first, so the fast strips cover the slow ones where they
            // overlap.
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            scrollOffsetB = scrollOffsetB + 4;
            // The strip height comes from the left image but is used for both sides, so the left
            // and right strips scroll in step. The right strip sits flush with the right edge
            // using its own width.
            int slowHeight = slowSideLeft.getHeight();
            int slowScrollY;
            if ((slowScrollY = (scrollOffsetB >> 2) % slowHeight) - screenHeight < 0) {
               g.drawImage(slowSideLeft, 0, slowScrollY, 20);
               g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY, 20);
            }

            g.drawImage(slowSideLeft, scrollOffsetX, slowScrollY - slowHeight, 20);
            g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY - slowHeight, 20);
            // Adding 8 here, against 4 for the slow strips, makes this pair move twice as fast: 2
            // pixels per frame after the shift.
            scrollOffsetC = scrollOffsetC + 8;
            int fastHeight = fastSideLeft.getHeight();
            int fastScrollY;
            if ((fastScrollY = (scrollOffsetC >> 2) % fastHeight) - screenHeight < 0) {
               g.drawImage(fastSideLeft, 0, fastScrollY, 20);
               g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY, 20);
            }

            g.drawImage(fastSideLeft, scrollOffsetX, fastScrollY - fastHeight, 20);
            g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY - fastHeight, 20);
            break;
         }
         case 42: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            scrollOffsetB = scrollOffsetB + 4;
            int slowHeight = slowSideLeft.getHeight();
            int slowScrollY;
            if ((slowScrollY = (scrollOffsetB >> 2) % slowHeight) - screenHeight < 0) {
               g.drawImage(slowSideLeft, 0, slowScrollY, 20);
               g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY, 20);
            }

            g.drawImage(slowSideLeft, scrollOffsetX, slowScrollY - slowHeight, 20);
            g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY - slowHeight, 20);
            scrollOffsetC = scrollOffsetC + 8;
            int fastHeight = fastSideLeft.getHeight();
            int fastScrollY;
            if ((fastScrollY = (scrollOffsetC >> 2) % fastHeight) - screenHeight < 0) {
               g.drawImage(fastSideLeft, 0, fastScrollY, 20);
               g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY, 20);
            }

            g.drawImage(fastSideLeft, scrollOffsetX, fastScrollY - fastHeight, 20);
            g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY - fastHeight, 20);
            break;
         }
         case 51: {
            scrollOffsetA = scrollOffsetA + scrollStep;
            int bgHeight = backgroundTile.getHeight();
            int bgScrollY;
            if ((bgScrollY = (scrollOffsetA >> 2) % backgroundTile.getHeight()) - screenHeight < 0) {
               g.drawImage(backgroundTile, 0, bgScrollY, 20);
            }

            g.drawImage(backgroundTile, scrollOffsetX, bgScrollY - bgHeight, 20);
            scrollOffsetB = scrollOffsetB + 4;
            int slowHeight = slowSideLeft.getHeight();
            int slowScrollY;
            if ((slowScrollY = (scrollOffsetB >> 2) % slowHeight) - screenHeight < 0) {
               g.drawImage(slowSideLeft, 0, slowScrollY, 20);
               g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY, 20);
            }

            g.drawImage(slowSideLeft, scrollOffsetX, slowScrollY - slowHeight, 20);
            g.drawImage(slowSideRight, screenWidth - slowSideRight.getWidth(), slowScrollY - slowHeight, 20);
            scrollOffsetC = scrollOffsetC + 8;
            int fastHeight = fastSideLeft.getHeight();
            int fastScrollY;
            if ((fastScrollY = (scrollOffsetC >> 2) % fastHeight) - screenHeight < 0) {
               g.drawImage(fastSideLeft, 0, fastScrollY, 20);
               g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY, 20);
            }

            g.drawImage(fastSideLeft, scrollOffsetX, fastScrollY - fastHeight, 20);
            g.drawImage(fastSideRight, screenWidth - fastSideRight.getWidth(), fastScrollY - fastHeight, 20);
            break;
         }
         default:
            break;
      }

   }

   /**
    * Writes only when score beats the cached best for that difficulty. difficulty must be 0 to 2,
    * or the array read throws before the try. The score is stored as decimal text in UTF-8 in
    * record difficulty + 1, because RecordStore ids start at 1 and the static block created
    * records 1 to 3.
    */
   public static void saveBestScore(int difficulty, byte score) {
      if (bestScores[difficulty] < score) {
         try {
            RecordStore rs = RecordStore.openRecordStore("twfx", true);
            String text = String.valueOf(score);
            byte[] bytes = text.getBytes("UTF-8");
            rs.setRecord(difficulty + 1, bytes, 0, bytes.length);
            rs.closeRecordStore();
            // The cache is updated only after the record is written and the store closed. A failed
            // write leaves the old best in memory, so a later higher score is tried again.
            bestScores[difficulty] = score;
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * slotIndex is used directly as the record id, so it counts from 1; the static block creates
    * records 1 to 8. The value is stored as decimal text, and scoreRecords is left unchanged.
    */
   public static void saveScore(int slotIndex, int score) {
      try {
         RecordStore rs = RecordStore.openRecordStore("phoenixDances", true);
         String text = String.valueOf(score);
         byte[] bytes = text.getBytes("UTF-8");
         rs.setRecord(slotIndex, bytes, 0, bytes.length);
         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Loads the explosion and pickup images once. explosionImages doubles as the loaded flag, so
    * later calls do nothing while it is non-null.
    */
   public static void loadExplosionImages() {
      if(explosionImages == null) {
         explosionImages = new Image[2];
         explosionImages[0] = GameUtils.loadImage("/bombSmallExplode.png");
         explosionImages[1] = GameUtils.loadImage("/bombBigExplode.png");
         smallExplodeImage = GameUtils.loadImage("/smallExplode.png");
         bigExplodeImage = GameUtils.loadImage("/bigExplode.png");
         propertyImage = GameUtils.loadImage("/property.png");
         goalNumberImage = GameUtils.loadImage("/goalNumber.png");
         snImage = GameUtils.loadImage("/sn.png");
      }

   }

   static {
      // Runs after all field initializers above. Each store is created if absent; an empty store
      // is seeded with defaults, and a filled one has its records parsed back into the arrays. Any
      // exception, such as record text that Byte.parseByte rejects, skips the remaining store
      // steps and leaves unread entries at zero. The image and layout setup after the catch still
      // runs.
      try {
         RecordStore rs = RecordStore.openRecordStore("phoenixDancesOrder", true);
         byte[] bytes = null;
         // On first run this store gets five records, each a fixed text followed by the index 0 to
         // 4, a semicolon and 0. Nothing here reads them back.
         if(0 == rs.getNumRecords()) {
            for(int i = 0; i < 5; ++i) {
               String data = new StringBuffer().append("\u82f1\u951f\u65a4\u62f7").append(i).append(";").append(0).toString();
               bytes = data.getBytes("UTF-8");
               rs.addRecord(bytes, 0, bytes.length);
            }
         }

         rs.closeRecordStore();
         rs = RecordStore.openRecordStore("phoenixDances", true);

         int index;
         // On an empty store, addRecord hands out ids 1, 2, 3 and so on in order, which is why the
         // read branch fetches index + 1.
         if(0 == rs.getNumRecords()) {
            bytes = "0".getBytes("UTF-8");

            for(index = 0; index < scoreRecords.length; ++index) {
               rs.addRecord(bytes, 0, bytes.length);
            }
         } else {
            for(index = 0; index < scoreRecords.length; ++index) {
               bytes = rs.getRecord(index + 1);
               // Values are parsed as byte, so each record must hold a decimal number from -128 to
               // 127.
               scoreRecords[index] = Byte.parseByte(new String(bytes, "UTF-8"));
            }
         }

         rs.closeRecordStore();
         rs = RecordStore.openRecordStore("twfx", true);
         // Three "0" records become ids 1 to 3, matching bestScores indexes 0 to 2 and the
         // difficulty + 1 ids used by saveBestScore.
         if(0 == rs.getNumRecords()) {
            bytes = "0".getBytes("UTF-8");
            rs.addRecord(bytes, 0, bytes.length);
            bestScores[0] = 0;
            bytes = "0".getBytes("UTF-8");
            rs.addRecord(bytes, 0, bytes.length);
            bestScores[1] = 0;
            bytes = "0".getBytes("UTF-8");
            rs.addRecord(bytes, 0, bytes.length);
            bestScores[2] = 0;
         } else {
            bytes = rs.getRecord(1);
            bestScores[0] = Byte.parseByte(new String(bytes, "UTF-8"));
            bytes = rs.getRecord(2);
            bestScores[1] = Byte.parseByte(new String(bytes, "UTF-8"));
            bytes = rs.getRecord(3);
            bestScores[2] = Byte.parseByte(new String(bytes, "UTF-8"));
         }

         rs.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // These images start unloaded, and some are filled by loadExplosionImages. Of this group,
      // only the enemy shot image is loaded during class initialization.
      propertyImage = null;
      explosionImages = null;
      enemyShootImage = GameUtils.loadImage("/enemyShoot1.png");
      smallExplodeImage = null;
      bigExplodeImage = null;
      menuImage = null;
      titleImage = null;
      helpImage = null;
      pauseImage = null;
      snImage = null;
      goalNumberImage = null;
      digitImage = null;
      playTop = 38;
      playBottom = 34;
      screenWidth = 0;
      screenHeight = 0;
      speedFactor = 20;
   }

   /**
    * Shifts left one bit and narrows to byte, so results wrap past 127: 100 gives 200, which
    * becomes -56.
    */
   public static byte doubleValue(byte value) {
      return (byte)(value << 1);
   }

   /**
    * Returns int, so there is no narrowing: 127 gives 2540.
    */
   public static int scaleBy20(byte value) {
      return value * 20;
   }

   public static int scaleBy5(byte value) {
      return value * 5;
   }

   /**
    * The sum is narrowed to byte, so 126 gives 129, which wraps to -127. addThreeAgain computes
    * the same.
    */
   public static byte addThree(byte value) {
      return (byte)(value + 3);
   }

   public static byte addThreeAgain(byte value) {
      return (byte)(value + 3);
   }

   /**
    * Multiplies by 8 and narrows: 15 gives 120, while 16 gives 128, which wraps to -128.
    * shiftLeftThreeB, C, D and E compute the same.
    */
   public static byte shiftLeftThree(byte value) {
      return (byte)(value << 3);
   }

   /**
    * Multiplies by 4 and narrows: 32 gives 128, which wraps to -128.
    */
   public static byte shiftLeftTwo(byte value) {
      return (byte)(value << 2);
   }

   public static byte shiftLeftThreeB(byte value) {
      return (byte)(value << 3);
   }

   public static byte shiftLeftThreeC(byte value) {
      return (byte)(value << 3);
   }

   /**
    * Adds GameUtils.randomInt(5) to eight times value before narrowing, so the sum can wrap like
    * the plain shifts.
    */
   public static byte addFiveShift(byte value) {
      return (byte)(GameUtils.randomInt(5) + (value << 3));
   }

   public static byte shiftLeftThreeD(byte value) {
      return (byte)(value << 3);
   }

   public static byte shiftLeftThreeE(byte value) {
      return (byte)(value << 3);
   }

   /**
    * Adds pattern + 2 bullets to BattleScreen.missiles, all with heading 270 and final argument
    * 12, in a row centered on baseX + xOffset. A pattern outside 0 to 4 adds none. While
    * attackAircraftUnlocked is set, the pattern is forced to 4, the six-bullet formation, whatever
    * the caller passes.
    */
   public static void spawnSpreadLeft(int baseX, int centerY, byte side, int speed, int pattern) {
      if(BattleScreen.attackAircraftUnlocked) {
         pattern = 4;
      }

      byte xOffset;
      // A side above 2 shifts the row 4 pixels left; otherwise it shifts 2 pixels right. For
      // example, baseX 100, side 1 and pattern 0 give bullets at x 94 and 110.
      if(side > 2) {
         xOffset = -4;
      } else {
         xOffset = 2;
      }

      switch(pattern) {
         case 0:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY, 270, side, speed, 12));
            break;
         case 1:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 10, centerY, 270, side, speed, 12));
            break;
         case 2:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY, 270, side, speed, 12));
            break;
         case 3:
            // Pattern 3 forms a chevron: the middle bullet is 10 above centerY and the outer ones
            // are 10 below, stepping 10 pixels across.
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY + 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY + 10, 270, side, speed, 12));
            break;
         case 4:
            // Pattern 4 is three pairs at half-widths 8, 20 and 30, with the inner pair highest at
            // centerY - 20.
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 20, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 20, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 30, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 30, centerY, 270, side, speed, 12));
      }

   }

   /**
    * Builds the same formations as spawnSpreadLeft with a different side offset. Side 2 or less
    * shifts the row 4 pixels right, and higher sides leave it at baseX. For example, baseX 100,
    * side 3 and pattern 1 give bullets at x 90, 100 and 110.
    */
   public static void spawnSpreadRight(int baseX, int centerY, byte side, int speed, byte pattern) {
      if(BattleScreen.attackAircraftUnlocked) {
         pattern = 4;
      }

      byte xOffset;
      if(side <= 2) {
         xOffset = 4;
      } else {
         xOffset = 0;
      }

      switch(pattern) {
         case 0:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY, 270, side, speed, 12));
            break;
         case 1:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 10, centerY, 270, side, speed, 12));
            break;
         case 2:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY, 270, side, speed, 12));
            break;
         case 3:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY + 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 10, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY + 10, 270, side, speed, 12));
            break;
         case 4:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 20, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 20, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 30, centerY, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 30, centerY, 270, side, speed, 12));
      }

   }

   /**
    * Adds four bullets with side value 99 at centerY + 12, two left and two right of x, passing
    * velocity through as the last argument. waveIndex picks the headings: 0 fans them to 250, 260,
    * 280 and 290, 1 narrows them to 265 through 275, and 2 sends all at 270. Any other index adds
    * none.
    */
   public static void spawnWaveRow(int x, int centerY, byte waveIndex, int speed, int velocity) {
      switch(waveIndex) {
         case 0:
            BattleScreen.missiles.addElement(new Bullet(x - 50, centerY + 12, 250, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x - 40, centerY + 12, 260, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 35, centerY + 12, 280, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 50, centerY + 12, 290, (byte)99, speed, velocity));
            break;
         case 1:
            BattleScreen.missiles.addElement(new Bullet(x - 47, centerY + 12, 265, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x - 37, centerY + 12, 270, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 33, centerY + 12, 270, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 47, centerY + 12, 275, (byte)99, speed, velocity));
            break;
         case 2:
            BattleScreen.missiles.addElement(new Bullet(x - 48, centerY + 12, 270, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x - 35, centerY + 12, 270, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 34, centerY + 12, 270, (byte)99, speed, velocity));
            BattleScreen.missiles.addElement(new Bullet(x + 46, centerY + 12, 270, (byte)99, speed, velocity));
      }

   }

   /**
    * Each bullet's heading is offset from 270 by the same amount on either side, so the row fans
    * out; pattern 4 runs 260, 264, 268, 272, 276 and 280. A side above 2 moves the row 5 pixels
    * left, and the unlock flag again forces pattern 4.
    */
   public static void spawnSpreadCenter(int baseX, int centerY, byte side, int speed, byte pattern) {
      if(BattleScreen.attackAircraftUnlocked) {
         pattern = 4;
      }

      byte xOffset = 0;
      if(side > 2) {
         xOffset = -5;
      }

      switch(pattern) {
         case 0:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY, 268, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY, 272, side, speed, 12));
            break;
         case 1:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 10, centerY, 267, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 10, centerY, 273, side, speed, 12));
            break;
         case 2:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 10, 268, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 10, 272, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY, 264, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY, 276, side, speed, 12));
            break;
         case 3:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 30, centerY + 10, 262, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY, 267, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset, centerY - 10, 270, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY, 273, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 30, centerY + 10, 278, side, speed, 12));
            break;
         case 4:
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 30, centerY + 10, 260, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 20, centerY, 264, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset - 8, centerY - 10, 268, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 8, centerY - 10, 272, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 20, centerY, 276, side, speed, 12));
            BattleScreen.missiles.addElement(new Bullet(baseX + xOffset + 30, centerY + 10, 280, side, speed, 12));
      }

   }

   // Evaluates a left-to-right integer expression; 'w' and 'h' stand for the screen size.
   public static int evaluateExpression(String expr) {
      // Operators apply strictly left to right with no precedence, so "2+3*4" gives (2+3)*4 = 20.
      // result starts at 0 and lastOp at '+' (43), so the first number is simply added.
      int result = 0;
      int i = 0;
      int j = 0;
      char lastOp = 43;
      StringBuffer tokenBuffer = new StringBuffer();

      while(i < expr.length()) {
         char ch;
         // Code 32 is a space and is skipped. 119 'w' and 104 'h' append the decimal digits of
         // screenWidth or screenHeight to the current token, so "2w" with width 240 reads as the
         // number 2240.
         if((ch = expr.charAt(i)) == 32) {
            ++i;
         } else if(ch == 119) {
            tokenBuffer.append(screenWidth);
            ++i;
         } else if(ch == 104) {
            tokenBuffer.append(screenHeight);
            ++i;
         } else if(ch == 42 || ch == 45 || ch == 43 || ch == 47 || ch == 60 || ch == 62) {
            // A '+' or '-' with no digits pending is a sign, not an operator, and joins the next
            // token, so "w*-2" parses -2 and gives -480 for width 240. Any other operator with an
            // empty token, as with a leading '*', makes parseInt("") throw NumberFormatException.
            if(tokenBuffer.length() != 0 || ch != 45 && ch != 43) {
               // The number just finished is combined using the operator seen before it, and the
               // current operator is then kept for the next number.
               int number = Integer.parseInt(tokenBuffer.toString());
               tokenBuffer.setLength(0);
               switch(lastOp) {
                  case 42:
                     result *= number;
                     break;
                  case 43:
                     result += number;
                     break;
                  case 45:
                     result -= number;
                     break;
                  case 47:
                     // Integer division truncates toward zero, and a zero divisor throws
                     // ArithmeticException.
                     result /= number;
                     break;
                  case 60:
                     result <<= number;
                     break;
                  case 62:
                     result >>= number;
               }

               lastOp = ch;
               ++i;
            } else {
               tokenBuffer.append(ch);
               ++i;
            }
         } else {
            // Digits and any other characters land in the token. A non-digit other than a leading
            // sign makes the next parseInt throw.
            tokenBuffer.append(ch);
            ++i;
         }
      }

      // The last token has no operator after it, so it is applied here. For "w/2-10" with
      // screenWidth 240: 240 is added, halved to 120, then 10 is subtracted, giving 110. An empty
      // string or a trailing operator leaves the token empty, and this parse throws.
      int number = Integer.parseInt(tokenBuffer.toString());
      switch(lastOp) {
         case 42:
            result *= number;
            break;
         case 43:
            result += number;
            break;
         case 45:
            result -= number;
            break;
         case 47:
            result /= number;
            break;
         case 60:
            result <<= number;
            break;
         case 62:
            result >>= number;
      }

      return result;
   }
}
