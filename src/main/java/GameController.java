/*
 * Drives a penalty match in which the sides alternate: the player shoots by touch, then keeps goal
 * by key. Player shot: round 0 intro, 1 waits for update, 2 and 4 camera moves, 3 waits for
 * handleTouch, 5 counts down and launches, 6 flight, then 17 (goal) or 16. beginRound ends the
 * match in round 14, or goes to 18, which update turns into 7. The opponent's shot runs through 7
 * and 8, waits in 9 for handleKey, then round 10 returns to 1. Rounds 26 and 27 replay a hard goal
 * in a loop. The shot, timer, keyframe and direction fields are shared and overwritten from phase
 * to phase.
 */
import java.util.Random;

/**
 * Runs one match as a state machine on round. advance only steps rounds while running is true.
 * update, handleTouch and handleKey move the match out of the rounds that wait for them.
 */
public final class GameController extends BaseGame {
   private CameraTrack awayPlayer;
   private CameraTrack homePlayer;
   private BallTrajectory ball;
   private SwipeActor net;
   private FigureActor scoreDisplay;
   private KeyframeInterpolator camera;
   /**
    * Half the landing time of the opponent's latest shot, set in round 8.
    */
   public int decisionTime;
   /**
    * Camera keyframe index: 3 to 5 when the player shoots, offset by +3 and +6 in later rounds, 15
    * to 17 for the opponent's shot, and 18 to 24 in replays.
    */
   private int keyframe;
   private static Random random = new Random();
   /**
    * Countdown reduced by elapsed each tick; each phase reloads it.
    */
   private int timer;
   private byte direction;
   /**
    * A single Marker reused for the player's touch input and the opponent's generated shot. Each
    * overwrites the other, and the replay relaunches whatever it holds.
    */
   private Marker shot;

   public GameController(String title, PlayerStats home, PlayerStats away, CameraTrack homePlayer, CameraTrack awayPlayer, BallTrajectory ball, SwipeActor net, KeyframeInterpolator camera, FigureActor scoreDisplay, boolean extraRounds) {
      super(title, home, away, extraRounds);
      this.homePlayer = homePlayer;
      this.awayPlayer = awayPlayer;
      this.ball = ball;
      this.net = net;
      this.camera = camera;
      this.scoreDisplay = scoreDisplay;
      this.shot = new Marker();
   }

   public final void begin() {
      // The match opens with sound 0 and round 0, and the camera starts on keyframe 0.
      SaveStore.sound.stop();
      if (SaveStore.soundOn) {
         SaveStore.sound.play(0);
      }

      this.running = true;
      super.round = 0;
      this.camera.reset();
      this.camera.applyKeyframe(0, System.currentTimeMillis());
   }

   // Points the keeper at the landing spot, or at a fixed spot of the chosen side when the ball lands elsewhere.
   private void aimDive(int side, CameraTrack keeper) {
      boolean fallback = false;
      int x = this.ball.getLandingX();
      int y = this.ball.getLandingY();
      int z = this.ball.getLandingZ();
      switch(side) {
      case 1:
         if (x < -300 && x > -950 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(-700, 50, 1);
            fallback = true;
         }
         break;
      case 2:
         if (x >= -300 && x <= 300 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(0, 0, 1);
            fallback = true;
         }
         break;
      case 3:
         if (x > 300 && x < 950 && y < 650) {
            keeper.queueDive(x, y, this.ball.landingTime);
         } else {
            keeper.queueDive(700, 50, 1);
            fallback = true;
         }
      }

      // The backward path stays off only when the keeper fell back but the ball still landed
      // inside x -950..950, y below 650, with z not 1000. A hit on the chosen side turns it on,
      // and so does a side other than 1 to 3. Example: x 0, y 100, z 0 gives off for side 1 and on
      // for side 2.
      if (fallback && z != 1000 && x > -950 && x < 950 && y < 650) {
         fallback = false;
      } else {
         fallback = true;
      }

      if (fallback) {
         this.ball.useBackwardPath = true;
      } else {
         this.ball.useBackwardPath = false;
      }

   }

   /**
    * Either ends the match by clearing running and going to round 14, or resets every actor for
    * the opponent's shot and waits in round 18 for update.
    */
   private void beginRound() {
      this.camera.reset();
      if (this.isDecided()) {
         this.running = false;
         super.round = 14;
      } else {
         super.round = 18;
         this.homePlayer.standAsKeeper();
         this.homePlayer.chooseAction(3);
         this.awayPlayer.standAsShooter();
         this.awayPlayer.chooseAction(0);
         this.net.stopSwipe();
         this.net.update(0);
         this.camera.setKeyframe(0, 500, 100, 0, 0, 0);
         this.camera.setDuration(700);
         // Round 18 leaves this timer alone. update moves on to round 7, which counts these 1000
         // down before the 1620 intro of round 8.
         this.timer = 1000;
         this.direction = 2;
         this.ball.reset();
         this.scoreDisplay.stopAnimation();
         this.scoreDisplay.rewind();
         this.scoreDisplay.update(0);
      }

   }

   /**
    * Relaunches the stored shot with a keyframe from 18 to 24. The 1620 timer is the same length
    * as the other intros.
    */
   private void startReplay() {
      super.round = 26;
      this.scoreDisplay.stopAnimation();
      this.scoreDisplay.rewind();
      this.scoreDisplay.update(0);
      this.camera.reset();
      this.camera.applyKeyframe(this.keyframe, System.currentTimeMillis());
      this.homePlayer.standAsShooter();
      this.awayPlayer.standAsKeeper();
      this.ball.reset();
      this.camera.applyKeyframe(this.keyframe, System.currentTimeMillis());
      this.timer = 1620;
      this.homePlayer.startIntro();
   }

   public final void advance(long elapsed) {
      long now = System.currentTimeMillis();
      // Rounds 1 and 7 are the points between shots. Once isDecided is true there, running goes
      // false and advance does nothing more.
      if (this.isDecided() && (super.round == 7 || super.round == 1)) {
         this.running = false;
      }

      if (this.running) {
         switch(super.round) {
         case 0:
            // After the +3 below, keyframe ends in 3..5, the same range that round 10 leaves.
            this.keyframe = random.nextInt(3);
            this.homePlayer.standAsShooter();
            this.awayPlayer.standAsKeeper();
            this.awayPlayer.chooseAction(3);
            this.ball.reset();
            // Round 0 repeats every tick until the camera stops, so the actors are reset and the
            // keyframe is redrawn each tick.
            this.camera.applyKeyframe(0, now);
            this.keyframe += 3;
            if (!this.camera.started) {
               super.round = 1;
               // The shooter's action is 16 or 17.
               this.homePlayer.chooseAction(random.nextInt(2) + 16);
            }
            break;
         case 2:
            // Plays keyframe 3 to 5, which was set in round 0 or round 10.
            this.camera.applyKeyframe(this.keyframe, now);
            if (!this.camera.started) {
               super.round = 3;
               // Keyframe 6..8 here, so round 5 applies keyframes 9..11.
               this.keyframe = random.nextInt(3) + 6;
            }
            break;
         // Round 4 comes from handleTouch and applies no keyframe; it only waits for the camera to
         // stop.
         case 4:
            if (!this.camera.started) {
               super.round = 5;
               this.timer = 1620;
               this.homePlayer.startIntro();
            }
            break;
         case 5:
            this.timer = (int)(this.timer - elapsed);
            // Keyframe 6 to 8 from round 2 plus 3 gives 9 to 11.
            this.camera.applyKeyframe(this.keyframe + 3, now);
            if (this.timer <= 0) {
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
               // Only the player's shot is sampled for side 0 here; the opponent's shot is sampled
               // for side 1 in round 10.
               super.sides[0].addSample(this.shot);
               super.round = 6;
               // The keeper's side comes from Resolver using the landing point, the shot power and
               // the away side's defense rating.
               this.direction = Resolver.rollDirection(this.ball.getLandingX(), this.ball.getLandingY(), this.shot.power, super.sides[1].defenseRating);
               super.sides[1].addDive(this.direction);
               // The keeper's useBackwardPath from aimDive must be set before startSwipe reads it.
               this.aimDive(this.direction, this.awayPlayer);
               this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
               // The timer becomes the landing time, in the same units as elapsed.
               this.timer = this.ball.landingTime;
            }
            break;
         case 6:
            this.camera.applyKeyframe(this.keyframe + 3, now);
            this.timer = (int)(this.timer - elapsed);
            if (this.timer < 0) {
               // Setting 4000 keeps the timer from going below zero again for 4000 more, so the
               // result sound plays once per flight.
               this.timer = 4000;
               SaveStore.sound.stop();
               if (PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if (SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            // The flight ends when the camera stops. A goal goes to round 17 with a 2000 timer and
            // a reaction delay of 2200; a miss goes straight to round 16 with a delay of 200.
            if (!this.camera.started) {
               if (PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  super.round = 17;
                  this.timer = 2000;
                  this.homePlayer.queueReaction(true, random.nextInt(2), 2200);
               } else {
                  this.homePlayer.queueReaction(false, random.nextInt(2), 200);
                  super.round = 16;
               }
            }
            break;
         case 7:
            // Counts down the 1000 that beginRound set before the opponent's intro.
            this.timer = (int)(this.timer - elapsed);
            if (this.timer <= 0) {
               super.round = 8;
               this.timer = 1620;
               this.awayPlayer.startIntro();
            }
            break;
         case 8:
            this.timer = (int)(this.timer - elapsed);
            if (this.timer <= 0) {
               // The opponent's attack rating is the skill for the generated shot.
               this.shot = Physics.generateShot(this.shot, super.sides[1].attackRating);
               this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
               SaveStore.sound.stop();
               if (SaveStore.soundOn) {
                  SaveStore.sound.play(1);
               }

               // Example: a landing time of 1200 gives a decisionTime of 600.
               this.decisionTime = this.ball.landingTime / 2;
               super.round = 9;
               this.timer = this.ball.landingTime;
               // Keyframe 15 to 17, played in round 10.
               this.keyframe = random.nextInt(3) + 15;
            }
            break;
         case 10:
            this.camera.applyKeyframe(this.keyframe, now);
            this.timer = (int)(this.timer - elapsed);
            if (this.timer < 0) {
               SaveStore.sound.stop();
               // The 4000 stops the sound from repeating. The sounds are swapped relative to round
               // 6: here a miss plays sound 0, because the player is the keeper.
               this.timer = 4000;
               if (!PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  if (SaveStore.soundOn) {
                     SaveStore.sound.play(0);
                  }
               } else if (SaveStore.soundOn) {
                  SaveStore.sound.play(3);
               }
            }

            if (!this.camera.started) {
               // The opponent's shot is recorded for side 1 only once the camera stops, and then
               // the loop goes straight to round 1, skipping round 0.
               super.sides[1].addSample(this.shot);
               super.sides[1].addGoal(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction));
               // Keyframe 0 to 2 picks one of three camera setups, and the +3 below turns it into
               // 3 to 5 for round 2.
               this.keyframe = random.nextInt(3);
               super.round = 1;
               this.awayPlayer.standAsKeeper();
               this.awayPlayer.chooseAction(3);
               this.homePlayer.standAsShooter();
               this.ball.reset();
               this.net.stopSwipe();
               // When the match is decided no camera is set up, since advance clears running at
               // round 1 on the next tick.
               if (!this.isDecided()) {
                  switch(this.keyframe) {
                  case 0:
                     this.camera.setKeyframe(300, 1300, 4800, 300, 2200, 0);
                     this.camera.setDuration(520);
                     break;
                  case 1:
                     this.camera.setKeyframe(400, 900, 4900, 220, 2200, 0);
                     this.camera.setDuration(520);
                     break;
                  case 2:
                     this.camera.setKeyframe(-1400, 1600, 4900, 300, 1800, 0);
                     this.camera.setDuration(520);
                  }
               }

               this.keyframe += 3;
            }
            break;
         case 16:
            // Keyframe 3 to 5 plus 6 gives 12 to 14.
            this.camera.applyKeyframe(this.keyframe + 6, now);
            if (!this.camera.started) {
               // A shot of power above 93 that lands in zone starts the replay phase instead of a
               // new round. update makes the same choice without waiting for the camera.
               if (this.shot.power > 93 && PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
                  // Keyframe 18 to 24.
                  this.keyframe = random.nextInt(7) + 18;
                  this.startReplay();
               } else {
                  this.beginRound();
               }
            }
            break;
         case 17:
            // The goal camera is set again on every tick of round 17.
            this.camera.setKeyframe(0, 2000, 2000, 0, 2048, 0);
            this.timer = (int)(this.timer - elapsed);
            // Starts 400 into the 2000 timer and is started again on every later tick.
            if (this.timer <= 1600) {
               this.scoreDisplay.startAnimation();
            }

            if (this.timer <= 0) {
               // The goal is added only after the full 2000 timer. Round 16 then chooses between a
               // replay and the next round.
               super.sides[0].addGoal(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction));
               super.round = 16;
            }
            break;
         case 26:
            this.timer = (int)(this.timer - elapsed);
            this.camera.applyKeyframe(this.keyframe, now);
            if (this.timer < 0) {
               // The replay launches the stored shot again and reuses the stored direction.
               // aimDive runs again before startSwipe for the same reason as in round 5.
               this.ball.launch(this.shot.angle, this.shot.pitch, this.shot.power);
               this.aimDive(this.direction, this.awayPlayer);
               this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
               // The replay holds for 2000 past the landing before it moves to the next keyframe.
               this.timer = this.ball.landingTime + 2000;
               super.round = 27;
            }
            break;
         case 27:
            this.camera.applyKeyframe(this.keyframe, now);
            this.timer = (int)(this.timer - elapsed);
            if (this.timer < 0) {
               // Keyframe cycles through 18..24, wrapping back to 18.
               ++this.keyframe;
               if (this.keyframe > 24) {
                  this.keyframe = 18;
               }

               // Replays repeat until update calls beginRound.
               this.startReplay();
            }
         }
      }

   }

   /**
    * handleTouch stores the touch as the player's shot and moves to round 4 in whatever round it
    * is called.
    */
   public final void handleTouch(int angle, byte pitch, byte power) {
      this.shot.pitch = pitch;
      this.shot.angle = angle;
      this.shot.power = power;
      super.round = 4;
   }

   public final void handleKey(byte direction) {
      this.direction = direction;
      super.sides[0].addDive(this.direction);
      this.aimDive(this.direction, this.homePlayer);
      this.net.startSwipe(this.ball.landingTime, this.ball.getLandingX(), this.ball.getLandingY(), this.ball.useBackwardPath);
      // The away player gets the in-zone result with a delay 100 shorter than the landing time.
      this.awayPlayer.queueReaction(PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction), random.nextInt(2), this.ball.landingTime - 100);
      super.round = 10;
   }

   /**
    * The checks run in order, so at most one change happens per call. For example, beginRound sets
    * round 18 from 26, but the 18 check has already passed, so the match stays in 18 until the
    * next update.
    */
   public final void update(long elapsed) {
      if (super.round == 1) {
         super.round = 2;
         SaveStore.sound.stop();
         if (SaveStore.soundOn) {
            SaveStore.sound.play(2);
         }
      }

      if (super.round == 18) {
         super.round = 7;
         SaveStore.sound.stop();
         if (SaveStore.soundOn) {
            SaveStore.sound.play(2);
         }
      }

      if (super.round == 26 || super.round == 27) {
         this.beginRound();
      }

      if (super.round == 16) {
         if (this.shot.power > 93 && PlayerStats.isGoal(this.ball.getLandingX(), this.ball.getLandingY(), this.ball.getLandingZ(), this.direction)) {
            this.keyframe = random.nextInt(7) + 18;
            this.startReplay();
         } else {
            this.beginRound();
         }
      }

   }

   /**
    * Example: names Home and Away with 2 and 1 goals give "Home 2:1 Away".
    */
   public final String toString() {
      StringBuffer builder = new StringBuffer();
      String homeName = super.sides[0].name;
      String awayName = super.sides[1].name;
      int homeHits = super.sides[0].goals;
      int awayHits = super.sides[1].goals;
      return builder.append(homeName).append(" ").append(homeHits).append(":").append(awayHits).append(" ").append(awayName).toString();
   }
}
